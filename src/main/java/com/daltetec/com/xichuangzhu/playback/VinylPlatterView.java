/*
 * Draws a static record centred in the view and sized to its smaller side: a near-black filled
 * circle, 56 faint concentric grooves, an optional radial highlight and three outline rings. The
 * highlight gradient depends only on size, so onSizeChanged builds it and onDraw reuses it. The
 * ring paint is recoloured for each ring and set back to its constructor colour at the end of
 * onDraw.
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
 * 黑胶唱片底盘：实心黑底、刻槽环、高光与边缘环。
 */
public class VinylPlatterView extends View {

    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint groovePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint highlightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Built in onSizeChanged; onDraw skips the highlight while it is still null.
     */
    private RadialGradient highlightShader;

    public VinylPlatterView(Context context) {
        this(context, null);
    }

    public VinylPlatterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(0xFF0B0B0B);
        groovePaint.setStyle(Paint.Style.STROKE);
        groovePaint.setStrokeWidth(1f);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(2.2f);
        ringPaint.setColor(0x66C8B48A);
        highlightPaint.setStyle(Paint.Style.FILL);
        setWillNotDraw(false);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float centerX = getWidth() / 2f;
        float centerY = getHeight() / 2f;
        float outerRadius = Math.min(getWidth(), getHeight()) / 2f;

        canvas.drawCircle(centerX, centerY, outerRadius, fillPaint);

        float innerGrooveRadius = outerRadius * 0.48f;
        float outerGrooveRadius = outerRadius * 0.972f;
        int grooveCount = 56;
        // Grooves are spaced evenly from 0.48 to 0.972 of the radius, with the first and last on
        // those bounds.
        for (int index = 0; index < grooveCount; index++) {
            float ratio = index / (float) (grooveCount - 1);
            float radius = innerGrooveRadius + (outerGrooveRadius - innerGrooveRadius) * ratio;
            // Every fifth groove is brightest (alpha 0x30), other even ones are medium (0x1A) and
            // odd ones are faintest (0x0E); for example, index 10 gets 0x30, 4 gets 0x1A and 7
            // gets 0x0E, each over white RGB.
            int alpha = (index % 5 == 0) ? 0x30 : (index % 2 == 0 ? 0x1A : 0x0E);
            groovePaint.setColor((alpha << 24) | 0x00FFFFFF);
            canvas.drawCircle(centerX, centerY, radius, groovePaint);
        }

        if (highlightShader != null) {
            highlightPaint.setShader(highlightShader);
            canvas.drawCircle(centerX, centerY, outerRadius, highlightPaint);
        }

        ringPaint.setColor(0x55C8B48A);
        // The stroke scales with size but never drops below 2 px; an outer radius of 300 gives 4.2
        // px.
        ringPaint.setStrokeWidth(Math.max(2f, outerRadius * 0.014f));
        canvas.drawCircle(centerX, centerY, outerRadius * 0.455f, ringPaint);

        ringPaint.setColor(0x28FFFFFF);
        ringPaint.setStrokeWidth(1.2f);
        canvas.drawCircle(centerX, centerY, outerRadius * 0.438f, ringPaint);

        ringPaint.setColor(0x33FFFFFF);
        ringPaint.setStrokeWidth(1.6f);
        // The 1.4 px inset keeps this 1.6 px stroke inside the filled circle, so the edge ring is
        // not clipped.
        canvas.drawCircle(centerX, centerY, outerRadius - 1.4f, ringPaint);

        // Puts back the constructor colour, so the paint is in the same state at the start of
        // every draw.
        ringPaint.setColor(0x66C8B48A);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Uses the same centre and radius formulas as onDraw, so the gradient lines up with the
        // disc; its focus sits up and to the left, like the highlight in the other record views.
        float radius = Math.min(w, h) / 2f;
        highlightShader = new RadialGradient(
                w / 2f - radius * 0.22f,
                h / 2f - radius * 0.28f,
                radius * 1.15f,
                new int[]{0x33FFFFFF, 0x14000000, 0x00000000},
                new float[]{0f, 0.42f, 1f},
                Shader.TileMode.CLAMP
        );
    }
}
