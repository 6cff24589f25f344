/*
 * A custom View that shows one bitmap and lets the user pinch-zoom and drag it. Touch handling
 * only records gesture state (mode, drag step, scale, pinch midpoint) and calls invalidate. onDraw
 * then rebuilds the Matrix from that state in drawFit, drawZoom or drawDrag, and each draw writes
 * back the image's on-screen offset and size for the next gesture to clamp against. The initial
 * MODE_FIT draw sets minScale, which bounds zoom between minScale and four times it. View size
 * comes from onLayout.
 */
package com.daltetec.com.xichuangzhu.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 可缩放、拖动的图片控件
 */
public class ZoomImageView extends View {

    /**
     * Rebuilt from reset on every draw, so transforms never accumulate across frames.
     */
    private Matrix matrix = new Matrix();
    private int viewWidth;
    private int viewHeight;
    private Bitmap bitmap;
    /**
     * Drawn image size after the last draw; the drag bounds and the centring test in drawZoom read
     * it.
     */
    private float scaledWidth;
    private float scaledHeight;
    /**
     * Scale chosen by drawFit; zoom is held between this value and four times it.
     */
    private float minScale;
    /**
     * Finger distance at the last applied zoom step. It is not updated when a step is refused at a
     * limit, so the next move compares against the older spacing.
     */
    private double lastSpacing;
    private float midX;
    private float midY;
    /**
     * Ratio of the new scale to the previous one after clamping; drawZoom uses it to move the
     * offset.
     */
    private float scaleRatio;
    /**
     * Top-left corner of the drawn image in view coordinates; 0 or less on an axis where the image
     * is larger than the view.
     */
    private float offsetX;
    private float offsetY;
    private float scale;
    private float downX;
    private float downY;
    /**
     * Pending drag step, set by onTouchEvent and zeroed by drawDrag once applied.
     */
    private float dragDx;
    private float dragDy;
    /**
     * -1 means there is no previous finger position, so the next move starts a drag with a zero
     * step.
     */
    private float lastX = -1;
    private float lastY = -1;
    public static final int MODE_FIT = 1;
    public static final int MODE_ZOOM_IN = 2;
    public static final int MODE_ZOOM_OUT = 3;
    public static final int MODE_DRAG = 4;
    /**
     * Public; left true after a gesture whose first finger lifts within 20 pixels of where it went
     * down.
     */
    public boolean isClick = true;
    private boolean moved = false;
    public int mode = MODE_FIT;//初始化模式fit

    public ZoomImageView(Context context) {
        super(context);
    }

    public ZoomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Scales about the pinch midpoint and clamps each axis so no gap opens at an edge. Whether an
     * axis is centred is decided by the drawn size from the previous draw. The write-back at the
     * end makes this draw the base for the next one.
     */
    private void drawZoom(Canvas canvas) {
        matrix.reset();
        matrix.postScale(scale, scale);
        final float bitmapWidth = bitmap.getWidth() * scale;
        final float bitmapHeight = bitmap.getHeight() * scale;
        float newXLoc;
        if (scaledWidth < viewWidth) {//图片比控件窄
            newXLoc = (viewWidth - bitmapWidth) / 2;//居中显示
        } else {
            // Example: offsetX -100, midX 500, ratio 1.2 gives -120 - 100 = -220; the image point
            // that was 600 pixels in is now 720 in, still under x 500.
            newXLoc = offsetX * scaleRatio + midX * (1 - scaleRatio);//正好绕新的中心点缩放
            if (newXLoc > 0) {//新位置向右溢出，设为0
                newXLoc = 0;
            } else if (viewWidth - newXLoc > bitmapWidth) {//新位置向左溢出，设图片右侧与控件边界重合
                newXLoc = viewWidth - bitmapWidth;
            }
        }
        float newYLoc;
        if (scaledHeight < viewHeight) {//image height smaller than view height
            newYLoc = (viewHeight - bitmapHeight) / 2;
        } else {
            newYLoc = offsetY * scaleRatio + midY * (1 - scaleRatio);//scale around the midpoint of the two fingers
            if (newYLoc > 0) {//prevent up moving
                newYLoc = 0;
            } else if (viewHeight - newYLoc > bitmapHeight) {//prevent down moving
                newYLoc = viewHeight - bitmapHeight;
            }
        }
        matrix.postTranslate(newXLoc, newYLoc);
        offsetX = newXLoc;//更新offset
        offsetY = newYLoc;
        scaledWidth = bitmapWidth;
        scaledHeight = bitmapHeight;
        canvas.drawBitmap(bitmap, matrix, null);
    }

    /**
     * Applies only the step from the last move at the current scale, then zeroes it so a redraw
     * without a new move does not shift the image again.
     */
    private void drawDrag(Canvas canvas) {
        matrix.reset();
        float curXLoc = offsetX + dragDx;
        float curYLoc = offsetY + dragDy;
        matrix.postScale(scale, scale);
        matrix.postTranslate(curXLoc, curYLoc);
        offsetX = curXLoc;
        offsetY = curYLoc;
        dragDx = 0;
        dragDy = 0;
        canvas.drawBitmap(bitmap, matrix, null);
    }

    /**
     * Fits the whole image inside the view along the tighter axis and centres it on the other
     * axis, enlarging or shrinking as needed, and records the result as minScale.
     */
    private void drawFit(Canvas canvas) {
        if (bitmap != null) {
            matrix.reset();
            int bWidth = bitmap.getWidth();
            int bHeight = bitmap.getHeight();
            // Example for a small image: 400x300 in a 1080x1920 view gives 1.33 > 0.56, so scale
            // is 2.7 and the image is drawn 1080x810 at x 0, y 555.
            if (bWidth < viewWidth && bHeight < viewHeight) {
                float xOffSet;
                float yOffSet;
                if (bitmap.getWidth() * 1.0f / bitmap.getHeight() > viewWidth * 1.0f / viewHeight) {
                    scale = viewWidth / (bitmap.getWidth() * 1.0f);
                    matrix.postScale(scale, scale);
                    xOffSet = (viewWidth - bitmap.getWidth() * scale) / 2;
                    yOffSet = (viewHeight - bitmap.getHeight() * scale) / 2;
                    matrix.postTranslate(xOffSet, yOffSet);
                }
                else {
                    scale = viewHeight / (bitmap.getHeight() * 1.0f);
                    matrix.postScale(scale, scale);
                    xOffSet = (viewWidth - bitmap.getWidth() * scale) / 2;
                    yOffSet = (viewHeight - bitmap.getHeight() * scale) / 2;
                    matrix.postTranslate(xOffSet, yOffSet);
                }
                offsetX = xOffSet;
                offsetY = yOffSet;
                minScale = scale;
                scaledWidth = bWidth * scale;
                scaledHeight = bHeight * scale;
            } else {
                // Larger images pick the axis by aspect ratio. Example:
                // 1200x900 in 1080x1920 gives 1.33 > 0.56, so scale is 0.9 and it is drawn
                // 1080x810 at y offset 555.
                if(bWidth * 1.0f / bHeight > viewWidth * 1.0f / viewHeight){//horizontal shape
                    scale = (float) viewWidth / bWidth;
                    matrix.postScale(scale, scale);
                    float yOffSet = (viewHeight - bHeight * scale) / 2;
                    matrix.postTranslate(0, yOffSet);
                    offsetY = yOffSet;
                    minScale = scale;//最小缩放比例，缩小时不低于此值
                } else {
                    scale = (float) viewHeight / bHeight;
                    matrix.postScale(scale, scale);
                    float xOffSet = (viewWidth - bWidth * scale) / 2;
                    matrix.postTranslate(xOffSet, 0);
                    offsetX = xOffSet;
                    minScale = scale;
                }
                scaledWidth = bWidth * minScale;
                scaledHeight = bHeight * minScale;
            }
            canvas.drawBitmap(bitmap, matrix, null);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap == null)
            return;//bitmap未设置时不绘制
        // Zoom and drag draw themselves and return; only the fit case reaches the final
        // drawBitmap.
        switch (mode) {
            case MODE_FIT:
                drawFit(canvas);
                break;
            case MODE_ZOOM_IN:
            case MODE_ZOOM_OUT:
                drawZoom(canvas);
                return;
            case MODE_DRAG:
                drawDrag(canvas);
                return;
        }
        canvas.drawBitmap(bitmap, matrix, null);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Size is refreshed only when the layout bounds change; until the first layout, both
        // values stay 0.
        if (changed) {
            viewWidth = getWidth();
            viewHeight = getHeight();
        }
    }

    /**
     * A null bitmap is ignored and the old one is kept. mode, scale and offsets are not reset, so
     * a new bitmap set after zooming is drawn with the current scale and offsets.
     */
    public void setImageBitmap(Bitmap bmp) {
        if (bmp != null) {
            this.bitmap = bmp;
            invalidate();//可以被重新赋值并绘制
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null)
            return super.onTouchEvent(event);
        int action = event.getActionMasked();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                LogUtils.log("del--down--");
                isClick = true;
                moved = false;
                downX = event.getX();
                downY = event.getY();
                // The drag code below hands interception back to the parent when a drag would pull
                // the image's left or top edge into the view.
                getParent().requestDisallowInterceptTouchEvent(true);//请求父控件不要拦截事件
                break;
            // A second finger rules out a tap; the starting spacing is recorded only for exactly
            // two pointers.
            case MotionEvent.ACTION_POINTER_DOWN:
                isClick = false;
                LogUtils.log("del--event--" + event.getPointerCount());
                if (event.getPointerCount() == 2) {//两指按下
                    lastSpacing = getSpacing(event);
                }
                break;
            case MotionEvent.ACTION_UP:
                float x = event.getX();
                float y = event.getY();
                float deviationX = Math.abs(x - downX);
                float deviationY = Math.abs(y - downY);
                // A tap is a lift within 20 pixels of the down point on both axes, for example
                // down at (100,100) and up at (115,90).
                if (deviationX < 20 && deviationY < 20)
                    isClick = true;
                // Resetting the -1 sentinel lets the next gesture start without a jump.
                lastX = -1;
                lastY = -1;
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // getPointerCount still includes the finger being lifted, so 2 means one finger
                // remains. Clearing lastX and lastY keeps that finger's position from being read
                // as a large drag step.
                if (event.getPointerCount() == 2) {
                    lastX = -1;
                    lastY = -1;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                LogUtils.log("del--move--");
                isClick = false;
                // With one finger, the step since the last move becomes dragDx and dragDy, zeroed
                // on any axis where it would open a gap between the image and the view edge.
                if (event.getPointerCount() == 1) {//单指拖动
                    float x1 = event.getX();
                    float y1 = event.getY();
                    if (lastX == -1 && lastY == -1) {
                        lastX = x1;
                        lastY = y1;
                    }
                    mode = MODE_DRAG;
                    dragDx = x1 - lastX;
                    dragDy = y1 - lastY;
                    // 拖动不超出图片边界
                    if ((offsetX + dragDx) > 0) {
                        dragDx = 0;
                        getParent().requestDisallowInterceptTouchEvent(false);//让父控件拦截事件
                    } else if ((viewWidth - (offsetX + dragDx)) > scaledWidth) {
                        dragDx = 0;
                    }
                    if ((offsetY + dragDy) > 0) {
                        dragDy = 0;
                        getParent().requestDisallowInterceptTouchEvent(false);
                    } else if ((viewHeight - (offsetY + dragDy)) > scaledHeight) {
                        dragDy = 0;
                    }
                    invalidate();
                    lastX = x1;
                    lastY = y1;
                } else if (event.getPointerCount() == 2) {
                    computeMidPoint(event);//记录双指触点中点
                    double newSpacing = getSpacing(event);
                    // Equal spacing counts as zooming out.
                    if (newSpacing > lastSpacing) {//两指增大-放大模式
                        mode = MODE_ZOOM_IN;
                    } else {
                        mode = MODE_ZOOM_OUT;//缩小模式
                    }
                    // 缩放比例限制在 minScale ~ minScale*4 之间
                    if ((mode == MODE_ZOOM_IN && scale < minScale*4) || (mode == MODE_ZOOM_OUT && scale > minScale)) {
                        // Example: minScale 0.5, scale 1.8, spacing from 200 to 250 gives 2.25,
                        // which is clamped to 2.0. scaleRatio is then recomputed as 2.0 / 1.8 ≈
                        // 1.11, so drawZoom moves the offset by the change that really happened.
                        scaleRatio = (float) (newSpacing / lastSpacing);
                        float lastScale = scale;
                        scale = scale*scaleRatio;
                        if (scale > minScale*4) {
                            scale = minScale*4;
                        } else if (scale < minScale) {
                            scale = minScale;
                        }
                        scaleRatio = scale / lastScale;
                        invalidate();
                        lastSpacing = newSpacing;
                    }
                }
        }
        return super.onTouchEvent(event);
    }

    /*
   两点之间的距离
    */
    private double getSpacing(MotionEvent event) {
        // Called only with two pointers down, since getX(1) needs a second pointer.
        float x = Math.abs(event.getX(0) - event.getX(1));
        float y = Math.abs(event.getY(0) - event.getY(1));
        return Math.sqrt(x * x + y * y);
    }

    /**
     * 计算两个触摸点之间的中点
     */
    private void computeMidPoint(MotionEvent event) {
        // The midpoint becomes the anchor that drawZoom scales around.
        float x = event.getX(0);
        float y = event.getY(0);
        float x2 = event.getX(1);
        float y2 = event.getY(1);
        midX = (x + x2) / 2;
        midY = (y + y2) / 2;
    }
}
