/*
 * Turns a widget opacity setting into a background color or an alpha. "transparent" means fully
 * clear, "semiTransparent" means alpha 0.38, and any other value means opaque.
 */
package com.daltetec.com.xichuangzhu.glance.config

import android.graphics.Color

object WidgetOpacity {

    /**
     * Opaque and semi-transparent settings use a dark surface in dark mode and white otherwise.
     */
    fun getOpacityColor(opacity: String, isDark: Boolean): Int {
        if ("transparent" == opacity) return Color.TRANSPARENT
        if ("semiTransparent" == opacity) {
            val base = if (isDark) 0xFF1C1B1F.toInt() else Color.WHITE
            return withAlpha(base, 0.38f)
        }
        return if (isDark) 0xFF1C1B1F.toInt() else Color.WHITE
    }

    /** 统一透明度颜色入口 */
    fun resolveOpacityColor(opacity: String, isDark: Boolean): Int = getOpacityColor(opacity, isDark)

    /** 带主题色的透明度颜色（半透明使用主题背景色） */
    fun getThemeOpacityColor(opacity: String, themeBackground: Int): Int {
        if ("transparent" == opacity) return Color.TRANSPARENT
        if ("semiTransparent" == opacity) {
            return withAlpha(themeBackground, 0.38f)
        }
        return themeBackground
    }

    fun getOpacityAlpha(opacity: String): Float {
        if ("transparent" == opacity) return 0f
        if ("semiTransparent" == opacity) return 0.38f
        return 1.0f
    }

    /**
     * Replaces the alpha byte and keeps the RGB bits. For example, 0.38 gives (0.38*255).toInt() =
     * 96, so white becomes 0x60FFFFFF.
     */
    fun withAlpha(color: Int, alpha: Float): Int {
        val a = (alpha * 255).toInt().coerceIn(0, 255)
        return (a shl 24) or (color and 0x00FFFFFF)
    }
}
