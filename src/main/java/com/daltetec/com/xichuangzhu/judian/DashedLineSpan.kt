/*
 * Replaces the spanned text with a faint horizontal dashed line, light on dark backgrounds and
 * dark otherwise. Dash length and stroke width scale with the host paint's text size. getSize
 * fixes the line box at a symmetric height around the baseline, and draw strokes through the
 * middle of that box.
 */
package com.daltetec.com.xichuangzhu.judian

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.DashPathEffect
import android.graphics.Paint
import android.text.style.ReplacementSpan
import kotlin.math.roundToInt

/**
 * 虚线 Span：绘制横向虚线。
 * @param lineWidthPx 虚线宽度（px）；不大于 0 时按所替换文字的宽度绘制。
 * @param onDarkBackground 深色背景时用浅色虚线，否则用深色虚线。
 */
class DashedLineSpan(
    private val lineWidthPx: Int,
    private val onDarkBackground: Boolean
) : ReplacementSpan() {

    override fun draw(
        canvas: Canvas,
        text: CharSequence,
        start: Int,
        end: Int,
        x: Float,
        top: Int,
        y: Int,
        bottom: Int,
        paint: Paint
    ) {
        // Uses the same width rule as getSize, so the line fills exactly the reserved slot.
        val w = if (lineWidthPx > 0) lineWidthPx.toFloat() else paint.measureText(text, start, end).coerceAtLeast(1f)
        // Alpha 80 out of 255 keeps the line at roughly 31% opacity.
        val lineColor = if (onDarkBackground) Color.argb(80, 255, 255, 255) else Color.argb(80, 0, 0, 0)
        // Dashes and gaps are equal. With textSize 40 each is 14 px and the stroke is 2.4 px.
        val dashLen = (paint.textSize * 0.35f).coerceAtLeast(2f)
        val strokePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = lineColor
            style = Paint.Style.STROKE
            strokeWidth = (paint.textSize * 0.06f).coerceAtLeast(1f)
            pathEffect = DashPathEffect(floatArrayOf(dashLen, dashLen), 0f)
        }
        // Uses the middle of the line box rather than the baseline.
        val midY = (top + bottom) / 2f
        canvas.drawLine(x, midY, x + w, midY, strokePaint)
    }

    override fun getSize(
        paint: Paint,
        text: CharSequence,
        start: Int,
        end: Int,
        fm: Paint.FontMetricsInt?
    ): Int {
        // 传入 fontMetricsInt 时扩大行高，保证虚线不被裁掉
        fm?.let {
            // With textSize 40, this gives halfHeight 28, so the line box spans 56 px.
            val halfHeight = (paint.textSize * 0.7f).roundToInt().coerceAtLeast(1)
            it.ascent = -halfHeight
            it.descent = halfHeight
            it.top = -halfHeight
            it.bottom = halfHeight
        }
        // Reserved width is lineWidthPx, or the measured text width (at least 1px) when it is not positive.
        return if (lineWidthPx > 0) lineWidthPx else paint.measureText(text, start, end).roundToInt().coerceAtLeast(1)
    }
}
