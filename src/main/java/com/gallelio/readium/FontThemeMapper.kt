/*
 * Turns the reader's stored preferences into Readium EpubPreferences. buildPreferences reads each
 * setting from ReaderPrefs and uses the helpers here to map the font name to a FontFamily and the
 * paper hex string to a background color and theme. A paper hex code can map to a theme in two
 * ways: a fixed code gives DARK or SEPIA directly, and any other code is parsed and judged by its
 * luminance.
 */
package com.gallelio.readium

import android.content.Context
import app.reader.prefs.ReaderPrefs
import org.readium.r2.navigator.epub.EpubPreferences
import org.readium.r2.navigator.preferences.Color
import org.readium.r2.navigator.preferences.FontFamily
import org.readium.r2.navigator.preferences.Theme

object FontThemeMapper {

    const val SOURCE_HAN_SERIF = "\u601D\u6E90\u5B8B\u4F53"
    const val WENYUE_FANGSONG = "\u6587\u60A6\u65B9\u5B8B"
    const val KAITI = "\u6977\u4F53"

    fun mapFontFamily(fontName: String?): FontFamily? {
        // Null, blank or the one fixed escaped name give null, which leaves fontFamily unset in
        // the preferences.
        if (fontName.isNullOrBlank() || fontName == "\u7CFB\u7EDF\u5B57\u4F53") return null
        return when {
            // The checks run in order and the first match wins, so a name containing both
            // fragments maps to the first family; names that match nothing pass through unchanged
            // as the family name.
            fontName.contains("\u601D\u6E90") || fontName.contains("Source Han") -> FontFamily(SOURCE_HAN_SERIF)
            fontName.contains("\u6587\u60A6") || fontName.contains("\u6587\u6708") || fontName.contains("wyue") -> FontFamily(WENYUE_FANGSONG)
            fontName.contains("\u6977") -> FontFamily(KAITI)
            else -> FontFamily(fontName)
        }
    }

    fun buildPreferences(context: Context): EpubPreferences {
        val paper = ReaderPrefs.getEpubPaper(context)
        val fontName = ReaderPrefs.getFontName(context)
        val paperImage = ReaderPrefs.getPaperImage(context)
        // When getPaperImage returns zero or more, the background is opaque white, the theme is
        // LIGHT and paper is never read; otherwise paper must be non-null or `!!` throws.
        val backgroundColor = if (paperImage >= 0) 0xFFFFFFFF.toInt() else parseColor(paper!!)
        val theme = if (paperImage >= 0) Theme.LIGHT else themeForPaper(paper!!)

        // Paragraph spacing is 1.0 only when first-line indent and paragraph gap are both on, so
        // turning indent off also removes the gap.
        return EpubPreferences(
            backgroundColor = Color(backgroundColor),
            fontFamily = mapFontFamily(fontName),
            fontSize = ReaderPrefs.getTextScale(ReaderPrefs.getTextSize(context)),
            lineHeight = ReaderPrefs.getLineSpacing(context).toDouble(),
            pageMargins = ReaderPrefs.getMarginScale(context).toDouble(),
            paragraphIndent = if (ReaderPrefs.isFirstLineIndent(context)) 2.0 else 0.0,
            scroll = ReaderPrefs.isScrollMode(context),
            publisherStyles = false,
            paragraphSpacing = if (ReaderPrefs.isFirstLineIndent(context) && ReaderPrefs.isParagraphGap(context)) 1.0 else 0.0,
            theme = theme
        )
    }

    fun parseColor(hex: String): Int {
        return when (hex.uppercase()) {
            "FFFFFF" -> 0xFFFFFFFF.toInt()
            "D3EED2" -> 0xFFD3EED2.toInt()
            "F6F0E0" -> 0xFFF6F0E0.toInt()
            "000000" -> 0xFF101010.toInt()
            else -> try {
                // Alpha is forced opaque, so "1A2B3C" becomes 0xFF1A2B3C; non-hex text, or a value
                // too large for Int such as "FFFFFFFFF", falls back to opaque white.
                hex.toInt(16) or 0xFF000000.toInt()
            } catch (e: NumberFormatException) {
                0xFFFFFFFF.toInt()
            }
        }
    }

    fun themeForPaper(paper: String): Theme {
        val normalized = paper.uppercase()
        if (normalized == "000000") return Theme.DARK
        if (normalized == "F6F0E0") return Theme.SEPIA
        val color = parseColor(paper)
        val red = ((color shr 16) and 0xFF) / 255f
        val green = ((color shr 8) and 0xFF) / 255f
        val blue = (color and 0xFF) / 255f
        // Weighted luminance in 0..1, since the weights sum to 1; "808080" gives 128/255 ≈ 0.50
        // per channel, so 0.50 yields LIGHT, while "333333" gives 0.2, which yields DARK.
        val luminance = 0.2126f * red + 0.7152f * green + 0.0722f * blue
        return if (luminance < 0.45f) Theme.DARK else Theme.LIGHT
    }
}
