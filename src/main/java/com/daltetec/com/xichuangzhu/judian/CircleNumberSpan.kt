/*
 * Draws an inline badge in place of the spanned text: a filled circle with a bold, centred label,
 * with colours inverted by onDarkBackground. getSize reserves the slot width, and draw paints the
 * circle at the slot's left edge, vertically centred on the host font.
 */
package com.daltetec.com.xichuangzhu.judian

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Typeface
import android.text.style.ReplacementSpan
import kotlin.math.roundToInt

/**
 * 圆形数字 Span：绘制圆形背景 + 数字。
 * @param number 显示的数字或字符
 * @param textSizePx 字号（px），圆形直径等于字号，占位宽度为 1.5 * 字号
 * @param onDarkBackground 为 true 时显示白圆黑字，否则为黑圆白字
 */
class CircleNumberSpan(
    private val number: String,
    private val textSizePx: Float,
    private val onDarkBackground: Boolean
) : ReplacementSpan() {

    /**
     * This is the reserved width, not the drawn size. The circle's diameter is textSizePx, so with
     * textSizePx 40 the span takes 60 px and leaves 20 px clear after the circle.
     */
    private val circleDiameter: Float get() = textSizePx * 1.5f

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
        val circleColor = if (onDarkBackground) Color.WHITE else Color.BLACK
        val textColor = if (onDarkBackground) Color.BLACK else Color.WHITE
        val metrics = paint.fontMetrics
        // Ascent is negative, so this gives the middle of the host glyph box. For example,
        // baseline 100 with ascent -30 and descent 8 gives 89.
        val centerY = y + (metrics.ascent + metrics.descent) / 2f
        val radius = textSizePx / 2f
        val centerX = x + radius

        val circlePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            style = Paint.Style.FILL
            color = circleColor
        }
        canvas.drawCircle(centerX, centerY, radius, circlePaint)

        val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = textColor
            // Labels longer than one character shrink from 0.5 to 0.42 of textSizePx.
            textSize = this@CircleNumberSpan.textSizePx * (if (number.length > 1) 0.42f else 0.5f)
            textAlign = Paint.Align.CENTER
            typeface = Typeface.DEFAULT_BOLD
        }
        val tm = textPaint.fontMetrics
        // Moves the baseline so the label's own ascent–descent box is centred on centerY.
        val numCenterY = centerY - (tm.ascent + tm.descent) / 2f
        canvas.drawText(number, centerX, numCenterY, textPaint)
    }

    /**
     * fm is left untouched, so the line height is unchanged.
     */
    override fun getSize(
        paint: Paint,
        text: CharSequence,
        start: Int,
        end: Int,
        fm: Paint.FontMetricsInt?
    ): Int = circleDiameter.roundToInt()
}
