/*
 * A ReplacementSpan that replaces its text range with a fixed 出处： label, the source text and an
 * optional note, each in its own color. getSize reports the natural width of label, source, a
 * two-space gap and note. draw spreads them across the larger of that width and the canvas width
 * left from x, putting the note at the right end and giving the source the width that remains.
 */
package com.daltetec.com.xichuangzhu.poetry.body;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ReplacementSpan;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * 绘制「出处：」标签、按剩余宽度省略的出处文字，以及右对齐的备注。
 */
final class SourceLabelSpan extends ReplacementSpan {
    private final String sourceText;
    private final String noteText;
    private final int labelColor;
    private final int noteColor;
    private final int sourceColor;

    SourceLabelSpan(String sourceText, String noteText, int labelColor, int noteColor, int sourceColor) {
        // Nulls become empty strings, so the measured strings never contain "null" and
        // TextUtils.ellipsize never receives a null source.
        this.sourceText = sourceText == null ? "" : sourceText;
        this.noteText = noteText == null ? "" : noteText;
        this.labelColor = labelColor;
        this.noteColor = noteColor;
        this.sourceColor = sourceColor;
    }

    @Override
    public int getSize(@NonNull Paint paint,
                       CharSequence text,
                       int start,
                       int end,
                       @Nullable Paint.FontMetricsInt fm) {
        // Copying the paint's own metrics gives the line the same height as plain text in this
        // paint. The characters between start and end are never measured.
        if (fm != null) {
            Paint.FontMetricsInt sane = paint.getFontMetricsInt();
            fm.ascent = sane.ascent;
            fm.descent = sane.descent;
            fm.top = sane.top;
            fm.bottom = sane.bottom;
        }
        return Math.round(paint.measureText("出处：" + sourceText + "  " + noteText));
    }

    @Override
    public void draw(@NonNull Canvas canvas,
                     CharSequence text,
                     int start,
                     int end,
                     float x,
                     int top,
                     int y,
                     int bottom,
                     @NonNull Paint paint) {
        // Example: a canvas 1000 wide, x 40, label 60, gap 20 and note 100 give a totalWidth of
        // 960 and a source slot of 780, with the note drawn from x 900.
        float totalWidth = Math.max(canvas.getWidth() - x, paint.measureText("出处：" + sourceText + "  " + noteText));
        float noteWidth = paint.measureText(noteText);
        float gapWidth = paint.measureText("  ");
        float labelWidth = paint.measureText("出处：");
        float sourceSlotWidth = Math.max(0, totalWidth - labelWidth - noteWidth - gapWidth);
        CharSequence ellipsizedSource = TextUtils.ellipsize(
                sourceText,
                new TextPaint(paint),
                sourceSlotWidth,
                TextUtils.TruncateAt.END
        );

        // The incoming color is restored at the end, so text drawn after this span with the same
        // paint keeps its color.
        int previousColor = paint.getColor();
        paint.setColor(labelColor);
        canvas.drawText("出处：", x, y, paint);

        paint.setColor(sourceColor);
        canvas.drawText(ellipsizedSource, 0, ellipsizedSource.length(), x + labelWidth, y, paint);

        if (!TextUtils.isEmpty(noteText)) {
            paint.setColor(noteColor);
            canvas.drawText(noteText, x + totalWidth - noteWidth, y, paint);
        }
        paint.setColor(previousColor);
    }
}
