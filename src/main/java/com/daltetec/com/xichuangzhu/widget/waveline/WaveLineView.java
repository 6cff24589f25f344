/*
 * Runs on a Runnable that reposts itself each animation frame while running is true and paused is
 * false. Each frame advances phase and eases amplitude toward the target set by setVolume, and
 * onDraw plots three enveloped sine curves from those two values. stopAnim clears running and
 * resets the amplitude. onPause and onResume only toggle paused, and the four pause/resume aliases
 * call them.
 */
package com.daltetec.com.xichuangzhu.widget.waveline;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * Voice wave shown while recording or listening: three sine lines that move while the animation
 * runs and whose height follows the volume (0..100) given by setVolume. startAnim/stopAnim start
 * and end it; pausing (when the screen pauses) keeps the state and stops drawing until resumed.
 */
public class WaveLineView extends View {
    /**
     * Per line, from front to back: its opacity and its share of the full wave height.
     */
    private static final int[] ALPHAS = {255, 120, 60};
    private static final float[] SCALES = {1f, 0.7f, 0.4f};

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private boolean running;
    private boolean paused;
    private float phase;
    private float amplitude = 0.1f;
    private float targetAmplitude = 0.1f;

    private final Runnable frame = new Runnable() {
        @Override
        public void run() {
            if (running && !paused) {
                phase += 0.15f;
                // Moves a fifth of the remaining gap each frame: going from 0.1 toward 1.0, the
                // next frames give 0.28, then 0.424.
                amplitude += (targetAmplitude - amplitude) * 0.2f;
                invalidate();
                postOnAnimation(this);
            }
        }
    };

    public WaveLineView(Context context) {
        this(context, null);
    }

    public WaveLineView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WaveLineView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
        paint.setColor(0xFF2196F3);
    }

    public void startAnim() {
        running = true;
        paused = false;
        // Removing first keeps repeated startAnim calls from queueing two frame loops, which would
        // double the speed.
        removeCallbacks(frame);
        postOnAnimation(frame);
    }

    public void stopAnim() {
        running = false;
        removeCallbacks(frame);
        amplitude = targetAmplitude = 0.1f;
        invalidate();
    }

    /** Volume 0..100; louder input draws higher waves. */
    public void setVolume(int volume) {
        // Volume 50 gives 0.5. Anything below 10, negative values included, gives the 0.1 floor,
        // and anything over 100 gives 1.
        targetAmplitude = Math.max(0.1f, Math.min(100, volume) / 100f);
    }

    public boolean isIdle() {
        return !running;
    }

    public void onPause() {
        paused = true;
        removeCallbacks(frame);
    }

    public void onResume() {
        paused = false;
        // Only restarts frames if the animation was running; a resume after stopAnim draws nothing
        // new.
        if (running) {
            removeCallbacks(frame);
            postOnAnimation(frame);
        }
    }

    public void pause() {
        onPause();
    }

    public void resume() {
        onResume();
    }

    public void pauseDraw() {
        onPause();
    }

    public void resumeDraw() {
        onResume();
    }

    public void release() {
        stopAnim();
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(frame);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        float mid = getHeight() / 2f;
        // The paint colour with its alpha removed, so each line can be given its own alpha.
        int baseColor = paint.getColor() & 0x00FFFFFF;
        for (int line = 0; line < SCALES.length; line++) {
            path.reset();
            float height = mid * 0.9f * amplitude * SCALES[line];
            for (int x = 0; x <= w; x += 4) {
                float t = (float) x / Math.max(1, w);
                // The envelope keeps both ends of each line at the middle.
                float envelope = (float) Math.sin(Math.PI * t);
                // t * 4π gives two full waves across the width; adding the line index shifts each
                // line's phase.
                float y = mid + height * envelope * (float) Math.sin(t * 4 * Math.PI + phase + line);
                if (x == 0) path.moveTo(x, y); else path.lineTo(x, y);
            }
            paint.setColor((ALPHAS[line] << 24) | baseColor);
            canvas.drawPath(path, paint);
        }
        // Restores the opaque colour so the next frame starts from the same base.
        paint.setColor(0xFF000000 | baseColor);
    }
}
