/*
 * Draws an animated playing indicator as vertical bars standing on the bottom padding edge.
 * onLayout resets four bars to fixed fractions of the content height and computes a gap so the
 * bars span the content width; onDraw paints them left to right. A background WaveRunnable
 * rewrites each bar's height from the absolute sine of its index plus a phase every frameDelay
 * milliseconds. While running is set, it posts a message to the handler, which invalidates the
 * view. startWave creates the thread and sets running, resetBars clears running and restores the
 * fixed heights, detaching interrupts the thread, and layout, reset and the loop synchronize on
 * the bars list.
 */
package com.daltetec.com.xichuangzhu.mlaya;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.daltetec.com.xichuangzhu.AppStyleables;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class VoisePlayingIcon extends View {

    private int barColor;
    private int barCount;
    private int frameDelay;
    private float barWidth;
    private float spacing;
    private Paint paint;
    /**
     * The y coordinate shared by every bar bottom; it is 0 until the first layout.
     */
    private float baseline;
    private List<Bar> bars;
    private float x;
    /**
     * The no-arg Handler binds to the looper of the thread that constructs the view, so invalidate
     * runs there and not on the animation thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            invalidate();
        }
    };
    private boolean running = false;
    private Thread animThread;

    /**
     * Reads no attributes, so barColor, barCount, barWidth and frameDelay keep Java's default of
     * 0.
     */
    public VoisePlayingIcon(Context context) {
        super(context);
        init();
    }

    public VoisePlayingIcon(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // Indices follow the styleable order: 0 color, 1 bar count (default 4), 2 frame delay in
        // ms (default 60), 3 bar width in dp (default 5, converted to px).
        TypedArray mTypedArray = context.obtainStyledAttributes(attrs, AppStyleables.SearchViewStyleable.voisePlayingIconAttr);
        barColor = mTypedArray.getColor(0, getResources().getColor(R.color.app_theme_color));
        barCount = mTypedArray.getInt(1, 4);
        barWidth = AppUtils.dipToPx(getContext(), mTypedArray.getFloat(3, 5));

        frameDelay = mTypedArray.getInt(2, 60);
        mTypedArray.recycle();
        init();
    }

    public VoisePlayingIcon(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray mTypedArray = context.obtainStyledAttributes(attrs, AppStyleables.SearchViewStyleable.voisePlayingIconAttr);
        barColor = mTypedArray.getColor(0, getResources().getColor(R.color.app_theme_color));
        barCount = mTypedArray.getInt(1, 4);
        barWidth = AppUtils.dipToPx(getContext(), mTypedArray.getFloat(3, 5));

        frameDelay = mTypedArray.getInt(2, 60);
        mTypedArray.recycle();
        init();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Each frame starts at the left padding; bar i covers x to x + barWidth, and the cursor
        // then moves on by barWidth + spacing.
        x = 0 + getPaddingLeft();
        for (int i = 0; i < bars.size(); i++) {
            canvas.drawRect(x, baseline - bars.get(i).getHeight(), x + barWidth,
                    baseline, paint);
            x = x + barWidth + spacing;
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        baseline = getHeight() - getPaddingBottom();
        Random random = new Random();
        synchronized (bars) {
            if (bars != null) {
                bars.clear();
            }
            // Exactly four bars are added, at 20%, 80%, 40% and 60% of the content height; a 100
            // px content height gives 20, 80, 40 and 60 px.
            bars.add(new Bar((float) ((getHeight() - getPaddingBottom() - getPaddingTop()) * 0.2)));
            bars.add(new Bar((float) ((getHeight() - getPaddingBottom() - getPaddingTop()) * 0.8)));
            bars.add(new Bar((float) ((getHeight() - getPaddingBottom() - getPaddingTop()) * 0.4)));
            bars.add(new Bar((float) ((getHeight() - getPaddingBottom() - getPaddingTop()) * 0.6)));
        }
        // spread the bars evenly over the content width
        spacing = (getWidth() - getPaddingLeft() - getPaddingRight()) * 1.0f - barWidth * barCount;
        spacing = spacing / (barCount - 1);
    }

    /**
     * The paint takes barColor here, so constructors must read the attributes before calling init.
     */
    private void init() {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(barColor);
        bars = new ArrayList<>();
    }

    /**
     * The thread is created once and keeps looping after running is cleared until the view is
     * detached. The flag
     * only pauses redraws and the phase advance.
     */
    public void startWave() {
        if (!running) {
            if (animThread == null) {
                animThread = new Thread(new WaveRunnable());
                animThread.start();
            }
            running = true;
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Detaching nulls the thread, so re-attaching while still running starts a new one.
        if (running && animThread == null) {
            animThread = new Thread(new WaveRunnable());
            animThread.start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The interrupt wakes the sleep in WaveRunnable, whose InterruptedException handler
        // returns and ends the loop.
        if (animThread != null) {
            animThread.interrupt();
            animThread = null;
        }
    }

    public void resetBars() {
        // Clearing the flag stops redraw messages and the phase advance; the invalidate below
        // shows the restored heights.
        running = false;
        synchronized (bars) {
            if (bars != null) {
                bars.clear();
            }
            bars.add(new Bar((float) ((getHeight() - getPaddingBottom() - getPaddingTop()) * 0.2)));
            bars.add(new Bar((float) ((getHeight() - getPaddingBottom() - getPaddingTop()) * 0.8)));
            bars.add(new Bar((float) ((getHeight() - getPaddingBottom() - getPaddingTop()) * 0.4)));
            bars.add(new Bar((float) ((getHeight() - getPaddingBottom() - getPaddingTop()) * 0.6)));
        }
        invalidate();
    }

    public class Bar {
        private float height;

        public Bar(float height) {
            this.height = height;
        }

        public float getHeight() {
            return height;
        }

        public void setHeight(float height) {
            this.height = height;
        }
    }

    public class WaveRunnable implements Runnable {
        @Override
        public void run() {
            float value = 0;
            while (value < Integer.MAX_VALUE) {
                synchronized (bars) {
                    for (int i = 0; i < bars.size(); i++) {
                        // Bar i is shifted i radians in phase, so neighbouring bars differ; with
                        // value 0, bar 1 gets sin(1) ≈ 0.84 and so 84% of the span from top
                        // padding to baseline.
                        float a = (float) Math.sin(i + value);
                        bars.get(i).setHeight((baseline - getPaddingTop()) * Math.abs(a));
                    }
                }
                try {
                    // Sleeping before each post spaces frames about frameDelay milliseconds apart.
                    Thread.sleep(frameDelay);
                    // only advance the wave and redraw while playing
                    if (running) {
                        handler.sendEmptyMessage(0);
                        // The phase moves by 0.1 radian per frame, so one full sine cycle takes
                        // about 63 frames.
                        value = (float) (value+0.1);
                    }
                } catch (InterruptedException e) {
                    return;
                }
            }
        }
    }
}
