/*
 * Resolves settings and layout resources for the older quote (Q) and poem (P) widgets. Per-style
 * configs come from WidgetConfigProvider.instance. getStyleConfig builds a config from the style
 * store, falling back to the base style's stored config and then to app defaults, and fills in a
 * default opacity where the style supports it. The layout pickers turn a config's opacity string
 * into one of three layout resources for each layout kind. The size, width and height helpers read
 * LegacyWidgetLayout specs, and the enabled checks read showShortcutSettings.
 */
package com.daltetec.com.xichuangzhu.glance.config

import android.content.Context
import com.daltetec.com.xichuangzhu.AppPrefs
import com.daltetec.com.xichuangzhu.R
import com.daltetec.com.xichuangzhu.glance.catalog.WidgetStyleId
import kotlin.jvm.JvmStatic

internal object LegacyWidgetChrome {
    @JvmStatic
    fun configFor(
        context: Context,
        style: WidgetStyleId,
    ): WidgetConfig =
        when (style) {
            // LEGACY_Q_1 and LEGACY_Q_WHITE each get their own config; every other style, P styles
            // included, gets the LEGACY_Q config.
            WidgetStyleId.LEGACY_Q_1 -> getLegacyQ1Config(context)
            WidgetStyleId.LEGACY_Q_WHITE -> getLegacyQWhiteConfig(context)
            else -> getLegacyQConfig(context)
        }

    @JvmStatic
    fun getLegacyQWhiteConfig(context: Context): WidgetConfig = WidgetConfigProvider.instance(context, WidgetStyleId.LEGACY_Q_WHITE)

    @JvmStatic
    fun getLegacyQWidth(context: Context): Int = LegacyWidgetLayout.legacyQSpec(context).width()

    @JvmStatic
    fun getLegacyPWidth(context: Context): Int = LegacyWidgetLayout.legacyPSpec(context).width()

    /**
     * Enabled means the style's config has showShortcutSettings set; on the default path
     * applyModelFlag sets it from the WIDGET_SET_MODEL preference.
     */
    @JvmStatic
    fun isLegacyPEnabled(context: Context): Boolean = getLegacyPConfig(context).showShortcutSettings

    @JvmStatic
    fun isLegacyQEnabled(context: Context): Boolean = getLegacyQConfig(context).showShortcutSettings

    @JvmStatic
    fun isLegacyQ1Enabled(context: Context): Boolean = getLegacyQ1Config(context).showShortcutSettings

    @JvmStatic
    fun getLegacyQHeight(context: Context): Int = LegacyWidgetLayout.legacyQSpec(context).height()

    @JvmStatic
    fun getLegacyPHeight(context: Context): Int = LegacyWidgetLayout.legacyPSpec(context).height()

    /**
     * A blank themeRaw becomes LegacyWidgetLayout.defaultThemeRaw; ifBlank calls the function only
     * when the value is blank.
     */
    private fun withDefaultThemeRaw(config: WidgetConfig): WidgetConfig {
        val rawThemeRaw = config.themeRaw
        return config.copy(themeRaw = rawThemeRaw.ifBlank(LegacyWidgetLayout::defaultThemeRaw))
    }

    /**
     * Only a style that supports opacity and has nothing stored under its key prefix gets bgMode 2
     * with "defaultOpacity"; a stored opacity leaves the config unchanged.
     */
    private fun withDefaultOpacity(
        context: Context,
        style: WidgetStyleId,
        config: WidgetConfig,
    ): WidgetConfig =
        if (WidgetConfigProvider.supportsOpacity(style) &&
            !WidgetStyleStore.hasOpacity(
                context,
                WidgetStyleStore.styleKeyPrefix(style),
            )
        ) {
            config.copy(bgMode = 2, opacity = "defaultOpacity")
        } else {
            config
        }

    @JvmStatic
    fun getLegacyQSize(context: Context): Int = LegacyWidgetLayout.legacyQSpec(context).size

    @JvmStatic
    fun getLegacyPSize(context: Context): Int = LegacyWidgetLayout.legacyPSpec(context).size

    /**
     * toInt truncates the spacing toward zero, so a spacing of 7.9 gives 7.
     */
    @JvmStatic
    fun getLegacyPSpacing(context: Context): Int = getLegacyPConfig(context).spacing().toInt()

    @JvmStatic
    fun getLegacyQSpacing(context: Context): Int = getLegacyQConfig(context).spacing().toInt()

    @JvmStatic
    fun getStyleConfig(
        context: Context,
        style: WidgetStyleId,
    ): WidgetConfig {
        WidgetStyleStore.migrateFontForStyle(context, style)
        WidgetStyleStore.migratePoemTextSize(context, style)
        val baseConfig =
            if (WidgetStyleStore.hasStyleConfig(context, style)) {
                withDefaultThemeRaw(WidgetStyleStore.readStyleConfig(context, style))
            } else {
                // Fall back to the base style's stored config, then to the app defaults.
                val baseStyle = getBaseStyle(style)
                // This is null when the style has no base style or the base style has nothing
                // stored.
                val fromBase =
                    baseStyle?.let {
                        WidgetStyleStore.migrateFontForStyle(context, it)
                        WidgetStyleStore.migratePoemTextSize(context, it)
                        if (WidgetStyleStore.hasStyleConfig(context, it)) {
                            withDefaultThemeRaw(
                                WidgetStyleStore.readStyleConfig(
                                    context,
                                    it,
                                ),
                            )
                        } else {
                            null
                        }
                    }
                // Default path: the base style's stored config, else the app default with the
                // model flag applied and fontRaw forced to "system".
                val fallback = fromBase ?: applyModelFlag(context).copy(fontRaw = "system")
                // Paper styles get 16sp and the "small" key only on this fallback path, even when
                // the values come from the base style. A config stored for the style itself keeps
                // its own text size.
                if (WidgetEditOptions.isLegacyPaperStyle(style)) {
                    fallback.copy(
                        textSizeSp = 16.0f,
                        textSizeKey = "small",
                    )
                } else {
                    fallback
                }
            }
        // The opacity default applies whether the config was stored or built from a fallback.
        return withDefaultOpacity(context, style, baseConfig)
    }

    @JvmStatic
    fun getLegacyPFont(context: Context): String {
        val fontKey = getLegacyPConfig(context).fontRaw
        // A blank stored font name is reported as "system", the same value the fallback path
        // writes.
        return fontKey.ifBlank { "system" }
    }

    @JvmStatic
    fun getLegacyQFont(context: Context): String {
        val fontKey = getLegacyQConfig(context).fontRaw
        return fontKey.ifBlank { "system" }
    }

    /**
     * Each kind selects one family of three layout resources; resolveOpacityLayout picks within
     * that family by opacity.
     */
    private enum class QuoteLayout {
        FULL,
        ONE,
        POEM,
    }

    /**
     * Any opacity other than "semiTransparent" or "transparent" takes the last branch. This
     * includes "defaultOpacity", blank and unknown strings. For example, POEM with
     * "defaultOpacity" gives widget_range_no_margin_normal, and FULL with "transparent" gives
     * widget_horizontal_no_margin_order.
     */
    private fun resolveOpacityLayout(
        opacity: String,
        kind: QuoteLayout,
    ): Int =
        when (kind) {
            QuoteLayout.FULL ->
                if (opacity == "semiTransparent") {
                    R.layout.widget_horizontal_no_margin_order_semi
                } else if (opacity == "transparent") {
                    R.layout.widget_horizontal_no_margin_order
                } else {
                    R.layout.widget_horizontal_no_margin_order_normal
                }
            QuoteLayout.ONE ->
                if (opacity == "semiTransparent") {
                    R.layout.widget_quote1_semi
                } else if (opacity == "transparent") {
                    R.layout.widget_quote1
                } else {
                    R.layout.widget_quote1_color
                }
            QuoteLayout.POEM ->
                if (opacity == "semiTransparent") {
                    R.layout.widget_range_no_margin_semi
                } else if (opacity == "transparent") {
                    R.layout.widget_range_no_margin
                } else {
                    R.layout.widget_range_no_margin_normal
                }
        }

    /**
     * The raw opacity is passed without a blank default; a blank value still lands in the last
     * branch, so the result matches poemLayoutOf.
     */
    @JvmStatic
    fun getPoemLayout(context: Context): Int = resolveOpacityLayout(getLegacyPConfig(context).opacity, QuoteLayout.POEM)

    @JvmStatic
    fun poemLayoutOf(config: WidgetConfig): Int =
        resolveOpacityLayout(
            config.opacity.ifBlank { "defaultOpacity" },
            QuoteLayout.POEM,
        )

    @JvmStatic
    fun getPoemLayoutForStyle(
        context: Context,
        style: WidgetStyleId,
    ): Int {
        val config =
            when (style) {
                // Only LEGACY_P_WHITE has a separate config here; every other style uses LEGACY_P.
                WidgetStyleId.LEGACY_P_WHITE -> getLegacyPWhiteConfig(context)
                else -> getLegacyPConfig(context)
            }
        return poemLayoutOf(config)
    }

    /**
     * This returns the last-branch POEM layout without reading any stored config.
     */
    @JvmStatic
    fun getDefaultPoemLayout(context: Context): Int =
        resolveOpacityLayout(
            "defaultOpacity",
            QuoteLayout.POEM,
        )

    @JvmStatic
    fun getOneLayout(context: Context): Int = resolveOpacityLayout(getLegacyQ1Config(context).opacity, QuoteLayout.ONE)

    @JvmStatic
    fun oneLayoutOf(config: WidgetConfig): Int =
        resolveOpacityLayout(
            config.opacity.ifBlank { "defaultOpacity" },
            QuoteLayout.ONE,
        )

    @JvmStatic
    fun getDefaultOneLayout(context: Context): Int =
        resolveOpacityLayout(
            "defaultOpacity",
            QuoteLayout.ONE,
        )

    /**
     * This reads the LEGACY_Q config only; for the white or single-quote variants, use
     * getFullOrOneLayoutForStyle.
     */
    @JvmStatic
    fun getFullLayout(context: Context): Int = resolveOpacityLayout(getLegacyQConfig(context).opacity, QuoteLayout.FULL)

    @JvmStatic
    fun getDefaultFullLayout(context: Context): Int =
        resolveOpacityLayout(
            "defaultOpacity",
            QuoteLayout.FULL,
        )

    @JvmStatic
    fun fullLayoutOf(config: WidgetConfig): Int =
        resolveOpacityLayout(
            config.opacity.ifBlank { "defaultOpacity" },
            QuoteLayout.FULL,
        )

    /**
     * The style picks both the config and the layout kind. LEGACY_Q_1 uses the ONE family; all
     * other styles use the FULL family.
     */
    @JvmStatic
    fun getFullOrOneLayoutForStyle(
        context: Context,
        style: WidgetStyleId,
    ): Int {
        val config =
            when (style) {
                WidgetStyleId.LEGACY_Q_1 -> getLegacyQ1Config(context)
                WidgetStyleId.LEGACY_Q_WHITE -> getLegacyQWhiteConfig(context)
                else -> getLegacyQConfig(context)
            }
        return when (style) {
            WidgetStyleId.LEGACY_Q_1 -> oneLayoutOf(config)
            else -> fullLayoutOf(config)
        }
    }

    /**
     * This builds the app-wide default, filling a blank theme. showShortcutSettings is true only
     * when WIDGET_SET_MODEL equals 1.
     */
    private fun applyModelFlag(context: Context): WidgetConfig {
        val base = WidgetStyleStore.appDefaultConfig(context)
        val setModel = AppPrefs.getDefaultedInt(context, "WIDGET_SET_MODEL") == 1
        return base.copy(
            themeRaw = base.themeRaw.ifBlank(LegacyWidgetLayout::defaultThemeRaw),
            showShortcutSettings = setModel,
        )
    }

    /**
     * The white and single-quote variants inherit from their base style. Styles with no base
     * return null, so getStyleConfig goes straight to the app defaults.
     */
    private fun getBaseStyle(style: WidgetStyleId): WidgetStyleId? =
        when (style) {
            WidgetStyleId.LEGACY_Q_1,
            WidgetStyleId.LEGACY_Q_WHITE,
            -> WidgetStyleId.LEGACY_Q
            WidgetStyleId.LEGACY_P_WHITE -> WidgetStyleId.LEGACY_P
            else -> null
        }


    @JvmStatic
    fun getLegacyPConfig(context: Context): WidgetConfig = WidgetConfigProvider.instance(context, WidgetStyleId.LEGACY_P)

    /**
     * This matches the choice in getPoemLayoutForStyle, so callers get the same config used to
     * pick the poem layout.
     */
    @JvmStatic
    fun getPConfigForStyle(
        context: Context,
        style: WidgetStyleId,
    ): WidgetConfig =
        when (style) {
            WidgetStyleId.LEGACY_P_WHITE -> getLegacyPWhiteConfig(context)
            else -> getLegacyPConfig(context)
        }

    @JvmStatic
    fun getLegacyPWhiteConfig(context: Context): WidgetConfig = WidgetConfigProvider.instance(context, WidgetStyleId.LEGACY_P_WHITE)

    @JvmStatic
    fun getLegacyQConfig(context: Context): WidgetConfig = WidgetConfigProvider.instance(context, WidgetStyleId.LEGACY_Q)

    @JvmStatic
    fun getLegacyQ1Config(context: Context): WidgetConfig = WidgetConfigProvider.instance(context, WidgetStyleId.LEGACY_Q_1)
}
