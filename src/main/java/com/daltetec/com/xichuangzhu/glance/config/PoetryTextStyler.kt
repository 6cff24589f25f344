/*
 * Lays out poem body text in a TextView by kind: shi is centered, while ci, wen, qu and fu are
 * start-aligned with the first line of every paragraph indented. A kind is classified from a code
 * or a Chinese name. For indented kinds the view's current text is rebuilt with LeadingMarginSpan
 * spans, and paragraph spacing from PoetryLayoutUtils can then be added to the same builder. So
 * the text must already be set on the view before applyTextContent or applyIndent runs.
 */
package com.daltetec.com.xichuangzhu.glance.config

import android.content.Context
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.LeadingMarginSpan
import android.view.Gravity
import android.view.View
import android.widget.TextView
import com.daltetec.com.xichuangzhu.poetry.body.PoetryLayoutUtils
import java.util.Locale

/**
 * 诗词正文排版：词/文/曲/赋段首缩进，诗居中。
 */
object PoetryTextStyler {

    /** 词/文/曲/赋段首缩进（px） */
    const val INDENT_PX: Int = 90

    /**
     * The numeric codes 2 to 5 are the kinds that resolveKindCode maps to ci, fu, qu and wen.
     */
    private val SHORT_KIND_CODES = setOf("ci", "wen", "qu", "fu", "2", "3", "4", "5")
    private val KIND_NAMES_CN = setOf("词", "文", "曲", "赋")

    /**
     * 将 kind / kindCn 映射到 kind code（shi / ci / wen / qu / fu）。
     */
    fun resolveKindCode(kind: String?, kindCn: String?): String {
        // A recognized Chinese name in kindCn wins over kind; anything else falls through to kind.
        val cn = kindCn?.trim().orEmpty()
        when (cn) {
            "词" -> return "ci"
            "文" -> return "wen"
            "曲" -> return "qu"
            "赋" -> return "fu"
            "诗" -> return "shi"
        }
        val code = kind?.trim().orEmpty()
        when (normalizeKind(code)) {
            "1" -> return "shi"
            "2" -> return "ci"
            "3" -> return "fu"
            "4" -> return "qu"
            "5" -> return "wen"
            "shi", "ci", "wen", "qu", "fu" -> return normalizeKind(code)
        }
        // This catches Chinese names passed in kind, which lowercasing leaves unchanged. Other
        // codes come back trimmed and lowercased (e.g. " Ode" gives "ode"), and a null or blank
        // kind gives "shi".
        return when (code) {
            "词", "文", "曲", "赋", "诗" -> when (code) {
                "词" -> "ci"
                "文" -> "wen"
                "曲" -> "qu"
                "赋" -> "fu"
                else -> "shi"
            }
            else -> if (code.isBlank()) "shi" else code.lowercase(Locale.US)
        }
    }

    /** 诗居中；词/文/曲/赋不居中 */
    fun isCenteredKind(kind: String): Boolean {
        // Indented kinds are excluded first. A kind in neither set, such as "ode", is
        // start-aligned with no indent.
        if (isIndentedKind(kind)) return false
        val normalized = normalizeKind(kind)
        return normalized == "shi" || normalized == "1" || kind.trim() == "诗"
    }

    fun isIndentedKind(kind: String): Boolean {
        val normalized = normalizeKind(kind)
        return normalized in SHORT_KIND_CODES || kind.trim() in KIND_NAMES_CN
    }

    fun getLineSpacingPx(context: Context, existingLineExtraPx: Float): Int {
        return PoetryLayoutUtils.getParagraphExtra(context, existingLineExtraPx)
    }

    /**
     * 设置对齐；词/文/曲/赋每段首行缩进，可选段间距。
     */
    fun applyTextContent(
        textView: TextView,
        kind: String,
        paragraphBreaks: Boolean = true
    ) {
        val centered = isCenteredKind(kind)
        textView.gravity = if (centered) Gravity.CENTER_HORIZONTAL else Gravity.START
        textView.textAlignment = if (centered) View.TEXT_ALIGNMENT_CENTER else View.TEXT_ALIGNMENT_VIEW_START
        // Only indented kinds have their text rebuilt; centered and unknown kinds keep their
        // current text and spans.
        if (isIndentedKind(kind)) {
            applyIndentAndSpacing(textView, paragraphBreaks, INDENT_PX)
        }
    }

    /** 仅对段首加首行缩进，不加段间距 */
    fun applyIndent(textView: TextView, kind: String) {
        if (!isIndentedKind(kind)) return
        applyIndentAndSpacing(textView, false, INDENT_PX)
    }

    fun applyLineSpacing(spanned: SpannableStringBuilder, extraPx: Int) {
        PoetryLayoutUtils.applyParagraphSpacing(spanned, extraPx)
    }

    /** 默认缩进为两个汉字宽度 */
    private fun applyIndentAndSpacing(
        textView: TextView,
        paragraphBreaks: Boolean,
        indentPx: Int = (textView.paint.measureText("字") * 2f).toInt()
    ) {
        val raw = textView.text ?: return
        if (raw.isEmpty()) return

        // The builder is made from raw.toString(), so any spans already on the view's text are not
        // carried over.
        val spanned = buildIndentedText(raw, indentPx)
        if (paragraphBreaks) {
            // Spacing is derived from the view's lineSpacingExtra and added after the indent
            // spans, before the text is set back on the view.
            applyLineSpacing(spanned, getLineSpacingPx(textView.context, textView.lineSpacingExtra))
        }
        textView.text = spanned
    }

    private fun normalizeKind(kind: String): String = kind.trim().lowercase(Locale.US)

    /** 在每段段首加 LeadingMarginSpan，不修改原文字符 */
    fun buildIndentedText(raw: CharSequence, indentPx: Int): SpannableStringBuilder {
        val text = raw.toString()
        val spanned = SpannableStringBuilder(text)
        if (indentPx <= 0 || text.isEmpty()) return spanned

        var segmentStart = 0
        while (segmentStart < text.length) {
            val newlineAt = text.indexOf('\n', segmentStart)
            val segmentEnd = if (newlineAt < 0) text.length else newlineAt
            // Empty paragraphs get no span: for "ab\n\ncd" spans cover 0–2 and 4–6.
            if (segmentEnd > segmentStart) {
                // Standard(indentPx, 0) indents only a paragraph's first line; its wrapped lines
                // start at the margin.
                spanned.setSpan(
                    LeadingMarginSpan.Standard(indentPx, 0),
                    segmentStart,
                    segmentEnd,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }
            if (newlineAt < 0) break
            // A trailing newline ends the loop, because segmentStart then equals the text length.
            segmentStart = newlineAt + 1
        }
        return spanned
    }
}
