/*
 * Keeps, for each app widget id, what a click on that widget should open, as five keys in one
 * private SharedPreferences file. save writes all five fields together, so each save fully
 * replaces the previous target. load rebuilds a Target and fills in defaults for keys that are
 * missing. clear removes the keys.
 */
package com.daltetec.com.xichuangzhu.glance.catalog

import android.content.Context

/**
 * 小组件点击后打开的目标（workId 等）存储，按 appWidgetId 分键。
 */
object WidgetClickTargetStore {
    private const val WIDGET_CLICK_PREFS_NAME = "xcz_widget_click_target_v1"

    /**
     * Prefixes each field with the widget id, so that widgets never share keys; for example, id 42
     * and field "work" give the key "w42_work".
     */
    private fun prefKey(appWidgetId: Int, field: String) = "w${appWidgetId}_$field"

    /**
     * These default values stand for an empty target, and load returns exactly them when nothing
     * has been stored.
     */
    data class Target(
        val category: String = "",
        val workId: Int = 0,
        val reviewId: Int = 0,
        val galleryRaw: String = "",
        val galleryItemId: String = "",
    )

    @JvmStatic
    fun save(context: Context, appWidgetId: Int, target: Target) {
        /**
         * Ids that are not positive are ignored, so nothing is ever stored under them.
         */
        if (appWidgetId <= 0) return
        /**
         * apply updates the in-memory preferences at once and writes them to disk in the
         * background.
         */
        context.getSharedPreferences(WIDGET_CLICK_PREFS_NAME, Context.MODE_PRIVATE).edit()
            .putString(prefKey(appWidgetId, "cat"), target.category)
            .putInt(prefKey(appWidgetId, "work"), target.workId)
            .putInt(prefKey(appWidgetId, "review"), target.reviewId)
            .putString(prefKey(appWidgetId, "graw"), target.galleryRaw)
            .putString(prefKey(appWidgetId, "gid"), target.galleryItemId)
            .apply()
    }

    @JvmStatic
    fun load(context: Context, appWidgetId: Int): Target {
        // For an invalid id this returns an empty Target without reading the preferences.
        if (appWidgetId <= 0) return Target()
        val p = context.getSharedPreferences(WIDGET_CLICK_PREFS_NAME, Context.MODE_PRIVATE)
        return Target(
            category = p.getString(prefKey(appWidgetId, "cat"), "") ?: "",
            workId = p.getInt(prefKey(appWidgetId, "work"), 0),
            reviewId = p.getInt(prefKey(appWidgetId, "review"), 0),
            galleryRaw = p.getString(prefKey(appWidgetId, "graw"), "") ?: "",
            galleryItemId = p.getString(prefKey(appWidgetId, "gid"), "") ?: "",
        )
    }

    @JvmStatic
    fun clear(context: Context, appWidgetId: Int) {
        // clear applies the same guard as save, so ids that are not positive can never have stored
        // keys to remove.
        if (appWidgetId <= 0) return
        context.getSharedPreferences(WIDGET_CLICK_PREFS_NAME, Context.MODE_PRIVATE).edit()
            .remove(prefKey(appWidgetId, "cat"))
            .remove(prefKey(appWidgetId, "work"))
            .remove(prefKey(appWidgetId, "review"))
            .remove(prefKey(appWidgetId, "graw"))
            .remove(prefKey(appWidgetId, "gid"))
            .apply()
    }
}
