/*
 * Chooses a light or dark text palette for an excerpt drawn over a background image by measuring
 * the image's brightness where it shows at the bottom of the view. fromBitmap maps a sampling grid
 * through a center-crop, averages the BT.601 luma of the visible pixels, and compares it with a
 * threshold that depends on night mode. A bright background yields the dark palette; a dim one, or
 * any unusable input, yields the light palette.
 */
package com.daltetec.com.xichuangzhu.excerpt;

import android.graphics.Bitmap;
import android.graphics.Color;

import androidx.annotation.Nullable;

public final class ExcerptTonePalette {
    /**
     * True for the palette chosen over bright backgrounds, which has a dark red primary and accent
     * with black shadow and overlay.
     */
    public final boolean dark;

    public final int accentColor;

    public final int primaryColor;

    public final int shadowColor;

    public final int overlayColor;

    private ExcerptTonePalette(boolean dark, int primaryColor, int shadowColor, int overlayColor, int accentColor) {
        this.dark = dark;
        this.primaryColor = primaryColor;
        this.shadowColor = shadowColor;
        this.overlayColor = overlayColor;
        this.accentColor = accentColor;
    }

    public static ExcerptTonePalette getLightPalette() {
        return createPalette(false);
    }

    private static ExcerptTonePalette createPalette(boolean dark) {
        if (dark) {
            return new ExcerptTonePalette(true, 0xFF921C12, 0x99000000, 0xDE000000, 0xFF921C12);
        }
        return new ExcerptTonePalette(false, Color.WHITE, 0xCCFFFFFF, Color.WHITE, 0xFFFF8A80);
    }

    /**
     * A null nightMode compares the luma with 0.5, true compares with 0.42 and false with 0.58, so
     * at night a darker image already switches to dark text; for example, an average of 0.45 gives
     * the dark palette at night and the light one by day.
     */
    public static ExcerptTonePalette fromBitmap(
            Bitmap bitmap,
            int viewWidth,
            int viewHeight,
            int bottomSampleHeight,
            @Nullable Boolean nightMode) {
        if (bitmap == null || bitmap.isRecycled() || viewWidth <= 0 || viewHeight <= 0 || bottomSampleHeight <= 0) {
            return getLightPalette();
        }
        float avgLuma = averageBrightness(bitmap, viewWidth, viewHeight, bottomSampleHeight);
        boolean darkBg = nightMode == null
                ? avgLuma >= 0.5f
                : nightMode
                        ? avgLuma >= LIGHT_LUMA_THRESHOLD_NIGHT
                        : avgLuma >= LIGHT_LUMA_THRESHOLD_DAY;
        return createPalette(darkBg);
    }

    /**
     * Samples a grid of about 32 columns by 6 rows over the bottom sampleHeight rows of the view,
     * mapped onto the bitmap. Points outside the bitmap, or with alpha below 16, are skipped.
     */
    private static float averageBrightness(Bitmap bitmap, int viewWidth, int viewHeight, int bottomSampleHeight) {
        float bitmapWidth = bitmap.getWidth();
        float bitmapHeight = bitmap.getHeight();
        // Center-crop mapping from view coordinates to bitmap coordinates
        float scale = Math.max(viewWidth / bitmapWidth, viewHeight / bitmapHeight);
        // Example: a 540x540 bitmap in a 1080x1920 view gives scale max(2, 3.56) = 3.56 and
        // offsetX = (1080 - 1920) / 2 = -420, so view x 0 reads bitmap x round(420 / 3.56) = 118.
        float offsetX = (viewWidth - bitmapWidth * scale) * 0.5f;
        float offsetY = (viewHeight - bitmapHeight * scale) * 0.5f;
        int sampleHeight = Math.min(bottomSampleHeight, viewHeight);
        // A width of 1080 gives step 33 and columns 0, 33, ... 1056; max(1, …) keeps views
        // narrower than 32 pixels from getting a zero step, which would never advance the loop.
        int stepX = Math.max(1, viewWidth / 32);
        int stepY = Math.max(1, sampleHeight / 6);
        long luminanceSum = 0L;
        int validCount = 0;
        for (int y = viewHeight - sampleHeight; y < viewHeight; y += stepY) {
            for (int x = 0; x < viewWidth; x += stepX) {
                int bitmapX = Math.round((x - offsetX) / scale);
                int bitmapY = Math.round((y - offsetY) / scale);
                if (bitmapX < 0 || bitmapY < 0 || bitmapX >= bitmap.getWidth() || bitmapY >= bitmap.getHeight()) {
                    continue;
                }
                int color = bitmap.getPixel(bitmapX, bitmapY);
                if (Color.alpha(color) < 16) {
                    continue;
                }
                int r = Color.red(color);
                int g = Color.green(color);
                int b = Color.blue(color);
                // Luma weights scaled by 1000
                luminanceSum += (r * 299L + g * 587L + b * 114L);
                validCount++;
            }
        }
        if (validCount == 0) {
            // With no usable sample, 0.35 is below all three thresholds, so the light palette is
            // used.
            return 0.35f;
        }
        // A pure white pixel adds 255 * 1000 = 255000, so dividing the mean by that value gives
        // 0..1.
        return (float) luminanceSum / validCount / 255000f;
    }

    private static final float LIGHT_LUMA_THRESHOLD_DAY = 0.58f;
    private static final float LIGHT_LUMA_THRESHOLD_NIGHT = 0.42f;
}
