/*
 * Line height span that raises the ascent and top of the line where the span starts by extraPx.
 * For example, with extraPx 12 an ascent of -20 becomes -32, which pushes that line down.
 */
package com.daltetec.com.xichuangzhu.textviewselected

import android.graphics.Paint
import android.text.Spanned
import android.text.style.LineHeightSpan

internal class ExtraLineHeightSpan(private val extraPx: Int) : LineHeightSpan {

    override fun chooseHeight(
        text: CharSequence,
        start: Int,
        end: Int,
        spanstartv: Int,
        lineHeight: Int,
        fm: Paint.FontMetricsInt
    ) {
        // Without Spanned text the span start cannot be found, so the metrics are left unchanged.
        val spanned = text as? Spanned ?: return
        // Extra space is added only above the first line of the span
        if (start == spanned.getSpanStart(this)) {
            fm.ascent -= extraPx
            fm.top -= extraPx
        }
    }
}
