package com.fenrerex.reader.page;

import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * Measures and draws one line of page text with the line's paint.
 */
final class TextDrawUtils {

    private TextDrawUtils() {
    }

    static float measureText(String text, Paint paint) {
        return text == null || text.isEmpty() ? 0f : paint.measureText(text);
    }

    static void drawText(Canvas canvas, String text, float x, float y, Paint paint) {
        if (text != null && !text.isEmpty()) {
            canvas.drawText(text, x, y, paint);
        }
    }
}
