/*
 * Draws a horizontal track with one tick per level, a small A at the left end, a larger A at the
 * right end and a round thumb. currentPoint holds the stored, clamped level and decides where the
 * thumb rests. While a finger is down, dragX holds the raw touch x instead, so the thumb follows
 * the finger freely. Lifting the finger turns that x back into a level.
 */
package com.daltetec.com.xichuangzhu.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.daltetec.com.xichuangzhu.AppPrefs;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.utils.ScreenUtils;

/**
 * Text size slider with the levels 0..ScreenUtils.MAX_TEXT_LEVEL as tick points. It starts at the
 * level stored under its preference key (app:sizeKey, POETRY_TEXT_SIZE by default); a tap or a
 * drag snaps to the nearest point, stores that level and tells the OnPointResultListener.
 */
public class SetTextSizeView extends View {
    /**
     * pointX and the step in onTouchEvent divide by POINT_COUNT - 1, so MAX_TEXT_LEVEL must be at
     * least 1.
     */
    private static final int POINT_COUNT = ScreenUtils.MAX_TEXT_LEVEL + 1;

    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    private String sizeKey = AppPrefs.poetryTextSize;
    private int currentPoint;
    /**
     * -1 means no drag is in progress; any value from 0 up is a touch x the thumb is drawn at.
     */
    private float dragX = -1;
    private OnPointResultListener onPointResultListener;

    public SetTextSizeView(Context context) {
        this(context, null);
    }

    public SetTextSizeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SetTextSizeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        density = context.getResources().getDisplayMetrics().density;
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SetTextSizeView);
            String key = a.getString(R.styleable.SetTextSizeView_sizeKey);
            if (key != null) sizeKey = key;
            a.recycle();
        }
        linePaint.setColor(0xFFBBBBBB);
        linePaint.setStrokeWidth(density);
        thumbPaint.setColor(0xFF666666);
        textPaint.setColor(0xFF666666);
        textPaint.setTextAlign(Paint.Align.CENTER);
        // A stored value outside the level range is pulled to the nearest end, so a bad preference
        // cannot place the thumb off the track.
        currentPoint = clamp(AppPrefs.getDefaultedInt(context, sizeKey));
    }

    public void setOnPointResultListener(OnPointResultListener listener) {
        this.onPointResultListener = listener;
    }

    public int getCurrentPoint() {
        return currentPoint;
    }

    private static int clamp(int point) {
        return Math.max(0, Math.min(POINT_COUNT - 1, point));
    }

    private float lineStart() {
        // The track is inset 24dp from each padded edge, leaving room for the A labels.
        return getPaddingLeft() + 24 * density;
    }

    private float lineEnd() {
        return getWidth() - getPaddingRight() - 24 * density;
    }

    private float pointX(int point) {
        // Spaces the levels evenly along the track. With five points and a track from 50 to 450,
        // point 2 sits at 50 + 400 * 2 / 4 = 250.
        return lineStart() + (lineEnd() - lineStart()) * point / (POINT_COUNT - 1);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Asks for 48dp of height, but accepts what an exact or smaller height spec allows.
        int height = resolveSize((int) (48 * density), heightMeasureSpec);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cy = getHeight() / 2f;
        float tick = 4 * density;
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics()));
        canvas.drawText("A", getPaddingLeft() + 8 * density, cy + textPaint.getTextSize() / 3, textPaint);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18, getResources().getDisplayMetrics()));
        canvas.drawText("A", getWidth() - getPaddingRight() - 8 * density, cy + textPaint.getTextSize() / 3, textPaint);
        canvas.drawLine(lineStart(), cy, lineEnd(), cy, linePaint);
        for (int i = 0; i < POINT_COUNT; i++) {
            float x = pointX(i);
            canvas.drawLine(x, cy - tick, x, cy + tick, linePaint);
        }
        // During a drag the thumb stays on the track even if the finger moves past either end.
        float thumbX = dragX >= 0 ? Math.max(lineStart(), Math.min(lineEnd(), dragX)) : pointX(currentPoint);
        canvas.drawCircle(thumbX, cy, 8 * density, thumbPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Keeps a scrolling parent from taking over the drag. There is no break, so DOWN
                // falls into MOVE and a tap moves the thumb at once.
                getParent().requestDisallowInterceptTouchEvent(true);
            case MotionEvent.ACTION_MOVE:
                dragX = event.getX();
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
                dragX = -1;
                float step = (lineEnd() - lineStart()) / (POINT_COUNT - 1);
                // Snaps to the nearest level. With a step of 100 and the track starting at 50,
                // lifting at x 180 gives round(1.3) = 1. Lifting left of the track gives a
                // negative value, which clamp turns into 0.
                int point = clamp(Math.round((event.getX() - lineStart()) / step));
                currentPoint = point;
                AppPrefs.putInt(getContext(), sizeKey, point);
                invalidate();
                if (onPointResultListener != null) {
                    onPointResultListener.onPointResult(point);
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                dragX = -1;
                invalidate();
                return true;
        }
        return super.onTouchEvent(event);
    }

    /** Told the level a tap or drag ended on. */
    public interface OnPointResultListener {
        void onPointResult(int point);
    }
}
