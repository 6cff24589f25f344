/*
 * Reads a widget's placement options to get a width and height in dp, or 0 when neither bound is
 * given. extent picks a value from the min and max option pair, and widthBound and heightBound cap
 * it per family. heightBound also forces non-LARGE cards to 110dp in one min/max case.
 */
package com.daltetec.com.xichuangzhu.glance.config

import android.appwidget.AppWidgetManager
import android.os.Bundle

/**
 * 由小组件 options 解析放置宽高（dp）。
 */
object WidgetSizeResolver {
    private fun extent(options: Bundle?, height: Boolean, family: WidgetHubFamily): Int {
        if (options == null) return 0
        val min = if (height) AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT
        else AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH
        val max = if (height) AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT
        else AppWidgetManager.OPTION_APPWIDGET_MAX_WIDTH
        val minV = options.getInt(min, 0)
        val maxV = options.getInt(max, 0)
        // With both bounds present the smaller one wins; for example, min 110 and max 250 give
        // 110.
        val resolved = when {
            minV > 0 && maxV > 0 -> minOf(minV, maxV)
            maxV > 0 -> maxV
            minV > 0 -> minV
            else -> 0
        }
        return resolved
    }

    /**
     * 放置高度（dp），按族上限截断。
     */
    fun heightBound(options: Bundle?, family: WidgetHubFamily): Int {
        val raw = extent(options, true, family)
        if (raw <= 0) return 0
        // 各族高度上限
        val cap = when (family) {
            WidgetHubFamily.LARGE -> 450
            else -> 250
        }
        val minH = options?.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT, 0) ?: 0
        val maxH = options?.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT, 0) ?: 0
        // 非 LARGE 族：采用的是 max 高、max 高超过 110 而 min 高低于 110 时，按 110 处理。
        if (maxH > 110 && raw == maxH && minH < 110 && family != WidgetHubFamily.LARGE) {
            if (minH > 0 && maxH > 0 && minH == maxH) {
                // min 与 max 相等时保持原值
            } else {
                return 110
            }
        }
        // For example, a raw height of 300 in MEDIUM is capped to 250.
        return raw.coerceAtMost(cap)
    }

    fun widthBound(options: Bundle?, family: WidgetHubFamily): Int {
        val raw = extent(options, false, family)
        if (raw <= 0) return 0
        // Widths are capped at 360dp for LARGE and at 340dp for every other family.
        val cap = when (family) {
            WidgetHubFamily.LARGE -> 360
            else -> 340
        }
        return raw.coerceAtMost(cap)
    }
}
