/*
 * Holds the app id, SDK type and SDK version, which toJson writes under the short keys yai, st and
 * sv.
 */
package com.youzan.mobile.growinganalytics

import org.json.JSONObject

data class PlatForm(
        val appId: String, val sdkType: String,
        val sdkVersion: String
) {
    fun toJson(): JSONObject {
        return JSONObject().apply {
            put("st", sdkType)
            put("yai", appId)
            put("sv", sdkVersion)
        }
    }
}
