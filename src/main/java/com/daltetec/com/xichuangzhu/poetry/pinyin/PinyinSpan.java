/*
 * Draws one character with its pinyin above it as a single replacement span. getSize widens the
 * slot to the wider of the character and the pinyin, plus padding, and raises the line's ascent by
 * the pinyin line height so the reading has room. draw then centers both texts within that same
 * width.
 */
package com.daltetec.com.xichuangzhu.poetry.pinyin;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;
import android.text.style.ReplacementSpan;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

final class PinyinSpan extends ReplacementSpan {
    /**
     * Pinyin is drawn at 0.44 of the base text size at level 0, growing linearly to 0.44 × 1.55 =
     * 0.682 at level 12 and above.
     */
    private static final float BASE_SCALE = 0.44f;
    private static final float SCALE_STEP = 0.55f;
    private static final float PADDING_RATIO = 0.15f;

    private final String pinyin;
    private final int color;
    private final int horizontalPadding;
    private final int sizeLevel;

    PinyinSpan(String pinyin, int color) {
        this(pinyin, color, 0, 0);
    }

    PinyinSpan(String pinyin, int color, int horizontalPadding, int sizeLevel) {
        this.pinyin = pinyin;
        this.color = color;
        this.horizontalPadding = horizontalPadding;
        // Negative levels are clamped to 0, which uses the base scale.
        this.sizeLevel = Math.max(0, sizeLevel);
    }

    @Override
    public void draw(@NonNull Canvas canvas, CharSequence text,
                     int start, int end, float x, int top, int y, int bottom,
                     @NonNull Paint paint) {
        float characterWidth = paint.measureText(text, start, end);
        TextPaint pinyinPaint = createPinyinPaint(paint);
        float pinyinWidth = pinyin == null ? 0f : pinyinPaint.measureText(pinyin);
        float width = Math.max(characterWidth, pinyinWidth) + horizontalPadding;
        if (pinyin != null) {
            // Places the pinyin baseline above the character's ascent by the pinyin descent plus
            // 15% of the pinyin size, inside the space getSize reserved.
            float pinyinBaseline = y + paint.ascent() - pinyinPaint.descent()
                    - pinyinPaint.getTextSize() * 0.15f;
            canvas.drawText(
                    pinyin,
                    x + (width - pinyinWidth) / 2f,
                    pinyinBaseline,
                    pinyinPaint
            );
        }
        canvas.drawText(
                text, start, end,
                x + (width - characterWidth) / 2f,
                y,
                paint
        );
    }

    @Override
    public int getSize(@NonNull Paint paint, CharSequence text, int start, int end,
                       @Nullable Paint.FontMetricsInt fm) {
        float characterWidth = paint.measureText(text, start, end);
        TextPaint pinyinPaint = createPinyinPaint(paint);
        float pinyinWidth = pinyin == null ? 0f : pinyinPaint.measureText(pinyin);
        int width = (int) Math.ceil(Math.max(characterWidth, pinyinWidth)) + horizontalPadding;
        if (fm != null) {
            Paint.FontMetricsInt characterMetrics = paint.getFontMetricsInt();
            int fontLineHeight = measureLineHeight(pinyinPaint);
            // Ascent and top grow by the pinyin line height while descent and bottom keep the
            // character's values, so extra space is added only above the text.
            fm.ascent = characterMetrics.ascent - fontLineHeight;
            fm.top = characterMetrics.top - fontLineHeight;
            fm.descent = characterMetrics.descent;
            fm.bottom = characterMetrics.bottom;
        }
        // At least 1 px, so a zero-width character still gets a slot.
        return Math.max(width, 1);
    }

    private static int measureLineHeight(TextPaint paint) {
        Paint.FontMetricsInt metrics = paint.getFontMetricsInt();
        return metrics.descent - metrics.ascent
                + Math.round(paint.getTextSize() * PADDING_RATIO);
    }

    private TextPaint createPinyinPaint(Paint basePaint) {
        TextPaint paint = new TextPaint(basePaint);
        paint.setTextSize(basePaint.getTextSize() * getPinyinScale());
        paint.setColor(color);
        paint.setFakeBoldText(false);
        return paint;
    }

    private float getPinyinScale() {
        if (sizeLevel <= 0) {
            return BASE_SCALE;
        }
        // Example: level 6 gives a stepRatio of 0.5 and a scale of 0.44 × 1.275 = 0.561.
        float stepRatio = Math.min(1f, sizeLevel / 12f);
        return BASE_SCALE * (1f + SCALE_STEP * stepRatio);
    }
}
