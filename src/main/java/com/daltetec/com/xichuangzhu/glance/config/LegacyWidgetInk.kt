/*
 * Chooses widget background and text colours from a ColorTheme and a WidgetConfig. backgroundColor
 * applies any configured opacity to the theme background. readableInk and inkColor then judge how
 * bright that result is and pick dark or white ink. textColor and inkColor return a non-zero
 * custom textColor before doing any of this.
 */
package com.daltetec.com.xichuangzhu.glance.config

import android.graphics.Color
import com.daltetec.com.xichuangzhu.glance.catalog.WidgetStyleId
import com.daltetec.com.xichuangzhu.poetryweather.ColorTheme

object LegacyWidgetInk {
    const val DARK_INK = -14935265
    const val LIGHT_INK = -1724105661

    @JvmStatic
    fun backgroundColor(theme: ColorTheme, config: WidgetConfig): Int {
        val opacity = config.opacity.ifBlank { "defaultOpacity" }
        val base = theme.background
        if (opacity == "defaultOpacity") return base
        return WidgetOpacity.getThemeOpacityColor(opacity, base)
    }

    private fun isLightBackground(theme: ColorTheme, config: WidgetConfig): Boolean {
        val bg = backgroundColor(theme, config)
        // Weighted brightness on a 0–255 scale, with weights summing to 1000: white scores 255 and
        // counts as light, while a mid grey of 128 falls short of 170.
        return (Color.red(bg) * 299 + Color.green(bg) * 587 + Color.blue(bg) * 114) / 1000 >= 170
    }

    @JvmStatic
    fun readableInk(theme: ColorTheme, config: WidgetConfig): Int =
        if (isLightBackground(theme, config)) DARK_INK else Color.WHITE

    @JvmStatic
    fun hasDefaultOpacity(config: WidgetConfig): Boolean {
        val opacity = config.opacity.ifBlank { "defaultOpacity" }
        return opacity == "defaultOpacity"
    }

    @JvmStatic
    @JvmOverloads
    fun textColor(theme: ColorTheme, config: WidgetConfig, style: WidgetStyleId? = null): Int {
        val custom = config.textColor
        // A textColor of 0 means no custom colour is set, so the ink is derived from the
        // background instead.
        if (custom != 0) return custom
        return readableInk(theme, config)
    }

    @JvmStatic
    @JvmOverloads
    fun inkColor(theme: ColorTheme, config: WidgetConfig, style: WidgetStyleId? = null): Int {
        val custom = config.textColor
        if (custom != 0) return custom
        // ANDing white with the mask keeps its RGB bits and lowers its alpha, giving a translucent
        // white on dark backgrounds.
        return if (isLightBackground(theme, config)) LIGHT_INK else Color.WHITE and 0xB3FFFFFF.toInt()
    }
}
