/*
 * Stores a key/value pair with a deadTime and converts it to and from a JSONObject using the keys
 * "k", "v" and "dt", so toJSON output can be read back by fromJSON.
 */
package com.youzan.mobile.growinganalytics.entity

import org.json.JSONObject

class ContextProperty(k: String, v: String, t: Long) {
    val key: String = k
    val value: String = v
    val deadTime: Long = t

    constructor(k: String, v: String) : this(k, v, 0)
    companion object {
        // Returns null when json is null or when getString or getLong throws for a missing or
        // unconvertible field.
        fun fromJSON(json: JSONObject?): ContextProperty? {
            json?.apply {
                try {
                    return ContextProperty(getString("k"), getString("v"), getLong("dt"))
                } catch (e: Exception) {
                }
            }
            return null
        }
    }
    fun toJSON(): JSONObject {
        return JSONObject().apply {
            put("k", key)
            put("v", value)
            put("dt", deadTime)
        }
    }
}
