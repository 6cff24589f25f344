/*
 * Remembers one picked id per bucket in SharedPreferences, together with the token it was picked
 * for. buildKey names a bucket from the kind and widget id, and saveId writes the token and id.
 * readIdForToken returns the id only when the stored token matches, while readId ignores the
 * token.
 */
package com.daltetec.com.xichuangzhu.glance.config

import android.content.Context
import android.content.SharedPreferences

/**
 * 按卡片类型 + widget 实例分桶，记录最近选中的 id 及其 token（诗/句指纹），持久化到 SharedPreferences。
 */
object WidgetFrequencyMemory {

    private const val PREFS_NAME = "xcz_widget_freq_pick_v1"

    fun buildKey(kind: String, appWidgetId: Int, fingerprint: String): String {
        // A widget id that is not positive falls back to the fingerprint's hash: kind "poem" with
        // id 0 gives "poem:0:" followed by the hash.
        val mid = if (appWidgetId > 0) {
            ":$appWidgetId"
        } else {
            ":0:${fingerprint.hashCode()}"
        }
        return "$kind$mid"
    }

    fun readIdForToken(context: Context, bucket: String, token: String): Int? =
        parsePair(prefs(context).getString(bucket, null))?.takeIf { it.first == token }?.second

    fun saveId(context: Context, bucket: String, token: String, id: Int) {
        if (id <= 0) return
        // The length prefix lets parsePair cut out the token even if it contains newlines: token
        // "ab" with id 7 is stored as "2\nab\n7".
        val raw = "${token.length}\n$token\n$id"
        prefs(context).edit().putString(bucket, raw).apply()
    }

    /** 不比对 token，直接读出已存的 id */
    fun readId(context: Context, bucket: String): Int? =
        parsePair(prefs(context).getString(bucket, null))?.second

    /** 解析「token 长度\ntoken\nid」格式；格式不符或 id 不为正时返回 null */
    private fun parsePair(raw: String?): Pair<String, Int>? {
        if (raw == null) return null
        val first = raw.indexOf('\n')
        // Rejects values with no newline or with an empty length field.
        if (first <= 0) return null
        val len = raw.substring(0, first).toIntOrNull() ?: return null
        if (len < 0) return null
        val tokStart = first + 1
        val second = tokStart + len
        if (second > raw.length) return null
        val token = raw.substring(tokStart, second)
        // trim drops the newline between the token and the id.
        val idPart = raw.substring(second).trim()
        val id = idPart.toIntOrNull()?.takeIf { it > 0 } ?: return null
        return token to id
    }

    private fun prefs(context: Context): SharedPreferences =
        context.applicationContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
}
