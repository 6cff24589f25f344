/*
 * A FrameLayout that draws its children first and then paints a one-dp rectangular border plus
 * four L-shaped marks set slightly in from the corners. The colour starts from
 * PoetryCalendarSettings and can be replaced with setFrameColor. setFrameVisible turns the overlay
 * off without affecting the children.
 */
package com.daltetec.com.xichuangzhu.poetrycalendar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** 带细边框与四角标记的容器 */
public class PoetryCalendarCornerFrame extends FrameLayout {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean frameVisible = true;

    public PoetryCalendarCornerFrame(Context context) {
        super(context);
        initPaint();
    }

    public PoetryCalendarCornerFrame(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public PoetryCalendarCornerFrame(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    private void initPaint() {
        setWillNotDraw(false);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.SQUARE);
        // Starts with the colour the settings helper returns for a null date; setFrameColor can
        // replace it later.
        paint.setColor(PoetryCalendarSettings.getNoteColorForDate(getContext(), null));
    }

    public void setFrameColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    public void setFrameVisible(boolean visible) {
        if (frameVisible == visible) {
            return;
        }
        frameVisible = visible;
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Children are drawn first so the border and corner marks sit on top of them.
        super.dispatchDraw(canvas);
        if (!frameVisible) {
            return;
        }
        float density = getResources().getDisplayMetrics().density;
        float stroke = density;
        float arm = 3.2f * density;
        float radius = 16f * density;
        paint.setStrokeWidth(stroke);

        int w = getWidth();
        int h = getHeight();
        if (w <= 0 || h <= 0) {
            return;
        }

        // The stroke is centred on its path, so insetting by half its width keeps the whole line
        // inside the view.
        float m = stroke / 2f;
        canvas.drawRect(m, m, w - m, h - m, paint);

        float inset = m + arm;
        // Arm length is capped at 16 dp and at half the shorter side minus the inset, so opposite
        // marks cannot meet. For example, at density 1 on a 100x60 view: inset = 3.7, r = min(16,
        // 26.3) = 16.
        float r = Math.min(radius, Math.min(w, h) / 2f - inset);
        // On a very small view only the border is drawn.
        if (r <= 0) {
            return;
        }
        drawCorner(canvas, inset, inset, r, 1, 1);
        drawCorner(canvas, w - inset, inset, r, -1, 1);
        drawCorner(canvas, inset, h - inset, r, 1, -1);
        drawCorner(canvas, w - inset, h - inset, r, -1, -1);
    }

    /**
     * dx and dy are ±1 and point the two arms from that corner toward the view's interior.
     */
    private void drawCorner(Canvas canvas, float x, float y, float r, float dx, float dy) {
        canvas.drawLine(x, y, x + dx * r, y, paint);
        canvas.drawLine(x, y, x, y + dy * r, paint);
    }
}
