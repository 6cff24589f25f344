/*
 * Keeps one crop rectangle in view coordinates. resetFrame sizes and centres it when the view size
 * or type changes, touch drags move it while keeping it inside the view, and onDraw paints the
 * dimmed surround and outline from it. getFrameRect therefore reports the last drag or reset.
 */
package com.daltetec.com.xichuangzhu.bdsdk.crop;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Dims everything outside a crop frame and outlines the frame. Type 1 is a wide 4:3 frame, type 2
 * a square; the frame is centred and can be moved by dragging it.
 */
public class FrameOverlayView extends View {
    private final Paint dimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF frame = new RectF();
    /**
     * Any value other than 2 gives the 4:3 frame.
     */
    private int type = 1;
    private float lastX, lastY;

    public FrameOverlayView(Context context) {
        this(context, null);
    }

    public FrameOverlayView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FrameOverlayView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        dimPaint.setColor(Color.argb(150, 0, 0, 0));
        linePaint.setColor(Color.WHITE);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    /**
     * Re-centres and resizes the frame, losing any drag. Before layout the size is zero, so
     * nothing changes until onSizeChanged.
     */
    public void setTypeWide(int type) {
        this.type = type;
        resetFrame(getWidth(), getHeight());
        invalidate();
    }

    /**
     * A rounded copy in this view's pixel coordinates.
     */
    public Rect getFrameRect() {
        return new Rect(Math.round(frame.left), Math.round(frame.top), Math.round(frame.right), Math.round(frame.bottom));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        resetFrame(w, h);
    }

    private void resetFrame(int w, int h) {
        if (w == 0 || h == 0) {
            return;
        }
        // The frame fills the width less a 24dp margin on each side, and shrinks to fit the height
        // if needed. At 1080x1920 and density 3: margin 72, width 936, 4:3 height 702, left 72,
        // top 609. At 1920x1080 the 1332 height exceeds 936, so the height becomes 936 and the
        // width 1248.
        float margin = 24 * getResources().getDisplayMetrics().density;
        float width = w - margin * 2;
        float height = type == 2 ? width : width * 3 / 4;
        if (height > h - margin * 2) {
            height = h - margin * 2;
            width = type == 2 ? height : height * 4 / 3;
        }
        float left = (w - width) / 2;
        float top = (h - height) / 2;
        frame.set(left, top, left + width, top + height);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                // DOWN is consumed only inside the frame, so drags that start outside never reach
                // ACTION_MOVE here.
                return frame.contains(lastX, lastY);
            case MotionEvent.ACTION_MOVE:
                float dx = event.getX() - lastX;
                float dy = event.getY() - lastY;
                // Clamps the step so the frame cannot leave the view. With left at 10, a step of
                // -30 becomes -10.
                dx = Math.max(-frame.left, Math.min(dx, getWidth() - frame.right));
                dy = Math.max(-frame.top, Math.min(dy, getHeight() - frame.bottom));
                frame.offset(dx, dy);
                lastX = event.getX();
                lastY = event.getY();
                invalidate();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Path outside = new Path();
        // With even-odd fill the frame, lying inside the full-view rectangle, becomes a hole, so
        // only the outside is dimmed.
        outside.setFillType(Path.FillType.EVEN_ODD);
        outside.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
        outside.addRect(frame, Path.Direction.CW);
        canvas.drawPath(outside, dimPaint);
        canvas.drawRect(frame, linePaint);
    }
}
