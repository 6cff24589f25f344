/*
 * A custom bar view that draws a stroked rounded outline and a filled block inside it, laid out
 * vertically or horizontally by the orientation attribute. setProgress sets the block's length
 * from a position and a total, and puts the block back at its starting end. onDraw works out the
 * block's size and place from progress and the current offsets. Touches move the block along the
 * bar and report its place as a fraction through DragListener. The touch code reads the
 * thumbHeight and thumbWidth that the last onDraw left, so it works with the previous frame's
 * sizes.
 */
package com.daltetec.com.xichuangzhu.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;

import com.daltetec.com.xichuangzhu.AppResources;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.utils.ScreenUtils;
import com.daltetec.com.xichuangzhu.utils.LogUtils;

public class TouchBar extends View {


    /**
     * Margin in raw pixels, not dp, kept between the filled block and the ends of the view, both
     * when drawing and when clamping touches.
     */
    private float padding = 10;
    //垂直与水平方向
    private int orientation;


    /**
     * Across-size of the outline, 20dp, set against widthDefault or heightDefault to centre the
     * outline.
     */
    private float thickness;
    private float widthDefault;
    private float heightDefault;

    //当前进度百分比。
    private float progress = -1;
    private int strokeWidth = 2;
    private Paint thumbPaint;
    private Paint trackPaint;

    //滑动条的坐标信息。
    private float thumbLeft;
    private float thumbTop;
    private float thumbRight;
    private float thumbBottom;
    /**
     * thumbWidth and thumbHeight hold the filled block's size, the one drawn as trackRect, and
     * onTouchEvent reuses them for clamping.
     */
    private float thumbWidth;
    private float thumbHeight;
    //y轴偏移量，
    private float verticalOffset = padding;
    /**
     * -1 means not placed yet, and the next horizontal onDraw then sets the block against the
     * right end, at width - thumbWidth - padding.
     */
    private float horizontalOffset = -1;
    private RectF thumbRect = new RectF();
    private RectF trackRect = new RectF();
    private DragListener dragListener;


    public TouchBar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        TypedArray ta = context.obtainStyledAttributes(attrs, AppResources.StyleableAttrs.CN);
        // Reads the orientation attribute of StyleableAttrs.CN. When it is absent the value is 0, which
        // means vertical.
        orientation = ta.getInt(R.styleable.CN_orientation, 0);
        ta.recycle();
        thickness = ScreenUtils.dpToPx(context, 20);
        // The default sizes swap with orientation, 22 by 60dp when vertical and 60 by 22dp when
        // horizontal. The across-size is always used, and the along-size only while progress is
        // still -1.
        if (orientation == 0) {
            widthDefault = ScreenUtils.dpToPx(context, 22);
            heightDefault = ScreenUtils.dpToPx(context, 60);
        } else {
            widthDefault = ScreenUtils.dpToPx(context, 60);
            heightDefault = ScreenUtils.dpToPx(context, 22);
        }

        initPaints();
    }

    private void initPaints() {
        thumbPaint = new Paint();
        thumbPaint.setColor(getResources().getColor(R.color.colorPrimary));
        // The outline paint only strokes, 2 px wide, while trackPaint keeps Paint's default fill
        // style.
        thumbPaint.setStyle(Paint.Style.STROKE);
        thumbPaint.setStrokeWidth(strokeWidth);
        thumbPaint.setAntiAlias(true);


        trackPaint = new Paint();
        trackPaint.setColor(getResources().getColor(R.color.colorPrimary));
        trackPaint.setAntiAlias(true);
    }

    /**
     * 设置当前进度，更新UI
     */
    public void setProgress(int pos, int total) {
        //进度反过来
        this.progress = (total - pos) / (float) total;
        LogUtils.e("pp===" + pos + "==" + total);
        // progress is the share left, (total - pos) / total, so pos 3 of total 10 gives 0.7 and
        // onDraw makes the block (length - 2 * padding) * 0.3 long. pos 0 gives a zero-length
        // block, and pos at or past total fills the bar. Both offsets are reset so the block
        // starts again at the top when vertical and at the right end when horizontal.
        this.verticalOffset = padding;
        this.horizontalOffset = -1;

        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (orientation == 0) {
            float viewHeight = getHeight();
            thumbWidth = widthDefault;
            // -1 is the unset marker, so before any setProgress call the default length is used.
            // progress at or below 0 fills the whole length inside the padding.
            if (progress == -1) {
                thumbHeight = heightDefault;
            } else if (progress <= 0) {
                thumbHeight = viewHeight - 2 * padding;
            } else {
                thumbHeight = (viewHeight - 2 * padding) * (1 - progress);
            }
            //圆角带裹边
            thumbLeft = strokeWidth + (thumbWidth - thickness) / 2;
            thumbTop = strokeWidth;
            thumbRight = thickness - strokeWidth;
            thumbBottom = viewHeight - strokeWidth;
            // The outline spans the full height whatever the progress, inset by strokeWidth at top
            // and bottom. With a 22dp width and a 20dp thickness its left edge sits 1dp plus
            // strokeWidth in.
            thumbRect.set(thumbLeft, thumbTop, thumbRight, thumbBottom);
            canvas.drawRoundRect(thumbRect, 5f, 5f, thumbPaint);

            //顶部圆角矩形背景
            trackRect.set(0, verticalOffset, thumbWidth, thumbHeight + verticalOffset);
            // The block spans the full widthDefault across and runs down thumbHeight from
            // verticalOffset, so dragging moves it without changing its length.
            canvas.drawRoundRect(trackRect, 2f, 2f, trackPaint);

        } else {
            //水平方向滑动
            float viewWidth = getWidth();
            thumbHeight = heightDefault;
            if (progress == -1) {
                thumbWidth = widthDefault;
            } else if (progress <= 0) {
                thumbWidth = viewWidth - 2 * padding;
            } else {
                thumbWidth = (viewWidth - 2 * padding) * (1 - progress);
            }
            // Computed only while unset, so a place set by dragging survives redraws until
            // setProgress resets it.
            if (horizontalOffset == -1) {
                horizontalOffset = getWidth() - thumbWidth - padding;
            }

            thumbLeft = strokeWidth;
            thumbTop = strokeWidth + (thumbHeight - thickness) / 2;
            thumbRight = viewWidth - strokeWidth;
            thumbBottom = thickness - strokeWidth;
            thumbRect.set(thumbLeft, thumbTop, thumbRight, thumbBottom);
            //圆角带裹边
            canvas.drawRoundRect(thumbRect, 5f, 5f, thumbPaint);
            //右边圆角矩形背景
            trackRect.set(horizontalOffset, 0, thumbWidth + horizontalOffset, thumbHeight);
            // The block sits at horizontalOffset and is always heightDefault tall.
            canvas.drawRoundRect(trackRect, 2f, 2f, trackPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only DOWN and MOVE move the block. Returning true for every event keeps the view
        // receiving the rest of the gesture.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                float curX = event.getX();
                float curY = event.getY();
                // The block is centred on the touch point, then clamped between padding and the
                // far end minus padding. Example: with a height of 200, padding 10 and a block of
                // 60, touches above 40 pin the offset at 10, touches below 160 pin it at 130, and
                // y = 100 gives an offset of 70.
                if (orientation == 0) {
                    LogUtils.e("cury--" + verticalOffset);
                    //顶部
                    if (curY < thumbHeight / 2 + padding) {
                        verticalOffset = padding;
                    } else if (curY > getHeight() - thumbHeight / 2 - padding) {
                        //底部
                        verticalOffset = getHeight() - thumbHeight - padding;
                    } else {
                        verticalOffset = curY - thumbHeight / 2;
                    }

                    invalidate();
                    if (dragListener != null) {
                        // pr maps the offset to 0 at the top and 1 at the bottom. With the numbers
                        // above the range is 120, and an offset of 70 gives (70 - 10) / 120 = 0.5.
                        // When the block fills the whole length the range is 0 or less and pr is
                        // 0.
                        float range = getHeight() - 2 * padding - thumbHeight;
                        float pr = range > 0 ? (verticalOffset - padding) / range : 0;
                        dragListener.onDrag(pr);
                    }
                } else {
                    //水平方向
                    if (curX < thumbWidth / 2 + padding) {
                        horizontalOffset = padding;
                    } else if (curX > getWidth() - thumbWidth / 2 - padding) {
                        //右边
                        horizontalOffset = getWidth() - thumbWidth - padding;
                    } else {
                        horizontalOffset = curX - thumbWidth / 2;
                    }
                    invalidate();
                    if (dragListener != null) {
                        // The same mapping horizontally, 0 with the block at the left end and 1 at
                        // the right end.
                        float range = getWidth() - 2 * padding - thumbWidth;
                        float pr = range > 0 ? (horizontalOffset - padding) / range : 0;
                        dragListener.onDrag(pr);
                    }
                }
        }
        return true;
    }

    /**
     * Only one listener is held, so a new one replaces the old and null stops the reports.
     */
    public void setOnDragListener(DragListener dragListener) {
        this.dragListener = dragListener;
    }

    /**
     * Called on each DOWN and MOVE with the block's place along the bar as a fraction from 0 to 1.
     */
    public interface DragListener {
        //滑动之后的百分比
        void onDrag(float pr);
    }
}
