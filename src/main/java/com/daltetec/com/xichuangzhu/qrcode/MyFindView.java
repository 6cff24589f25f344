/*
 * A ZXing viewfinder overlay that dims everything outside the framing rectangle and draws a thin
 * border, thicker L-shaped corners, a bitmap laser bouncing vertically, and candidate result
 * points. Colours and sizes come from XML attributes read in the constructor. While scanning,
 * onDraw schedules another draw of the frame area 50 ms later, which drives the laser animation.
 * Once a result bitmap is set, it draws that bitmap over the frame and stops scheduling.
 */
package com.daltetec.com.xichuangzhu.qrcode;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;

import androidx.annotation.Nullable;

import com.google.zxing.ResultPoint;
import com.daltetec.com.xichuangzhu.AppResources;
import com.daltetec.com.xichuangzhu.R;
import com.journeyapps.barcodescanner.Size;
import com.journeyapps.barcodescanner.ViewfinderView;

import java.util.ArrayList;
import java.util.List;

public class MyFindView extends ViewfinderView {
    /**
     * Pixels the laser moves per draw; with 50 ms redraws this is about 200 px per second.
     */
    private static final int LASER_STEP = 10;

    private Bitmap laserBitmap;
    private int frameColor;
    private float frameStrokeWidth;
    private int cornerColor;
    private float cornerStrokeWidth;
    private float cornerLength;
    private int laserResId;
    /**
     * laserY starts at 0 and is clamped to frame.top on the first draw; laserDirection is +1
     * moving down and -1 moving up.
     */
    private int laserY;
    private int laserDirection = 1;

    public MyFindView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        Resources resources = getResources();
        // Indexes 0-4 are positions in the styleable array. The float defaults are raw pixel
        // values, not dp, because getDimension returns its default unconverted.
        TypedArray a = getContext().obtainStyledAttributes(attrs, AppResources.StyleableAttrs.MyFindView);
        frameColor = a.getColor(0, resources.getColor(R.color.scan_frame));
        frameStrokeWidth = a.getDimension(4, 0.5f);
        cornerColor= a.getColor(1, resources.getColor(R.color.scan_corner));
        cornerStrokeWidth = a.getDimension(3, 1.5f);
        cornerLength = a.getDimension(2, 24f);
        // Recycling returns the TypedArray to the pool; it must not be read afterwards.
        a.recycle();
        laserResId = R.drawable.default_laser;
    }

    /**
     * Four rectangles cover the top band, left strip, right strip and bottom band. The +1 keeps
     * the frame's right and bottom edge pixels uncovered. The mask switches to resultColor once a
     * result bitmap exists.
     */
    private void drawMaskOutside(Canvas canvas, Rect frame, int width, int height) {
        paint.setColor(resultBitmap != null ? resultColor : maskColor);
        canvas.drawRect(0, 0, width, frame.top, paint);
        canvas.drawRect(0, frame.top, frame.left, frame.bottom + 1, paint);
        canvas.drawRect(frame.right + 1, frame.top, width, frame.bottom + 1, paint);
        canvas.drawRect(0, frame.bottom + 1, width, height, paint);
    }

    private void drawFrame(Canvas canvas, Rect frame) {
        // A width of zero or less turns the border off.
        if (frameStrokeWidth <= 0) {
            return;
        }

        paint.setColor(frameColor);
        // All four border bars lie inside the frame edges, so the border never overlaps the mask.
        canvas.drawRect(frame.left, frame.top, frame.right, frame.top + frameStrokeWidth, paint);
        canvas.drawRect(frame.left, frame.top, frame.left + frameStrokeWidth, frame.bottom, paint);
        canvas.drawRect(frame.right - frameStrokeWidth, frame.top, frame.right, frame.bottom, paint);
        canvas.drawRect(frame.left, frame.bottom - frameStrokeWidth, frame.right, frame.bottom, paint);
    }

    private void drawCorners(Canvas canvas, Rect frame) {
        // Corners are drawn just outside the frame. Example: with frame.left 100, stroke 1.5 and
        // length 24, the top-left horizontal bar spans x 98.5 to 124 and sits 1.5 px above
        // frame.top.
        if (cornerStrokeWidth <= 0 || cornerLength <= 0) {
            return;
        }

        // top-left corner
        paint.setColor(cornerColor);

        canvas.drawRect(frame.left - cornerStrokeWidth, frame.top - cornerStrokeWidth,
                frame.left + cornerLength, frame.top, this.paint);
        canvas.drawRect(frame.left - cornerStrokeWidth, frame.top - cornerStrokeWidth,
                frame.left, frame.top + cornerLength, this.paint);

        // bottom-left corner
        canvas.drawRect(frame.left - cornerStrokeWidth, frame.bottom + cornerStrokeWidth - cornerLength,
                frame.left, frame.bottom + cornerStrokeWidth, this.paint);
        canvas.drawRect(frame.left - cornerStrokeWidth, frame.bottom,
                frame.left - cornerStrokeWidth + cornerLength, frame.bottom + cornerStrokeWidth, this.paint);

        // top-right corner
        canvas.drawRect(frame.right + cornerStrokeWidth - cornerLength, frame.top - cornerStrokeWidth,
                frame.right + cornerStrokeWidth, frame.top, this.paint);
        canvas.drawRect(frame.right, frame.top - cornerStrokeWidth,
                frame.right + cornerStrokeWidth, frame.top - cornerStrokeWidth + cornerLength, this.paint);

        // bottom-right corner
        canvas.drawRect(frame.right + cornerStrokeWidth - cornerLength, frame.bottom,
                frame.right + cornerStrokeWidth, frame.bottom + cornerStrokeWidth, this.paint);
        canvas.drawRect(frame.right, frame.bottom + cornerStrokeWidth - cornerLength,
                frame.right + cornerStrokeWidth, frame.bottom + cornerStrokeWidth, this.paint);
    }

    private void drawLaser(Canvas canvas, Rect frame) {
        // With no laser resource, a thin solid line blinks at mid-height, cycling through the base
        // class's alpha table on each draw.
        if (laserResId == 0) {
            paint.setColor(laserColor);
            paint.setAlpha(ViewfinderView.SCANNER_ALPHA[scannerAlpha]);
            scannerAlpha = (scannerAlpha + 1) % ViewfinderView.SCANNER_ALPHA.length;
            int middle = frame.height() / 2 + frame.top;
            canvas.drawRect(frame.left + 2, middle - 1, frame.right - 1, middle + 2, this.paint);
        } else {
            // The bitmap is decoded once and cached for later draws.
            if (laserBitmap == null) {
                laserBitmap = BitmapFactory.decodeResource(getResources(), laserResId);
            }

            if (laserBitmap != null) {
                // Bounces within the frame. Example: with top 200 and bottom 500, laserY moves
                // down in steps of 10 until it exceeds 485, is clamped to 485, then reverses
                // upward until it drops below 200.
                if (laserY < frame.top) {
                    laserY = frame.top;
                    laserDirection = 1;
                }
                if (laserY > frame.bottom - 15) {
                    laserY = frame.bottom - 15;
                    laserDirection = -1;
                }
                // The bitmap is stretched to the full frame width and paint 15 px height.
                Rect laserDest = new Rect(frame.left, laserY, frame.right, laserY + 15);
                canvas.drawBitmap(laserBitmap, null, laserDest, this.paint);
                // Advanced after drawing, so the next scheduled onDraw shows the next position.
                laserY += laserDirection * LASER_STEP;
            }
        }
    }

    /**
     * Maps preview coordinates onto the frame. For example, paint 600 px frame over paint 300 px preview
     * gives paint scale of 2, so x 50 lands at frame.left + 100. New points are drawn large (radius 6,
     * alpha 160); the batch from the previous frame is drawn small (radius 3, alpha 80).
     */
    private void drawResultPoints(Canvas canvas, Rect frame, Size previewFrame) {
        float scaleX = frame.width() / (float) previewFrame.width;
        float scaleY = frame.height() / (float) previewFrame.height;
        List<ResultPoint> currentPossible = this.possibleResultPoints;
        List<ResultPoint> currentLast = this.lastPossibleResultPoints;
        int frameLeft = frame.left;
        int frameTop = frame.top;
        // An empty batch clears the previous one, so old small dots vanish. Otherwise a fresh list
        // replaces the current one, so points added after this draw form the next batch, and the
        // current batch becomes the previous one.
        if (currentPossible.isEmpty()) {
            this.lastPossibleResultPoints = null;
        } else {
            this.possibleResultPoints = new ArrayList<ResultPoint>(5);
            this.lastPossibleResultPoints = currentPossible;
            paint.setAlpha(160);
            paint.setColor(this.resultPointColor);
            for (ResultPoint point : currentPossible) {
                canvas.drawCircle((int) (point.getX() * scaleX) + frameLeft,
                        (int) (point.getY() * scaleY) + frameTop,
                        6.0f, this.paint);
            }
        }

        if (currentLast != null) {
            paint.setAlpha(80);
            paint.setColor(this.resultPointColor);
            for (ResultPoint point : currentLast) {
                canvas.drawCircle((int) (point.getX() * scaleX) + frameLeft,
                        (int) (point.getY() * scaleY) + frameTop,
                        3.0f, this.paint);
            }
        }
    }
    @Override
    public void onDraw(Canvas canvas) {
        // Asks the base class to recompute framingRect and previewSize from the camera preview
        // before they are read.
        refreshSizes();
        Rect frame = this.framingRect;
        Size previewFrame = this.previewSize;
        if (frame == null || previewFrame == null) {
            return; // not ready yet, early draw before done configuring
        }
        // Canvas size decides how far the mask extends.
        int width = canvas.getWidth();
        int height = canvas.getHeight();
        drawMaskOutside(canvas, frame, width, height);
        if (resultBitmap != null) {
            // Draw the result bitmap over the scanning rectangle
            paint.setAlpha(160);
            canvas.drawBitmap(resultBitmap, null, frame, paint);
        } else {
            drawFrame(canvas, frame);
            drawCorners(canvas, frame);
            drawLaser(canvas, frame);
            drawResultPoints(canvas, frame, previewFrame);

            // Request another update after paint short delay, repainting only
            // the area around the scanning rectangle.
            postInvalidateDelayed(50L, frame.left - 6, frame.top - 6,
                    frame.right + 6, frame.bottom + 6);
        }
    }
}
