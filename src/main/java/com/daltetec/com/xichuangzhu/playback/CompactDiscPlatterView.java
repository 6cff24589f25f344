/*
 * Paints a static dark disc base centred in the view. onSizeChanged builds two radial shaders from
 * the current size. onDraw then layers, in order, the gradient body, 36 faint concentric grooves,
 * an off-centre highlight and three outline rings, so later rings sit on top of earlier fills. The
 * shaders are cached in fields, so onDraw creates no gradients and depends on a size change having
 * happened first.
 */
package com.daltetec.com.xichuangzhu.playback;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

/**
 * 紧凑版唱盘底座：以 View 中心为圆心，用几何圆圈绘制盘面、纹路、高光与描边。
 */
public class CompactDiscPlatterView extends View {

    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint groovePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint highlightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Both shaders are rebuilt only in onSizeChanged, because their centre and radius depend on
     * the view size; they stay null until the first layout.
     */
    private RadialGradient baseShader;
    private RadialGradient highlightShader;

    public CompactDiscPlatterView(Context context) {
        this(context, null);
    }

    public CompactDiscPlatterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        fillPaint.setStyle(Paint.Style.FILL);
        groovePaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStyle(Paint.Style.STROKE);
        highlightPaint.setStyle(Paint.Style.FILL);
        // Clears the will-not-draw flag so the framework calls onDraw for this view.
        setWillNotDraw(false);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        float cx = w / 2f;
        float cy = h / 2f;
        // r is half the shorter side, so the disc fits a non-square view; for example, 300x200
        // gives r = 100 centred at (150, 100).
        float r = Math.min(w, h) / 2f;

        int[] baseColors = new int[]{0xFF3A3836, 0xFF2C2A28, 0xFF22201E, 0xFF1A1816};
        float[] baseStops = new float[]{0f, 0.5f, 0.85f, 1f};
        baseShader = new RadialGradient(cx, cy, r, baseColors, baseStops, Shader.TileMode.CLAMP);

        int[] hiColors = new int[]{0x28FFFFFF, 0x00000000};
        // The highlight centre is shifted up and left by 0.26r and 0.32r with radius r, fading
        // from translucent white to fully transparent.
        highlightShader = new RadialGradient(
                cx - r * 0.26f, cy - r * 0.32f, r * 1f, hiColors, new float[]{0f, 1f}, Shader.TileMode.CLAMP);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float outerR = Math.min(getWidth(), getHeight()) / 2f;

        // 主体渐变
        fillPaint.setShader(baseShader);
        canvas.drawCircle(cx, cy, outerR, fillPaint);
        // Clears the shader so the shared fill paint does not carry the gradient into any later
        // fill.
        fillPaint.setShader(null);

        float labelR = outerR * 0.56f;
        float rimR = outerR * 0.975f;
        // Spaces 36 rings evenly from labelR to rimR, since t = i/35 makes ring 0 exactly labelR
        // and ring 35 exactly rimR; with outerR 100 they run from 56 to 97.5 about 1.19 apart.
        for (int i = 0; i < 36; i++) {
            float t = i / 35f;
            float rr = labelR + (rimR - labelR) * t;
            // Rings 0, 4, 8 and so on get the higher alpha, giving a brighter groove every fourth
            // ring.
            int alpha = (i % 4 == 0) ? 0x1C : 0x0E;
            groovePaint.setStrokeWidth(0.9f);
            groovePaint.setColor((alpha << 24) | 0xFFFFFF);
            canvas.drawCircle(cx, cy, rr, groovePaint);
        }

        // The null check covers a draw that happens before onSizeChanged has built the shader.
        if (highlightShader != null) {
            highlightPaint.setShader(highlightShader);
            canvas.drawCircle(cx, cy, outerR, highlightPaint);
            highlightPaint.setShader(null);
        }

        float labelBlack = outerR * 0.52f;
        ringPaint.setColor(0x33FFFFFF);
        // The width has a floor of 1.6 px and grows with the radius only once outerR exceeds about
        // 133 px (1.6 / 0.012).
        ringPaint.setStrokeWidth(Math.max(1.6f, outerR * 0.012f));
        canvas.drawCircle(cx, cy, labelBlack, ringPaint);

        ringPaint.setColor(0x40FFFFFF);
        ringPaint.setStrokeWidth(1.4f);
        // The rim rings are inset by 1.2 and 2.8 px so their strokes stay inside the view bounds.
        canvas.drawCircle(cx, cy, outerR - 1.2f, ringPaint);

        ringPaint.setColor(0x28000000);
        ringPaint.setStrokeWidth(1f);
        canvas.drawCircle(cx, cy, outerR - 2.8f, ringPaint);
    }
}
