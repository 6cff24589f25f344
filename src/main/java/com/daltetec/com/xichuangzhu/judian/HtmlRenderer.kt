/*
 * Turns dictionary definition HTML into a styled SpannableStringBuilder for display.
 * buildHtmlSpans is reached directly or through the three render wrappers. It first rewrites
 * circle-number and divider image tags into single private-use characters and parses the result.
 * It then runs a fixed sequence of span passes: divider lines, numbered icons, gray remapping,
 * typeface, default color and finally source lines. Later passes depend on earlier ones, because
 * the default-color pass only fills ranges that have no foreground color yet, and the source-line
 * pass strips and replaces colors inside its matches. countCharacters, prependTitle,
 * defaultContentWidth and isDarkBackground are separate helpers that callers use alongside it.
 */
package com.daltetec.com.xichuangzhu.judian

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.style.AbsoluteSizeSpan
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.text.style.MetricAffectingSpan
import android.text.style.StyleSpan
import android.view.View
import androidx.core.content.ContextCompat
import com.daltetec.com.xichuangzhu.R
import com.daltetec.com.xichuangzhu.utils.IntentRouter
import com.daltetec.com.xichuangzhu.utils.NightModeUtils
import com.daltetec.com.xichuangzhu.utils.ScreenUtils
import java.util.regex.Matcher
import java.util.regex.Pattern

/**
 * 释义 HTML → SpannableStringBuilder 管线。
 *
 * style span 策略：
 * 1. 对自定义 glyph 范围（U+E001–U+E014）应用 [CircleNumberSpan]
 * 2. 以默认前景色铺满整段未着色文本
 * 3. 给「出处：xxx」行添加 ForegroundColorSpan + RelativeSizeSpan(0.8f) + [DictionaryLinkSpan]，
 *    颜色由 isDarkBackground 决定
 * 4. 对标题应用 StyleSpan(BOLD) + AbsoluteSizeSpan
 */
object HtmlRenderer {

    /** 自定义 PUA 字符起始码点。 */
    private const val CUSTOM_GLYPH_BASE = 0xE000

    /** 分隔线图片标签替换成的 PUA 占位字符。 */
    private const val DIVIDER_CHAR = '\uE020'

    /**
     * Group 1 captures the digits after "circle". src must be the first attribute and use double
     * quotes, and the closing slash is optional.
     */
    private val CIRCLE_IMG_PATTERN = Pattern.compile("""<img\s+src="circle(\d+)"\s*/?>""")
    private val DIVIDER_IMG_PATTERN = Pattern.compile("""<img\s+src="definition_divider"\s*/?>""")
    /**
     * Matches from "出处" and an ASCII or full-width colon up to, but not including, the next
     * newline. For "出处：说文\n下一行" the match ends before the newline, so only that one line is
     * styled.
     */
    private val SOURCE_LINE_PATTERN = Pattern.compile("出处[:：][^\\n]*")

    // ── 风格化 ───────────────────────────────────────────────────────────────

    private fun applyTypeface(spannable: SpannableStringBuilder, typeface: Typeface?) {
        // With no typeface or no text there is nothing to apply. Otherwise one span covers the
        // whole text, glyph and divider characters included.
        if (typeface == null) return
        if (spannable.isEmpty()) return
        spannable.setSpan(TypefaceSpan(typeface), 0, spannable.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    }

    private fun applyNumberedIcons(
        spannable: SpannableStringBuilder,
        onDarkBackground: Boolean,
        textSizePx: Float
    ) {
        // The loop walks a String snapshot, and setSpan does not change the characters, so indices
        // into the snapshot stay valid for the builder.
        val text = spannable.toString()
        var index = 0
        while (index < text.length) {
            val codePoint = Character.codePointAt(text, index)
            // Only code points U+E001 through U+E014 map to 1..20; for example, U+E005 gives 5 and
            // its span draws "5". U+E000 and the divider U+E020 give 0 and 32 and are skipped.
            val numberValue = codePoint - CUSTOM_GLYPH_BASE
            if (numberValue in 1..20) {
                // charCount is 1 for these BMP code points, but advancing by it keeps the walk
                // correct across surrogate pairs elsewhere in the text.
                val charCount = Character.charCount(codePoint)
                spannable.setSpan(
                    CircleNumberSpan(numberValue.toString(), textSizePx, onDarkBackground),
                    index,
                    index + charCount,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                index += charCount
            } else {
                index += Character.charCount(codePoint)
            }
        }
    }

    private fun applyDividerSpans(
        spannable: SpannableStringBuilder,
        lineWidthPx: Int,
        onDarkBackground: Boolean
    ) {
        val text = spannable.toString()
        // The divider is a single UTF-16 unit, so a plain char scan finds it, and each occurrence
        // gets its own one-character span sized to lineWidthPx.
        for (i in text.indices) {
            if (text[i] == DIVIDER_CHAR) {
                spannable.setSpan(
                    DashedLineSpan(lineWidthPx, onDarkBackground),
                    i, i + 1,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }
        }
    }

    private fun applyDefaultColor(spannable: SpannableStringBuilder, onDarkBackground: Boolean) {
        val defaultColor = if (onDarkBackground) Color.WHITE else Color.BLACK
        val s = spannable.toString()
        var i = 0
        while (i < s.length) {
            val cp = Character.codePointAt(s, i)
            val charCount = Character.charCount(cp)
            val numberValue = cp - CUSTOM_GLYPH_BASE
            // Circle glyphs and the divider are excluded here, so the default color never lands on
            // them.
            val isSpecial = (numberValue in 1..20) || s[i] == DIVIDER_CHAR
            if (!isSpecial) {
                // getSpans returns any ForegroundColorSpan overlapping this code point, such as
                // one from the parsed HTML or from remapGrayColor. Only code points with none get
                // the default color, with one span each.
                val spans = spannable.getSpans(i, i + charCount, ForegroundColorSpan::class.java)
                if (spans.isEmpty()) {
                    spannable.setSpan(
                        ForegroundColorSpan(defaultColor),
                        i, i + charCount,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                }
            }
            i += charCount
        }
    }

    /**
     * Must run before applyDefaultColor so the remapped ranges already count as colored. Only an
     * exact #aeaeae match is replaced, keeping its range and flags; on a dark ground the gray
     * stays, since the theme's dark text would not read there.
     */
    private fun remapGrayColor(context: Context, spannable: SpannableStringBuilder, onDarkBackground: Boolean) {
        if (onDarkBackground) return
        val themePrimaryText = ContextCompat.getColor(context, R.color.colorPrimaryText)
        // parseColor yields the opaque value, so a span with the same gray but a different alpha
        // is not matched.
        val dictionaryGray = Color.parseColor("#aeaeae")
        spannable.getSpans(0, spannable.length, ForegroundColorSpan::class.java).forEach { span ->
            if (span.foregroundColor == dictionaryGray) {
                val start = spannable.getSpanStart(span)
                val end = spannable.getSpanEnd(span)
                val flags = spannable.getSpanFlags(span)
                spannable.removeSpan(span)
                spannable.setSpan(ForegroundColorSpan(themePrimaryText), start, end, flags)
            }
        }
    }

    private fun styleSourceLines(spannable: SpannableStringBuilder, onDarkBackground: Boolean) {
        val matcher = SOURCE_LINE_PATTERN.matcher(spannable)
        val linkColor = if (onDarkBackground) Color.WHITE else Color.BLACK

        // Spans are added but no characters change, so matcher offsets stay valid across
        // iterations.
        while (matcher.find()) {
            val start = matcher.start()
            val end = matcher.end()

            // Only color spans lying wholly inside the match are removed. A span that also reaches
            // outside it is kept, so text beyond the line keeps its color.
            spannable.getSpans(start, end, ForegroundColorSpan::class.java).forEach { span ->
                val spanStart = spannable.getSpanStart(span)
                val spanEnd = spannable.getSpanEnd(span)
                if (spanStart >= start && spanEnd <= end) {
                    spannable.removeSpan(span)
                }
            }

            // The match gets one color chosen by the background, a size factor that renders it at
            // 80% of the surrounding size, and a click span that draws in that same color.
            spannable.setSpan(
                ForegroundColorSpan(linkColor),
                start,
                end,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            spannable.setSpan(
                android.text.style.RelativeSizeSpan(0.8f),
                start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            spannable.setSpan(
                DictionaryLinkSpan(linkColor),
                start,
                end,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }
    }

    // ── 公开 API（JVM 静态入口） ─────────────────────────────────────────────

    @JvmStatic
    fun renderHtml(context: Context, htmlText: String, typeface: Typeface?): SpannableStringBuilder? {
        // Uses embeddedPreview false, so night mode alone picks the palette, with 16sp body text
        // and the computed content width.
        return buildHtmlSpans(context, htmlText, typeface)
    }

    @JvmStatic
    fun renderHtmlPreview(
        context: Context,
        htmlText: String,
        typeface: Typeface?,
        embeddedPreview: Boolean
    ): SpannableStringBuilder? {
        // Passing embeddedPreview true forces the dark palette regardless of night mode.
        return buildHtmlSpans(context, htmlText, typeface, embeddedPreview)
    }

    @JvmStatic
    fun renderHtmlScaled(
        context: Context,
        htmlText: String,
        typeface: Typeface?,
        embeddedPreview: Boolean,
        bodyTextSizeSp: Float
    ): SpannableStringBuilder? {
        // Only the body size changes; content width still falls back to screen width minus 32dp.
        return buildHtmlSpans(context, htmlText, typeface, embeddedPreview, bodyTextSizeSp)
    }

    /**
     * 将释义 HTML 转为带样式的 SpannableStringBuilder；文本为空白或解析失败时返回 null。
     * 自定义编号图标、分隔线按背景配色。
     * 出处行：以前景色 + RelativeSizeSpan 渲染，可点击跳转。
     */
    @JvmStatic
    @JvmOverloads
    fun buildHtmlSpans(
        context: Context,
        htmlText: String,
        typeface: Typeface?,
        embeddedPreview: Boolean = false,
        bodyTextSizeSp: Float = 16f,
                contentWidthPx: Int = 0
    ): SpannableStringBuilder? {
        // Blank input, such as only spaces or newlines, returns null before any parsing.
        if (htmlText.isBlank()) {
            return null
        }

        // Computed once and passed to every pass, so icons, dividers, default text and source
        // lines share one palette.
        val onDarkBackground = isDarkBackground(context, embeddedPreview)
        val processed = preprocessHtml(htmlText)
        // If parsing yields null, the whole call returns null, as it does for blank input.
        val spannable = DictionaryTextUtils.fromHtmlWithImages(
            context,
            processed,
            "",
            "",
            null
        ) ?: return null

        // The sp size is truncated before conversion, so 16.5f becomes 16sp.
        val textSizePx = ScreenUtils.spToPx(context, bodyTextSizeSp.toInt()).toFloat()
        // Pass order matters. Gray remapping precedes the default-color pass, and styleSourceLines
        // runs last so its color replaces whatever the earlier passes set inside each source line.
        applyDividerSpans(spannable, resolveContentWidth(context, contentWidthPx), onDarkBackground)
        applyNumberedIcons(spannable, onDarkBackground, textSizePx)
        remapGrayColor(context, spannable, onDarkBackground)
        applyTypeface(spannable, typeface)
        applyDefaultColor(spannable, onDarkBackground)
        styleSourceLines(spannable, onDarkBackground)

        return spannable
    }

    @JvmStatic
    fun countCharacters(text: CharSequence?): Int {
        // Counts code points, not UTF-16 units, and skips whitespace, space separators and the
        // divider character (0xE000 + 32 is U+E020). Circle glyphs count once each, so "a b"
        // followed by a divider gives 2.
        if (text.isNullOrEmpty()) return 0
        var count = 0
        var index = 0
        while (index < text.length) {
            val codePoint = Character.codePointAt(text, index)
            index += Character.charCount(codePoint)
            if (codePoint == CUSTOM_GLYPH_BASE + 32) continue
            if (Character.isWhitespace(codePoint) || Character.isSpaceChar(codePoint)) continue
            count++
        }
        return count
    }

    @JvmStatic
    fun prependTitle(
        context: Context,
        word: String?,
        body: SpannableStringBuilder
    ): SpannableStringBuilder {
        // A null, empty or all-whitespace word returns body itself, not a copy.
        val title = word?.trim().orEmpty()
        if (title.isEmpty()) return body
        val titleSizePx = ScreenUtils.spToPx(context, 22)
        // Bold and the 22sp size cover only the title characters. The two newlines keep default
        // styling and separate the title from the body.
        val prefix = SpannableStringBuilder(title).append("\n\n")
        prefix.setSpan(StyleSpan(Typeface.BOLD), 0, title.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        prefix.setSpan(
            AbsoluteSizeSpan(titleSizePx),
            0,
            title.length,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        return prefix.append(body)
    }

    // ── 内部辅助 ────────────────────────────────────────────────────────────

    /**
     * 将 HTML 中的 <img src="circleN"/> 替换为对应 PUA 字符（U+E001–U+E014）。
     */
    private fun replaceCircleImages(html: String): String {
        val matcher = CIRCLE_IMG_PATTERN.matcher(html)
        val sb = StringBuffer()
        while (matcher.find()) {
            // Digits too large for Int give null. Such tags, and numbers outside 1..20 such as
            // circle0 or circle21, are written back unchanged.
            val n = matcher.group(1)?.toIntOrNull()
            val replacement = if (n != null && n in 1..20) {
                String(Character.toChars(CUSTOM_GLYPH_BASE + n))
            } else {
                matcher.group(0) ?: ""
            }
            // quoteReplacement keeps any $ or backslash in the replacement from being read as a
            // group reference.
            matcher.appendReplacement(sb, Matcher.quoteReplacement(replacement))
        }
        matcher.appendTail(sb)
        return sb.toString()
    }

    /**
     * 将分隔线 HTML 替换为自定义 PUA 占位字符，方便后续用 DashedLineSpan 替换。
     */
    private fun replaceDividerImages(html: String): String {
        return DIVIDER_IMG_PATTERN.matcher(html).replaceAll(DIVIDER_CHAR.toString())
    }

    /**
     * Both rewrites happen on raw HTML, turning the tags into single characters that the later
     * span passes scan for. The two patterns match different src values, so their order does not
     * change the result.
     */
    private fun preprocessHtml(html: String): String {
        return replaceCircleImages(replaceDividerImages(html))
    }

    private fun resolveContentWidth(context: Context, contentWidthPx: Int): Int {
        return if (contentWidthPx > 0) {
            contentWidthPx
        } else {
            // Fallback when no positive width is given: screen width minus 32dp. For example,
            // 1080px at density 3 gives 1080 - 96 = 984.
            ScreenUtils.getScreenWidth(context) - ScreenUtils.dpToPx(context, 32f)
        }
    }

    @JvmStatic
    fun defaultContentWidth(context: Context): Int {
        return resolveContentWidth(context, 0)
    }

    @JvmStatic
    fun isDarkBackground(context: Context, embeddedPreview: Boolean): Boolean {
        // An embedded preview counts as dark even with night mode off.
        return embeddedPreview || NightModeUtils.isSystemNightOn(context)
    }

    /** 在测量和绘制时把 typeface 设到 TextPaint 上。 */
    private class TypefaceSpan(private val typeface: Typeface) : MetricAffectingSpan() {
        /**
         * Setting the typeface in both draw and measure state keeps measured widths consistent
         * with what is drawn.
         */
        override fun updateDrawState(paint: TextPaint) {
            paint.typeface = typeface
        }
        override fun updateMeasureState(paint: TextPaint) {
            paint.typeface = typeface
        }
    }

    /** 点击出处文本后跳转到词典介绍页。 */
    private class DictionaryLinkSpan(
        private val textColor: Int
    ) : ClickableSpan() {
        /**
         * Every tap opens the same introduction page through IntentRouter.openWebPage with a
         * localized title, whichever source line was tapped.
         */
        override fun onClick(widget: View) {
            IntentRouter.openWebPage(widget.context, "https://www.dictionary-app.example/intro/dictionary.html", widget.context.getString(R.string.dictionary_intro_title))
        }

        override fun updateDrawState(ds: TextPaint) {
            // Replaces ClickableSpan's default link styling so the line keeps the chosen color and
            // has no underline.
            ds.color = textColor
            ds.isUnderlineText = false
        }
    }
}
