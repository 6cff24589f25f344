/*
 * Draws four layered sine-based waveform lines whose amplitude follows a volume level. The
 * animation runs on a 16 ms tick only while the view is attached. setLevel sets a target, each
 * tick eases volume toward it and advances elapsed, and onDraw rebuilds every path from volume and
 * elapsed.
 */
package com.daltetec.com.xichuangzhu.search;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.daltetec.com.xichuangzhu.R;

/**
 * 根据音量驱动的动态波形。
 */
public class VoiceLevelBarsView extends View {
    private static final int SAMPLING_SIZE = 64;
    /**
     * Per-line amplitude factors; the negative entry draws a small mirrored line. Index 0 is the
     * thick, mostly opaque line.
     */
    private static final float[] PATH_FUNCS = {0.6f, 0.35f, 0.1f, -0.1f};

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path[] paths = new Path[]{new Path(), new Path(), new Path(), new Path()};

    /**
     * Current and target amplitude on a 12–100 scale; volume moves toward targetVolume by up to
     * 1.5 per tick.
     */
    private float volume = 18f;
    private float targetVolume = 18f;
    private float elapsed;
    private float thickWidth;
    private float fineWidth;

    private boolean running;
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (!running) {
                return;
            }
            // elapsed grows by a fixed 16 per tick regardless of real frame timing, so wave speed
            // depends on how often the tick actually runs.
            elapsed += 16f;
            softenVolume();
            invalidate();
            // The tick reposts itself until running is cleared on detach.
            postDelayed(this, 16);
        }
    };

    public VoiceLevelBarsView(@NonNull Context context) {
        this(context, null);
    }

    public VoiceLevelBarsView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setColor(ContextCompat.getColor(context, R.color.red));
        final float d = getResources().getDisplayMetrics().density;
        // Stroke widths are given in dp: 2 dp for the main line and 1 dp for the others.
        thickWidth = 2f * d;
        fineWidth = 1f * d;
        setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_NO);
    }

    /** @param level 音量 0~1，映射为 12~100 的目标幅度 */
    public void setLevel(float level) {
        // Level 0.5 gives 50, level 0 is raised to 12, and 1.3 is capped at 100.
        float v = 100f * level;
        targetVolume = Math.max(12f, Math.min(100f, v));
    }

    private void softenVolume() {
        // Volume moves at most 1.5 per tick and snaps to the target once within 1.5; going from 18
        // to 50 takes 22 ticks, the last being the snap from 49.5.
        if (volume < targetVolume - 1.5f) {
            volume += 1.5f;
        } else if (volume > targetVolume + 1.5f) {
            volume -= 1.5f;
        } else {
            volume = targetVolume;
        }
    }

    private double wave(float x, float phase) {
        final double pi = Math.PI;
        // A sine wave damped by 4/(x^4+4), giving full amplitude at x = 0 and 0.2 at x = ±2, so
        // the lines taper toward both edges.
        return Math.sin(pi * x - pi * phase) * (4.0 / (Math.pow(x, 4) + 4.0));
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        running = true;
        // Removing any pending tick first keeps a reattach from queuing two ticks.
        removeCallbacks(tick);
        post(tick);
    }

    @Override
    protected void onDetachedFromWindow() {
        running = false;
        removeCallbacks(tick);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(@NonNull Canvas canvas) {
        final int w = getWidth();
        final int h = getHeight();
        if (w <= 0 || h <= 0) {
            return;
        }
        final float centerY = h / 2f;
        final float maxAmp = h / 3f;
        // The phase cycles from 0 to 2 every 1000 units of elapsed, which shifts the sine by one
        // full period.
        final float phase = (elapsed / 500f) % 2;

        for (Path p : paths) {
            p.rewind();
            p.moveTo(0f, centerY);
        }
        final float dx = w / (float) SAMPLING_SIZE;
        // The loop samples SAMPLING_SIZE + 1 points, so the final point lands exactly on x = w.
        for (int i = 0; i <= SAMPLING_SIZE; i++) {
            final float x = i * dx;
            // Maps x from 0..w onto -2..2, the range over which wave is evaluated.
            final float nx = (x / (float) w) * 4f - 2f;
            final float env = (float) (maxAmp * wave(nx, phase));
            for (int n = 0; n < paths.length; n++) {
                final float fx = PATH_FUNCS[n];
                final float y = centerY + env * fx * volume * 0.01f;
                paths[n].lineTo(x, y);
            }
        }
        for (int i = 0; i < paths.length; i++) {
            paint.setStrokeWidth(i == 0 ? thickWidth : fineWidth);
            paint.setAlpha(i == 0 ? 230 : 100);
            canvas.drawPath(paths[i], paint);
        }
    }
}
