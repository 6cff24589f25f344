/*
 * Copies a SharedPreferences into a JSON backup and restores it, both through PrefsBackUpHelper
 * under BACKUP_DIR_NAME. backupUserPrefs turns each entry into a key/type/data object with the
 * value as text, wraps the array with its makeMD5 value and a timestamp, and hands the string to
 * backupPrefs. writePrefsBy reads that string back and replays each entry by its type tag.
 */
package com.youzan.mobile.growinganalytics

import android.content.SharedPreferences
import org.json.JSONArray
import org.json.JSONObject

/**
 *
 * 备份sharePerferences
 */
internal fun SharedPreferences.backupUserPrefs(prefsName: String) {
    val assembleJsonObject: (key: String, type: String, value: String) -> JSONObject = { key, type, value ->
        JSONObject().apply {
            put("key", key)
            put("type", type)
            put("data", value)
        }
    }
    val backUpHelper = PrefsBackUpHelper(BACKUP_DIR_NAME)
    val data = JSONArray()
    // Only Int, String, Long, Boolean and Float values are kept; any other type, such as a string
    // set, is skipped without notice.
    all.forEach {
        with(it) {
            when (value) {
                is Int -> data.put(assembleJsonObject(key, "Int", value.toString()))
                is String -> data.put(assembleJsonObject(key, "String", value.toString()))
                is Long -> data.put(assembleJsonObject(key, "Long", value.toString()))
                is Boolean -> data.put(assembleJsonObject(key, "Boolean", if (value as Boolean) "true" else "false"))
                is Float -> data.put(assembleJsonObject(key, "Float", value.toString()))
            }
        }
    }
    val input = data.toString()
    val md5 = input.makeMD5()
    val content = JSONObject().apply {
        put("md5", md5)
        put("timestamp", System.currentTimeMillis())
        put("data", data)
    }
    backUpHelper.backupPrefs(prefsName, content.toString())
}


/**
 * 从备份文件中恢复
 * @return 恢复是够成功
 */
internal fun SharedPreferences.writePrefsBy(prefsName: String): Boolean {
    val backUpHelper = PrefsBackUpHelper(BACKUP_DIR_NAME)
    val input = backUpHelper.readFromBackup(prefsName)
    // A missing backup file gives false and leaves the preferences untouched, while malformed JSON
    // makes the JSONObject constructor throw.
    if (input != null) {
        val jSONRoot = JSONObject(input)
        val jsonData = jSONRoot.getJSONArray("data")
        // All entries share one editor and are committed once by apply, which writes
        // asynchronously; keys absent from the backup stay, and an unknown type tag is ignored.
        val editor = edit()
        (0 until jsonData.length()).asSequence().map { jsonData.getJSONObject(it) }.forEach {
            val type = it.get("type")
            when (type) {
                "Int" -> {
                    editor.putInt(it.getString("key"), it.getInt("data"))
                }
                "String" -> {
                    editor.putString(it.getString("key"), it.getString("data"))
                }
                "Long" -> {
                    editor.putLong(it.getString("key"), it.getLong("data"))
                }
                "Boolean" -> {
                    editor.putBoolean(it.getString("key"), it.getBoolean("data"))
                }
                "Float" -> {
                    // Floats were stored with toString, so they come back as text and are parsed,
                    // e.g. "1.5" becomes 1.5f.
                    editor.putFloat(it.getString("key"), it.getString("data").toFloat())
                }
            }
        }
        editor.apply()
        // True means a backup was found and applied, even if its data array was empty.
        return true
    }
    return false
}

fun cleanBackup(prefsName: String): Boolean = PrefsBackUpHelper(BACKUP_DIR_NAME).cleanBackup(prefsName)

private const val BACKUP_DIR_NAME = "yz_ana_bkp"
