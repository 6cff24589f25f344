/*
 * Computes two quote font sizes from the config's text size key, and a blank key counts as
 * "standard". One is the user's configured size, and the other is 15 times the key's scale ratio;
 * both are clamped to 10..40. Example: ratio 1.2 gives 18, and ratio 3 gives 45, clamped to 40.
 */
package com.daltetec.com.xichuangzhu.glance.config

/**
 * 传统 Widget 古诗词排版：正文以 15pt 为基准，再乘用户字号比例，结果限制在 [10,40]。
 */
object LegacyWidgetQuoteTypography {

    /** 默认标准字号 */
    const val DEFAULT_SIZE = 20f

    /** Widget 正文字号：15pt × 字号比例，限制在 [10,40] */
    @JvmStatic
    fun getQuoteSize(config: WidgetConfig): Float =
        scaleSize(15f, config)

    /** 用户设定的字号，限制在 [10,40] */
    @JvmStatic
    fun getConfiguredQuoteSize(config: WidgetConfig): Float {
        val key = config.textSizeKey.ifBlank { "standard" }
        return WidgetEditOptions.textSizeValue(key, library = false).coerceIn(10f, 40f)
    }

    private fun scaleSize(basePt: Float, config: WidgetConfig): Float {
        val key = config.textSizeKey.ifBlank { "standard" }
        val ratio = WidgetFontFace.getTextSizeScale(key, library = false)
        return (basePt * ratio).coerceIn(10f, 40f)
    }
}
