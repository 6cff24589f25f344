/*
 * Persists lists of integer ids in a private SharedPreferences file as comma-separated strings,
 * one key per list: liked quotes, liked works, and keys prefixed "liked_list:", "list:" and
 * "plan:" followed by a caller-given id. Every read and write goes through loadIds and saveIds, so
 * all lists share one rule set: only positive ids survive, and writes keep at most the first 500.
 * Blank list or plan ids turn saves into no-ops and reads into empty lists, and clearAll erases
 * every key at once.
 */
package com.daltetec.com.xichuangzhu.glance.config

import android.content.Context

object WidgetContentStore {
    private const val PREFS_NAME = "widget_content_v1"
    private const val KEY_LIKED_QUOTE_IDS = "liked_quote_ids"
    private const val KEY_LIKED_WORK_IDS = "liked_work_ids"

    /**
     * applicationContext keeps the preferences lookup independent of the caller's context.
     */
    private fun prefs(context: Context) = context.applicationContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    /**
     * Entries that fail to parse or are not positive are dropped silently, while order and
     * duplicates are kept; e.g. "3, x,-1,7,3" reads as [3, 7, 3].
     */
    private fun loadIds(context: Context, key: String): List<Int> {
        val raw = prefs(context).getString(key, "") ?: ""
        if (raw.isBlank()) return emptyList()
        return raw.split(',')
            .mapNotNull { it.trim().toIntOrNull() }
            .filter { it > 0 }
            .toList()
    }

    // Stores at most 500 positive ids as a comma-separated string.
    private fun saveIds(context: Context, key: String, ids: List<Int>) {
        // Filtering happens before take, so the 500 limit counts only positive ids. Duplicates are
        // not removed, and an empty list is stored as an empty string, which loadIds reads back as
        // an empty list.
        val normalized = ids
            .filter { it > 0 }
            .toList()
            .take(500)
            .joinToString(",")
        prefs(context).edit().putString(key, normalized).apply()
    }

    fun clearAll(context: Context) {
        prefs(context).edit().clear().apply()
    }

    fun getLikedQuoteIds(context: Context): List<Int> = loadIds(context, KEY_LIKED_QUOTE_IDS)

    fun getLikedWorkIds(context: Context): List<Int> = loadIds(context, KEY_LIKED_WORK_IDS)

    fun saveLikedQuoteIds(context: Context, ids: List<Int>) = saveIds(context, KEY_LIKED_QUOTE_IDS, ids)

    fun saveLikedWorkIds(context: Context, ids: List<Int>) = saveIds(context, KEY_LIKED_WORK_IDS, ids)

    fun saveLikedListIds(context: Context, listId: String, ids: List<Int>) {
        if (listId.isBlank()) return
        saveIds(context, "liked_list:$listId", ids)
    }

    fun saveListIds(context: Context, listId: String, ids: List<Int>) {
        if (listId.isBlank()) return
        saveIds(context, "list:$listId", ids)
    }

    fun savePlanIds(context: Context, planId: String, ids: List<Int>) {
        if (planId.isBlank()) return
        saveIds(context, "plan:$planId", ids)
    }

    fun getLikedListIds(context: Context, listId: String): List<Int> {
        if (listId.isBlank()) return emptyList()
        return loadIds(context, "liked_list:$listId")
    }

    fun getListIds(context: Context, listId: String): List<Int> {
        if (listId.isBlank()) return emptyList()
        return loadIds(context, "list:$listId")
    }

    fun getPlanIds(context: Context, planId: String): List<Int> {
        if (planId.isBlank()) return emptyList()
        return loadIds(context, "plan:$planId")
    }
}
