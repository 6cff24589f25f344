/*
 * Draws a check mark as a stroked path scaled to the view's smaller side and reveals it along its
 * length. onDraw rebuilds the two-segment path each frame and draws only the first progress
 * fraction of it. startTickAnim runs progress from 0 to 1 over 750ms.
 */
package com.daltetec.com.xichuangzhu.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.util.AttributeSet;
import android.view.View;

/**
 * The tick of a success dialog: a green check mark that startTickAnim draws stroke by stroke,
 * first the short arm, then the long one. Before the animation (or without it) the whole tick
 * shows.
 */
public class SuccessTickView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path tick = new Path();
    private final Path partial = new Path();
    private float progress = 1f;
    private ValueAnimator animator;

    public SuccessTickView(Context context) {
        this(context, null);
    }

    public SuccessTickView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SuccessTickView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint.setColor(0xFFA5DC86);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
    }

    public void startTickAnim() {
        if (animator != null) {
            // Restarting cancels the running animator, so two animators never push progress at
            // once.
            animator.cancel();
        }
        progress = 0f;
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(750);
        animator.addUpdateListener(a -> {
            progress = (float) a.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops updates from invalidating a view that is no longer attached.
        if (animator != null) {
            animator.cancel();
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth(), h = getHeight();
        float size = Math.min(w, h);
        // The stroke scales with the view: a 120px square gets a 10px stroke, and it is never
        // thinner than 2px.
        paint.setStrokeWidth(Math.max(2f, size / 12f));
        float left = (w - size) / 2f, top = (h - size) / 2f;
        tick.reset();
        tick.moveTo(left + size * 0.22f, top + size * 0.52f);
        tick.lineTo(left + size * 0.42f, top + size * 0.72f);
        tick.lineTo(left + size * 0.80f, top + size * 0.32f);
        PathMeasure measure = new PathMeasure(tick, false);
        partial.reset();
        // The short arm is about 0.28 of size long and the long arm about 0.55, so progress below
        // roughly one third draws only part of the short arm.
        measure.getSegment(0, measure.getLength() * progress, partial, true);
        canvas.drawPath(partial, paint);
    }
}
