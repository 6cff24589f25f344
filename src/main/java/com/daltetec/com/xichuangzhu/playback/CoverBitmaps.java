/*
 * Renders a placeholder cover bitmap: a solid background with the title's first characters centred
 * on it. The square and sized helpers both pass no colour to createCover, so the background then
 * comes from the palette by the label's hash, and the same title always gets the same colour.
 */
package com.daltetec.com.xichuangzhu.playback;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextUtils;

import com.daltetec.com.xichuangzhu.utils.VoiceColorUtils;

public final class CoverBitmaps {
    /**
     * Background colours indexed by the label's hash modulo the array length.
     */
    private static final int[] palette = new int[]{-7640246, -9733542, -9806994, -8758710,
            -11572373, -7706006, -10851718, -8754358};

    private CoverBitmaps() {
    }

    public static Bitmap createSquare(String title, int size) {
        return createSized(title, size, size);
    }

    public static Bitmap createSized(String title, int width, int height) {
        return createCover(title, width, height, 0);
    }

    public static Bitmap createCover(String title, int width, int height, int originalColor) {
        // Each side is clamped to at least 80 pixels, so zero or negative sizes still give a
        // drawable bitmap.
        int safeWidth = Math.max(80, width);
        int safeHeight = Math.max(80, height);
        Bitmap bitmap = Bitmap.createBitmap(safeWidth, safeHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        String label = TextUtils.isEmpty(title) ? "收藏" : title.trim();
        // A non-zero colour has its alpha forced to fully opaque; zero means no colour was given
        // and falls back to the palette.
        int bg = originalColor != 0 ? originalColor | 0xFF000000 : palette[Math.abs(label.hashCode()) % palette.length];
        canvas.drawColor(bg);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(VoiceColorUtils.getMaskColor(bg));
        paint.setTypeface(Typeface.DEFAULT_BOLD);
        paint.setTextAlign(Paint.Align.CENTER);
        // Labels of four or more characters are drawn as two lines of two characters
        String top = label, bottom = "";
        // Characters past the fourth are dropped; labels of one to three characters stay on a
        // single line.
        if (label.length() >= 4) {
            top = label.substring(0, 2);
            bottom = label.substring(2, Math.min(4, label.length()));
        }
        // Text size follows the width only: at width 200 a single line is 48 px, and two lines are
        // 40 px each.
        paint.setTextSize(safeWidth * (bottom.isEmpty() ? 0.24f : 0.20f));
        Paint.FontMetrics fm = paint.getFontMetrics();
        float cx = safeWidth / 2f, cy = safeHeight / 2f;
        if (bottom.isEmpty()) {
            canvas.drawText(top, cx, cy - (fm.ascent + fm.descent) / 2f, paint);
        } else {
            float lineH = fm.descent - fm.ascent;
            float gap = paint.getTextSize() * 0.18f;
            // Centres the two-line block vertically; the block is two line heights plus a gap of
            // 18% of the text size (7.2 px at size 40).
            float startY = (safeHeight - lineH * 2f - gap) / 2f;
            canvas.drawText(top, cx, startY - fm.ascent, paint);
            canvas.drawText(bottom, cx, startY + lineH + gap - fm.ascent, paint);
        }
        return bitmap;
    }
}
