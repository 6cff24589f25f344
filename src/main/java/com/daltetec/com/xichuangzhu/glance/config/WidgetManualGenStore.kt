/*
 * Stores per-widget state for the manual-switch frequency in private SharedPreferences.
 * recordGeneration increments a generation counter and sets a force flag. consumeForce reads that
 * flag once and clears it. Widget ids of zero or below are ignored throughout.
 */
package com.daltetec.com.xichuangzhu.glance.config

import android.content.Context
import android.content.SharedPreferences
import com.daltetec.com.xichuangzhu.glance.catalog.WidgetStyleId

/**
 * 「手动更换」频率下每个小组件的生成计数与一次性强制刷新标记。
 */
object WidgetManualGenStore {
    const val KEY_MANUAL_SWITCH = "manualSwitch"

    private const val PREFS_NAME = "xcz_widget_manual_gen_v1"

    fun isManualSwitch(frequency: String?): Boolean = frequency == KEY_MANUAL_SWITCH

    /**
     * Manual switch applies only to non-excluded styles in the quote, poem, pw, gallery or
     * calendar categories.
     */
    fun supportsManualSwitch(style: WidgetStyleId, frequency: String?): Boolean =
        isManualSwitch(frequency) &&
            !WidgetConfigProvider.isExcluded(style) &&
            listOf("quote", "poem", "pw", "gallery", "calendar").contains(style.category)

    private fun prefs(context: Context): SharedPreferences =
        context.applicationContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    fun recordGeneration(context: Context, appWidgetId: Int) {
        if (appWidgetId <= 0) return
        // A missing counter reads as 0, so the first generation stores 1.
        val count = prefs(context).getInt(genKey(appWidgetId), 0) + 1
        prefs(context).edit()
            .putInt(genKey(appWidgetId), count)
            .putBoolean(forceKey(appWidgetId), true)
            .commit()
    }

    fun consumeForce(context: Context, appWidgetId: Int, frequency: String?): Boolean {
        if (!isManualSwitch(frequency) || appWidgetId <= 0) return false
        val p = prefs(context)
        if (!p.getBoolean(forceKey(appWidgetId), false)) return false
        // The flag is cleared before returning, so a second call returns false until
        // recordGeneration runs again; commit writes synchronously.
        p.edit().remove(forceKey(appWidgetId)).commit()
        return true
    }

    fun getGenerationCount(context: Context, appWidgetId: Int): Int {
        if (appWidgetId <= 0) return 0
        return prefs(context).getInt(genKey(appWidgetId), 0)
    }

    private fun genKey(appWidgetId: Int) = "gen_$appWidgetId"
    private fun forceKey(appWidgetId: Int) = "force_$appWidgetId"
}
