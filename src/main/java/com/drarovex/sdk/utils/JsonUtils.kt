/*
 * Parses JSON text with Gson into reified types, returning null instead of throwing when parsing
 * fails.
 */
package com.drarovex.sdk.utils

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

class JsonUtils {
    inline fun <reified T> fromJson(json: String?): T? {
        return try {
            // The anonymous TypeToken subclass captures the full generic type, so targets like
            // Map<String, Int> keep their type arguments.
            val type = object : com.google.gson.reflect.TypeToken<T>() {}.type
            Gson().fromJson<T>(json, type)
        } catch (e: Exception) {
            println("try exception,${e.message}")
            null
        }
    }

    inline fun <reified T> fromJson2List(json: String): List<T>? {
        var returnData: List<T>? = null
        try {
            val listTest: java.lang.reflect.Type = object : TypeToken<List<T>>() {}.type
            returnData = Gson().fromJson<List<T>>(json, listTest)
        } catch (e: Exception) {
            println("try exception,${e.message}")
        }
        return returnData
    }
}
