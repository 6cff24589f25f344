/*
 * Resolves the color theme of legacy RemoteViews widgets from a WidgetConfig, falling back to the
 * paper theme when the stored theme is blank. Every theme getter goes through themeFor, and both
 * background paths take their color from LegacyWidgetInk.backgroundColor, so the desktop widget
 * and its preview agree. It also gives the medium legacy widgets' pixel and text size and sets
 * view sizes.
 */
package com.daltetec.com.xichuangzhu.glance.config

import android.content.Context
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.RemoteViews
import com.daltetec.com.xichuangzhu.poetryweather.ColorTheme

/**
 * 旧版（RemoteViews）小组件的主题与底板：按配置取配色主题，给底板上色、定尺寸。
 */
object LegacyWidgetLayout {

    /** 未设主题时的默认主题（纸色）。 */
    const val defaultThemeRaw: String = WidgetEditOptions.THEME_PAPER

    private const val CORNER_RADIUS_DP = 16f

    /** 旧版小组件的设计尺寸（px）与正文字号（sp）。 */
    class Spec(private val widthPx: Int, private val heightPx: Int, val size: Int) {
        fun width(): Int = widthPx
        fun height(): Int = heightPx
    }

    @JvmStatic
    fun themeFor(config: WidgetConfig): ColorTheme =
        ColorTheme.resolve(config.themeRaw.ifBlank { defaultThemeRaw })

    @JvmStatic
    fun colorThemeFor(config: WidgetConfig): ColorTheme = themeFor(config)

    @JvmStatic
    fun resolveColorTheme(config: WidgetConfig): ColorTheme = themeFor(config)

    @JvmStatic
    fun getLegacyPTheme(context: Context): ColorTheme = themeFor(LegacyWidgetChrome.getLegacyPConfig(context))

    @JvmStatic
    fun getLegacyQTheme(context: Context): ColorTheme = themeFor(LegacyWidgetChrome.getLegacyQConfig(context))

    @JvmStatic
    fun getLegacyQ1Theme(context: Context): ColorTheme = themeFor(LegacyWidgetChrome.getLegacyQ1Config(context))

    /** 4×2 摘录小组件。 */
    @JvmStatic
    fun legacyQSpec(context: Context): Spec = spec(context, LegacyWidgetChrome.getLegacyQConfig(context))

    /** 4×2 诗词小组件。 */
    @JvmStatic
    fun legacyPSpec(context: Context): Spec = spec(context, LegacyWidgetChrome.getLegacyPConfig(context))

    /**
     * Both legacy specs use the MEDIUM family's dp size scaled by density, truncated to whole
     * pixels; only the text size comes from the config.
     */
    private fun spec(context: Context, config: WidgetConfig): Spec {
        val density = context.resources.displayMetrics.density
        val family = WidgetHubFamily.MEDIUM
        return Spec(
            (family.widthDp * density).toInt(),
            (family.heightDp * density).toInt(),
            config.computeTextSize().toInt(),
        )
    }

    @JvmStatic
    fun cornerRadiusPx(context: Context): Float = CORNER_RADIUS_DP * context.resources.displayMetrics.density

    /** 给 RemoteViews 中的底板图 [bgViewId] 按主题与不透明度上色。 */
    @JvmStatic
    fun applyLayout(context: Context, views: RemoteViews, bgViewId: Int, config: WidgetConfig) {
        val color = LegacyWidgetInk.backgroundColor(themeFor(config), config)
        // The color filter gets the color forced opaque, and the image alpha carries its own
        // alpha. For example, 0x80112233 tints with 0xFF112233 at alpha 128.
        views.setInt(bgViewId, "setColorFilter", color or 0xFF000000.toInt())
        views.setInt(bgViewId, "setImageAlpha", Color.alpha(color))
    }

    /** 同 [applyLayout]；底板随小组件尺寸由布局自身伸缩。 */
    @JvmStatic
    fun applyLayoutForSize(
        context: Context,
        views: RemoteViews,
        bgViewId: Int,
        config: WidgetConfig,
        minWidthDp: Int,
        minHeightDp: Int,
    ) = applyLayout(context, views, bgViewId, config)

    /** 预览中的底板：主题底色。 */
    @JvmStatic
    fun applyLayout(frame: View, config: WidgetConfig, widthPx: Int, heightPx: Int) {
        frame.setBackgroundColor(LegacyWidgetInk.backgroundColor(themeFor(config), config))
    }

    @JvmStatic
    fun applySize(view: View, widthPx: Int, heightPx: Int) {
        // Existing layout params are reused, so their parent-specific type and margins are kept;
        // only a view with no params gets new ViewGroup.LayoutParams.
        val lp = view.layoutParams ?: ViewGroup.LayoutParams(widthPx, heightPx)
        lp.width = widthPx
        lp.height = heightPx
        view.layoutParams = lp
    }

    @JvmStatic
    fun applyLayoutSize(view: View, maxWidthPx: Int, heightPx: Int) = applySize(view, maxWidthPx, heightPx)
}
