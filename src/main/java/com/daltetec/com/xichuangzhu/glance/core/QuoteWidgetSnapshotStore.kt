/*
 * Stores each widget's snapshot as flat private SharedPreferences entries, one per field, keyed by
 * widget id. The load, save and clear functions must all use the same field names. If a name is
 * missing from clear, the old entry is left behind. If the names used by load and save differ,
 * values come back as defaults.
 */
package com.daltetec.com.xichuangzhu.glance.core

import android.content.Context

object QuoteWidgetSnapshotStore {
    private const val PREFS_NAME = "xcz_glance_quote_snapshots"

    /**
     * For example, widget 7 and field "quote" give "w_7_quote".
     */
    private fun key(appWidgetId: Int, field: String): String = "w_${appWidgetId}_$field"

    fun load(context: Context, appWidgetId: Int): QuoteWidgetSnapshot? {
        val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        // The quote entry marks whether anything was saved: without it, load returns null. The
        // other fields fall back to the same defaults the data class uses.
        val quote = prefs.getString(key(appWidgetId, "quote"), null) ?: return null
        return QuoteWidgetSnapshot(
            quote = quote,
            authorLine = prefs.getString(key(appWidgetId, "author"), "") ?: "",
            workId = prefs.getInt(key(appWidgetId, "workId"), 0),
            reviewId = prefs.getInt(key(appWidgetId, "reviewId"), 0),
            updatedAt = prefs.getLong(key(appWidgetId, "updatedAt"), 0L),
            textColor = prefs.getInt(key(appWidgetId, "textColor"), 0),
            bgMode = prefs.getInt(key(appWidgetId, "bgMode"), 0),
            textSizeSp = prefs.getFloat(key(appWidgetId, "textSizeSp"), 16f),
            source = prefs.getString(key(appWidgetId, "source"), "app_sync") ?: "app_sync"
        )
    }

    fun save(context: Context, appWidgetId: Int, snapshot: QuoteWidgetSnapshot) {
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so a load that follows in the same process sees the new values.
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
            .putString(key(appWidgetId, "quote"), snapshot.quote)
            .putString(key(appWidgetId, "author"), snapshot.authorLine)
            .putInt(key(appWidgetId, "workId"), snapshot.workId)
            .putInt(key(appWidgetId, "reviewId"), snapshot.reviewId)
            .putLong(key(appWidgetId, "updatedAt"), snapshot.updatedAt)
            .putInt(key(appWidgetId, "textColor"), snapshot.textColor)
            .putInt(key(appWidgetId, "bgMode"), snapshot.bgMode)
            .putFloat(key(appWidgetId, "textSizeSp"), snapshot.textSizeSp)
            .putString(key(appWidgetId, "source"), snapshot.source)
            .apply()
    }

    /**
     * Once the quote entry is gone, load returns null for this widget.
     */
    fun clear(context: Context, appWidgetId: Int) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().apply {
            listOf(
                "quote", "author", "workId", "reviewId", "updatedAt", "textColor", "bgMode", "textSizeSp", "source"
            ).forEach { remove(key(appWidgetId, it)) }
            // Inside this block, apply() resolves to the Editor's own apply, which commits the
            // removals.
            apply()
        }
    }
}
