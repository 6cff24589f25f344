/*
 * Reads the launcher's size extras from a widget options Bundle and turns them into dimensions and
 * height classes. A null Bundle or missing keys give 0, which none of the height checks treat as a
 * match.
 */
package com.daltetec.com.xichuangzhu.glance.config

import android.os.Bundle

object WidgetSizes {

    /** 取 min 与 max 中较小的正值；只有一个为正时取该值，都没有时返回 0。 */
    fun getMinDimension(options: Bundle?, isHeight: Boolean): Int {
        val opts = options ?: return 0
        val maxKey = if (isHeight) "appWidgetMaxHeight" else "appWidgetMaxWidth"
        val minKey = if (isHeight) "appWidgetMinHeight" else "appWidgetMinWidth"
        val minVal = opts.getInt(minKey, 0)
        val maxVal = opts.getInt(maxKey, 0)
        return if (minVal > 0 && maxVal > 0) {
            minOf(minVal, maxVal)
        } else if (minVal > 0) {
            minVal
        } else if (maxVal > 0) {
            maxVal
        } else {
            0
        }
    }

    /**
     * 当前布局档位判定的高度。
     */
    fun getHeight(options: Bundle?): Int = getPreferredHeight(options)

    fun getPreferredHeight(options: Bundle?): Int {
        val opts = options ?: return 0
        val maxHeight = opts.getInt("appWidgetMaxHeight", 0)
        // Prefers the max height and falls back to the min. For example, min 90 and max 120 give
        // 120, so the widget is neither compact nor tiny, yet isShortHeight, which reads only the
        // min, calls it short.
        return if (maxHeight > 0) maxHeight else opts.getInt("appWidgetMinHeight", 0)
    }

    fun isCompactHeight(options: Bundle?): Boolean {
        val height = getHeight(options)
        return height in 1..110
    }

    fun isTinyHeight(options: Bundle?): Boolean {
        val height = getPreferredHeight(options)
        // Uses the same height as isCompactHeight with a lower limit, so every tiny height is also
        // compact.
        return height in 1..100
    }

    /**
     * 仅「minHeight 很矮」的小组件识别为矮条。
     */
    fun isShortHeight(options: Bundle?): Boolean {
        val min = options?.getInt("appWidgetMinHeight", 0) ?: 0
        return min > 0 && min <= 200
    }
}
