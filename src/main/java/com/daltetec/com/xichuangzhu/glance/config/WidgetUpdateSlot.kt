/*
 * Builds a key that changes when a widget should show new content. Timed frequencies change the
 * key at each slot of the day. manualSwitch changes it only when the stored generation count or
 * the config fingerprint changes.
 */
package com.daltetec.com.xichuangzhu.glance.config

import android.content.Context
import java.util.Calendar

object WidgetUpdateSlot {
    fun slotsPerDay(frequency: String): Int {
        return when (frequency) {
            "daily1" -> 1
            "daily3" -> 3
            "daily6" -> 6
            "daily12" -> 12
            else -> 24
        }
    }

    fun currentSlot(frequency: String, now: Calendar = Calendar.getInstance()): Int {
        val perDay = slotsPerDay(frequency)
        // Spreads the hours over equal slots, e.g. daily3 at hour 14 gives 14*3/24 = 1. Unknown
        // and blank frequencies fall back to 24 hourly slots.
        val index = now.get(Calendar.HOUR_OF_DAY) * perDay / 24
        return index.coerceIn(0, perDay - 1)
    }

    /**
     * The separator keeps neighbouring fields apart, so "ab" followed by "c" and "a" followed by
     * "bc" give different fingerprints.
     */
    fun configFingerprint(config: WidgetConfig): String = listOf(
        config.dynasty,
        config.kind,
        config.authorName,
        config.likesSource,
        config.poemListTitle,
        config.studyPlanTitle,
        config.sourceIds,
        config.contentSource
    ).joinToString("\u0001")

    /** 桌面小组件专用：含该小组件的手动换诗代数。 */
    fun slotKeyForWidget(context: Context, appWidgetId: Int, frequency: String, fingerprint: String): String =
        slotKey(
            frequency,
            fingerprint,
            generation = WidgetManualGenStore.getGenerationCount(context, appWidgetId)
        )

    fun slotKey(
        frequency: String,
        fingerprint: String,
        now: Calendar = Calendar.getInstance(),
        generation: Int = 0
    ): String {
        val freq = frequency.ifBlank { "unlimited" }
        if (freq == "manualSwitch") {
            return "$freq|$generation|$fingerprint"
        }
        // Including the year and day of year keeps a slot number from one day from matching the
        // same slot on another day.
        return "$freq|${now.get(Calendar.YEAR)}|${now.get(Calendar.DAY_OF_YEAR)}|${currentSlot(freq, now)}|$fingerprint"
    }
}
