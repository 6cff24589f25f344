/*
 * Draws a brand label, read from a string resource, as white text inside a translucent dark
 * rounded box with a faint outline. measureWatermark sizes everything from the short side of a
 * reference size, and drawWatermark paints the measured box at a given offset. addWatermark draws
 * it onto a mutable copy of a photo with a margin. createWatermarkBitmap draws it alone on a
 * transparent bitmap of exactly the box size, for video overlays.
 */
package com.daltetec.com.xichuangzhu.aigc;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Build;
import android.text.TextPaint;
import android.text.TextUtils;

/**
 * 水印渲染工具：字号约为短边 5%，按文字宽度自适应。
 */
public final class WatermarkRenderer {
    /**
     * Target line height as a fraction of the short side: a 1080 px short side aims for 54 px.
     */
    private static final float TEXT_SIZE_RATIO = 0.05f;
    /**
     * Black at alpha 0x66, which is 102 of 255 or about 40% opaque.
     */
    private static final int BACKGROUND_COLOR = 0x66000000;

    private WatermarkRenderer() {
    }

    /**
     * Result of measureWatermark consumed by drawWatermark; all sizes are in pixels.
     */
    private static final class WatermarkTextLayout {
        String text;
        TextPaint paint;
        Paint.FontMetrics fontMetrics;
        float paddingX;
        float paddingY;
        float cornerRadius;
        /**
         * Holds the full box width, text plus both horizontal paddings.
         */
        float textWidth;
        float boxHeight;
    }

    /**
     * Returns source itself whenever it cannot draw: null or empty input, an empty brand string,
     * or a failed copy. Otherwise it returns a new bitmap and leaves source unchanged.
     */
    public static Bitmap addWatermark(Context context, Bitmap source) {
        if (context == null || source == null || source.getWidth() <= 0 || source.getHeight() <= 0) {
            return source;
        }
        String brand = context.getString(2131951736);
        WatermarkTextLayout layout = measureWatermark(brand, source.getWidth(), source.getHeight());
        if (layout == null) {
            return source;
        }
        Bitmap.Config config = source.getConfig();
        // A null config or a HARDWARE bitmap is copied as ARGB_8888, since a Canvas must draw into
        // a mutable software bitmap.
        if (config == null || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && config == Bitmap.Config.HARDWARE)) {
            config = Bitmap.Config.ARGB_8888;
        }
        Bitmap result = source.copy(config, true);
        if (result == null) {
            return source;
        }
        Canvas canvas = new Canvas(result);
        // Margin is 1.6% of the short side, at least 10 px: a 1080 px side gives 17.28, and any
        // side under 625 px gets 10.
        float margin = Math.max(10f, Math.min(result.getWidth(), result.getHeight()) * 0.016f);
        drawWatermark(canvas, layout, margin, margin);
        return result;
    }

    /**
     * 生成仅含水印的透明位图，用于视频叠加（尺寸由视频短边决定）。
     */
    public static Bitmap createWatermarkBitmap(Context context, int referenceWidth, int referenceHeight) {
        if (context == null) {
            return null;
        }
        String brand = context.getString(2131951736);
        WatermarkTextLayout layout = measureWatermark(brand, referenceWidth, referenceHeight);
        if (layout == null) {
            return null;
        }
        // The bitmap is exactly the box size, so the only transparent pixels are those outside the
        // rounded corners.
        Bitmap output = Bitmap.createBitmap(
                Math.round(layout.textWidth),
                Math.round(layout.boxHeight),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        drawWatermark(canvas, layout, 0f, 0f);
        return output;
    }

    /**
     * Paints the fill, then a translucent white outline on the same rectangle, then the text inset
     * by the paddings.
     */
    private static void drawWatermark(Canvas canvas, WatermarkTextLayout layout, float left, float top) {
        float right = left + layout.textWidth;
        float bottom = top + layout.boxHeight;

        RectF bgRect = new RectF(left, top, right, bottom);
        Paint bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        bgPaint.setColor(BACKGROUND_COLOR);
        canvas.drawRoundRect(bgRect, layout.cornerRadius, layout.cornerRadius, bgPaint);

        Paint edgePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        edgePaint.setStyle(Paint.Style.STROKE);
        edgePaint.setColor(0x55FFFFFF);
        // Outline width is 3.5% of box height, at least 1 px.
        edgePaint.setStrokeWidth(Math.max(1f, layout.boxHeight * 0.035f));
        canvas.drawRoundRect(bgRect, layout.cornerRadius, layout.cornerRadius, edgePaint);

        // Ascent is negative, so subtracting it moves the baseline down until the tallest glyphs
        // start paddingY below the box top.
        float textY = bgRect.top + layout.paddingY - layout.fontMetrics.ascent;
        canvas.drawText(layout.text, bgRect.left + layout.paddingX, textY, layout.paint);
    }

    /**
     * Returns null for an empty brand or a non-positive size, which both callers treat as no
     * watermark.
     */
    private static WatermarkTextLayout measureWatermark(String brand, int width, int height) {
        if (TextUtils.isEmpty(brand) || width <= 0 || height <= 0) {
            return null;
        }
        int shortSide = Math.max(1, Math.min(width, height));
        float targetInk = shortSide * TEXT_SIZE_RATIO;

        TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(Color.WHITE);
        textPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.NORMAL));

        textPaint.setTextSize(targetInk);
        Paint.FontMetrics metrics = textPaint.getFontMetrics();
        float textHeight = metrics.descent - metrics.ascent;
        // Font line height differs from text size, so the size is rescaled once, assuming height
        // grows linearly with size. For example, target 54 with a measured height of 63 gives 54 ×
        // 54 / 63 ≈ 46.3, bringing the line height to about 54.
        if (textHeight > 0 && Math.abs(textHeight - targetInk) > 0.5f) {
            float adjustedSize = targetInk * targetInk / textHeight;
            textPaint.setTextSize(adjustedSize);
            metrics = textPaint.getFontMetrics();
            textHeight = metrics.descent - metrics.ascent;
        }

        // Paddings scale with the final text size: 48% on each side horizontally and 22% above and
        // below.
        float paddingX = textPaint.getTextSize() * 0.48f;
        float paddingY = textPaint.getTextSize() * 0.22f;
        float textWidth = textPaint.measureText(brand);
        float boxWidth = textWidth + paddingX * 2;
        float boxHeight = textHeight + paddingY * 2;

        WatermarkTextLayout layout = new WatermarkTextLayout();
        layout.text = brand;
        layout.paint = textPaint;
        layout.fontMetrics = metrics;
        layout.paddingX = paddingX;
        layout.paddingY = paddingY;
        layout.textWidth = boxWidth;
        layout.boxHeight = boxHeight;
        // Half the box height gives fully rounded ends, with a 2 px minimum.
        layout.cornerRadius = Math.max(2f, boxHeight * 0.5f);
        return layout;
    }
}
