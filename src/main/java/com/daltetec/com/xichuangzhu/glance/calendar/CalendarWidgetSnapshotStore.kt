/*
 * Stores one CalendarWidgetSnapshot per app widget id in a single private SharedPreferences file,
 * with one key per field. save writes all ten fields in one edit, loadSnapshot rebuilds the
 * snapshot from them, and clear removes them. All three share the key scheme, so a field added to
 * one method must be added to the other two.
 */
package com.daltetec.com.xichuangzhu.glance.calendar

import android.content.Context

object CalendarWidgetSnapshotStore {

    private const val PREFS_NAME = "xcz_glance_calendar_snapshots"

    /**
     * Builds keys such as c_7_verse for widget 7 and field verse, so many widgets can share one
     * file without colliding.
     */
    private fun key(appWidgetId: Int, field: String) = "c_${appWidgetId}_$field"

    fun loadSnapshot(context: Context, appWidgetId: Int): CalendarWidgetSnapshot? {
        val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        // The verse key marks whether a snapshot exists. If it was never saved or has been
        // cleared, null is returned instead of a snapshot made only of defaults. The other fields
        // fall back to the same defaults as the data class.
        val verse = prefs.getString(key(appWidgetId, "verse"), null) ?: return null
        return CalendarWidgetSnapshot(
            dateLabel = prefs.getString(key(appWidgetId, "dateLabel"), "") ?: "",
            verse = verse,
            authorLine = prefs.getString(key(appWidgetId, "author"), "") ?: "",
            statusHint = prefs.getString(key(appWidgetId, "hint"), "") ?: "",
            workId = prefs.getInt(key(appWidgetId, "workId"), 0),
            updatedAt = prefs.getLong(key(appWidgetId, "updatedAt"), 0L),
            textColor = prefs.getInt(key(appWidgetId, "textColor"), 0),
            bgMode = prefs.getInt(key(appWidgetId, "bgMode"), 0),
            textSizeSp = prefs.getFloat(key(appWidgetId, "textSizeSp"), 16f),
            source = prefs.getString(key(appWidgetId, "source"), "app_sync") ?: "app_sync",
        )
    }

    /**
     * Writes every field through one editor and commits with apply. apply returns before the disk
     * write finishes, but a loadSnapshot called right afterwards already sees the new values in
     * memory.
     */
    fun save(context: Context, appWidgetId: Int, snapshot: CalendarWidgetSnapshot) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
            .putString(key(appWidgetId, "dateLabel"), snapshot.dateLabel)
            .putString(key(appWidgetId, "verse"), snapshot.verse)
            .putString(key(appWidgetId, "author"), snapshot.authorLine)
            .putString(key(appWidgetId, "hint"), snapshot.statusHint)
            .putInt(key(appWidgetId, "workId"), snapshot.workId)
            .putLong(key(appWidgetId, "updatedAt"), snapshot.updatedAt)
            .putInt(key(appWidgetId, "textColor"), snapshot.textColor)
            .putInt(key(appWidgetId, "bgMode"), snapshot.bgMode)
            .putFloat(key(appWidgetId, "textSizeSp"), snapshot.textSizeSp)
            .putString(key(appWidgetId, "source"), snapshot.source)
            .apply()
    }

    /**
     * Removes exactly the keys that save writes. The list uses the stored names author and hint,
     * not the property names, and must be kept in step with save.
     */
    fun clear(context: Context, appWidgetId: Int) {
        val fields = listOf(
            "dateLabel", "verse", "author", "hint", "workId",
            "updatedAt", "textColor", "bgMode", "textSizeSp", "source",
        )
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().apply {
            fields.forEach { remove(key(appWidgetId, it)) }
        }.apply()
    }
}
