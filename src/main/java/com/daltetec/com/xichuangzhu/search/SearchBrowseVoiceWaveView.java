/*
 * Draws four layered sine waves around the vertical middle of the view. A self-reposting Runnable
 * animates them by advancing the phase and redrawing about every 16 ms while running is true.
 * start resets the volume to 28% and schedules that loop, and stop clears the flag and any queued
 * tick. Detaching from the window calls stop, so the loop cannot outlive the view. setVolume
 * changes the wave amplitude used by the next draw.
 */
package com.daltetec.com.xichuangzhu.search;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.daltetec.com.xichuangzhu.R;

public class SearchBrowseVoiceWaveView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path[] paths = new Path[]{new Path(), new Path(), new Path(), new Path()};
    private float phase;
    private float volume = 0.28f;
    private boolean running;

    /**
     * The tick reschedules itself only while running is true, so clearing the flag ends the loop
     * even if one callback is already queued.
     */
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (!running) {
                return;
            }
            phase += 0.20f;
            invalidate();
            postDelayed(this, 16);
        }
    };

    public SearchBrowseVoiceWaveView(Context context) {
        this(context, null);
    }

    public SearchBrowseVoiceWaveView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SearchBrowseVoiceWaveView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setColor(getResources().getColor(R.color.red));
    }

    @Override
    protected void onDetachedFromWindow() {
        stop();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        if (width <= 0 || height <= 0) {
            return;
        }
        float midY = height / 2f;
        // Example: height 100 with the default volume 0.28 gives an amplitude of 11.2 px.
        float amplitude = height * 0.4f * volume;
        for (int i = 0; i < paths.length; i++) {
            Path path = paths[i];
            path.reset();
            // The front path uses alpha 230. The others use 110 - 22i, giving 88, 66 and 44, so
            // the floor of 40 is never reached with four paths.
            paint.setAlpha(i == 0 ? 230 : Math.max(40, 110 - i * 22));
            paint.setStrokeWidth(i == 0 ? 2.6f : 1.3f);
            // Each back path is smaller (scales 1, 0.86, 0.72, 0.58) and shifted by 0.85 rad, so
            // the four curves stay apart.
            float scale = 1f - i * 0.14f;
            float localPhase = phase + i * 0.85f;
            // Samples are taken every 5 px. When the width is not a multiple of 5, the last point
            // falls short of the right edge.
            for (int x = 0; x <= width; x += 5) {
                float progress = x / (float) width;
                // The half-sine envelope is zero at both ends, so every wave pinches to midY at
                // the left and right edges. The 3.2π factor fits 1.6 cycles across the width.
                float envelope = (float) Math.sin(progress * Math.PI);
                float y = midY + (float) (Math.sin(progress * Math.PI * 3.2f + localPhase) * amplitude * scale * envelope);
                if (x == 0) {
                    path.moveTo(x, y);
                } else {
                    path.lineTo(x, y);
                }
            }
            canvas.drawPath(path, paint);
        }
    }

    public void setVolume(int volumePercent) {
        // Clamps to the range 0.16 to 1. For example, 10 gives 0.16 and 150 gives 1. The view is
        // not invalidated here, so the change shows on the next tick or draw.
        volume = Math.max(0.16f, Math.min(1f, volumePercent / 100f));
    }

    public void start() {
        running = true;
        setVolume(28);
        // Removing the tick before posting it stops repeated start calls from queuing parallel
        // loops, which would advance the phase faster.
        removeCallbacks(tick);
        post(tick);
    }

    public void stop() {
        running = false;
        removeCallbacks(tick);
        invalidate();
    }
}
