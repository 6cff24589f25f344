/*
 * Draws a stack of ten rounded paper sheets that together suggest a card's thickness. All sheets
 * share one top edge. Sheet i is narrowed on both sides by i*stepX dp and raised at the bottom by
 * i*stepY dp, so each later, smaller sheet covers the earlier ones and their lower and side edges
 * show. Fill colour moves from the darker to the lighter tone through the stack, and each sheet
 * gets a shadow and then a thin outline. The getters give dp-based sizes to callers that lay out
 * around the deck, and setSquare switches off corner rounding.
 */
package com.daltetec.com.xichuangzhu.poetrycalendar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 绘制层叠的纸页，表现卡片厚度。
 */
public class PoetryCalendarBookDeck extends View {
    /**
     * Number of sheets drawn; deckColor divides by bookCount - 1, so the gradient parameter is
     * only finite while this stays above 1.
     */
    private static final int bookCount = 10;
    /**
     * These four sizes are in dp and are multiplied by the display density before drawing.
     */
    private static final float topInset = 6f;
    private static final float stepY = 1.35f;
    private static final float stepX = 0.38f;
    private static final float cornerRadius = 18f;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();

    private boolean square;

    public PoetryCalendarBookDeck(Context context) {
        this(context, null);
    }

    public PoetryCalendarBookDeck(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Shadow layers on shapes other than text need software rendering on older
        // hardware-accelerated pipelines, so the view draws into a software layer.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
    }

    private float getDensity() {
        return getResources().getDisplayMetrics().density;
    }

    /**
     * Linearly interpolates the 8-bit channel picked by shift; for example 0xF0 toward 0xF8 at t =
     * 0.5 gives 240 + 8 * 0.5 = 244.
     */
    private static int blendChannel(int a, int b, float t, int shift) {
        int ca = (a >> shift) & 0xff;
        int cb = (b >> shift) & 0xff;
        return Math.round(ca + (cb - ca) * t);
    }

    /**
     * Index 0 yields the dark tone exactly and index bookCount - 1 the light one, with opaque
     * alpha forced on.
     */
    private static int deckColor(int index) {
        float t = index / (float) (bookCount - 1);
        int dark = 0xFFF0EBE4;
        int light = 0xFFF8F3E9;
        return 0xFF000000
                | (blendChannel(dark, light, t, 16) << 16)
                | (blendChannel(dark, light, t, 8) << 8)
                | blendChannel(dark, light, t, 0);
    }

    public int getDeckWidth() {
        return Math.round(13.5f * getDensity());
    }

    public int getDeckSpacing() {
        return Math.round(3.42f * getDensity());
    }

    public int getDeckInset() {
        return Math.round(topInset * getDensity());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float density = getDensity();
        float topInsetPx = topInset * density;
        float stepYPx = stepY * density;
        float stepXPx = stepX * density;
        float radius = square ? 0f : cornerRadius * density;

        float h = getHeight();
        float w = getWidth();
        // Nothing is drawn until the view has width and enough height to reach below the top
        // inset.
        if (w <= 0 || h <= topInsetPx) {
            return;
        }

        float shadowRadius = 0.7f * density;
        for (int i = 0; i < bookCount; i++) {
            float inset = i * stepXPx;
            // At density 2, sheet 9 is inset 9 * 0.76 = 6.84 px on each side and its bottom sits 9
            // * 2.7 = 24.3 px above the view's bottom.
            bounds.set(inset, topInsetPx, w - inset, h - i * stepYPx);

            paint.setStyle(Paint.Style.FILL);
            // The first, full-size sheet gets a larger and lower shadow so the whole stack lifts
            // off the background.
            if (i == 0) {
                paint.setShadowLayer(3f * density, 0f, 1.2f * density, 0x28000000);
            } else {
                paint.setShadowLayer(shadowRadius, 0f, 0.45f * density, 0x2A000000);
            }
            paint.setColor(deckColor(i));
            canvas.drawRoundRect(bounds, radius, radius, paint);
            // Cleared so the outline stroke that follows has no shadow of its own.
            paint.clearShadowLayer();

            paint.setStyle(Paint.Style.STROKE);
            // Kept at least one pixel wide so the outline stays visible on low-density screens.
            paint.setStrokeWidth(Math.max(1f, 0.45f * density));
            paint.setColor(0x1C000000);
            canvas.drawRoundRect(bounds, radius, radius, paint);
        }
    }

    public void setSquare(boolean square) {
        // Skips the redraw when the value has not changed.
        if (this.square == square) {
            return;
        }
        this.square = square;
        invalidate();
    }
}
