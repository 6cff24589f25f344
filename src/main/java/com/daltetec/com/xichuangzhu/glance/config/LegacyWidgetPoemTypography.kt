/*
 * Computes font sizes for the legacy poem widget from config.textSizeKey, treating a blank key as
 * "small", and clamps every result to 10–40. The body uses the key's size value, the title is that
 * value times 1.25, and the subtitle is 15 times the key's scale factor.
 */
package com.daltetec.com.xichuangzhu.glance.config

/** 旧版诗词 widget 字号。 */
object LegacyWidgetPoemTypography {

    const val baseSize = 20f

    private fun getBaseSize(config: WidgetConfig): Float =
        WidgetEditOptions.textSizeValue(
            config.textSizeKey.ifBlank { "small" },
            library = false,
        ).coerceIn(10f, 40f)

    /**
     * With a scale of 1.2 the subtitle is 15 × 1.2 = 18; a scale of 3 gives 45, which is clamped
     * to 40.
     */
    private fun scaleSize(basePt: Float, config: WidgetConfig): Float {
        val scale =
            WidgetFontFace.getTextSizeScale(
                config.textSizeKey.ifBlank { "small" },
                library = false,
            )
        return (basePt * scale).coerceIn(10f, 40f)
    }

    @JvmStatic
    fun getBodySize(config: WidgetConfig): Float = getBaseSize(config)

    /**
     * The title is clamped after scaling: a body size of 16 gives 20, while 36 gives 45, which is
     * clamped to 40.
     */
    @JvmStatic
    fun getTitleSize(config: WidgetConfig): Float =
        (getBaseSize(config) * 20f / 16f).coerceIn(10f, 40f)

    @JvmStatic
    fun getSubtitleSize(config: WidgetConfig): Float = scaleSize(15f, config)
}
