/*
 * Fits a bitmap inside the view with a centring Matrix and draws it. crop maps a view-space
 * rectangle back through the inverse matrix to bitmap pixels and copies that region. The matrix is
 * rebuilt on every setBitmap and size change. Until the view has a size, the matrix stays identity
 * and crop works in raw bitmap coordinates. After release, crop returns null.
 */
package com.daltetec.com.xichuangzhu.bdsdk.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Shows a picture fitted and centred in the view; crop(frame) returns the part of the picture
 * under a rectangle given in view coordinates (the overlay's frame).
 */
public class CropView extends View {
    private Bitmap bitmap;
    /**
     * Maps bitmap pixels to view pixels; it stays identity until there is both a bitmap and a
     * non-zero view size.
     */
    private final Matrix matrix = new Matrix();

    public CropView(Context context) {
        super(context);
    }

    public CropView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CropView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Decodes the file, scaled down so its longer side stays near 2048 px. */
    public void setFilePath(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // The sample doubles while the longer side exceeds 2048. A 5000-px side gives sample 4
        // (5000/2 = 2500 is too large, 5000/4 = 1250 fits). For an unreadable file the bounds are
        // -1, the loop never runs, and the null decode result clears the picture.
        int sample = 1;
        while (Math.max(options.outWidth, options.outHeight) / sample > 2048) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        setBitmap(BitmapFactory.decodeFile(path, options));
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        updateMatrix();
        invalidate();
    }

    public void release() {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        bitmap = null;
        invalidate();
    }

    /** The picture under frame (view coordinates), at the picture's own resolution. */
    public Bitmap crop(Rect frame) {
        if (bitmap == null) {
            return null;
        }
        Matrix inverse = new Matrix();
        matrix.invert(inverse);
        RectF src = new RectF(frame);
        inverse.mapRect(src);
        // The region is clamped to the bitmap, so the parts of a frame that spill into the
        // letterbox around the picture are trimmed to the picture's edge.
        int left = Math.max(0, Math.round(src.left));
        int top = Math.max(0, Math.round(src.top));
        int right = Math.min(bitmap.getWidth(), Math.round(src.right));
        int bottom = Math.min(bitmap.getHeight(), Math.round(src.bottom));
        // When the frame misses the picture entirely, the view's own bitmap is returned rather
        // than a copy.
        if (right <= left || bottom <= top) {
            return bitmap;
        }
        return Bitmap.createBitmap(bitmap, left, top, right - left, bottom - top);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateMatrix();
    }

    private void updateMatrix() {
        matrix.reset();
        // The matrix is left as identity when there is nothing to fit; onSizeChanged calls this
        // again after layout.
        if (bitmap == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        // CENTER keeps the aspect ratio and centres the picture. For example, a 1000×500 bitmap in
        // a 500×500 view scales by 0.5 and is shifted 125 px down.
        matrix.setRectToRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()),
                new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A recycled bitmap is skipped, so drawing after release or after an outside recycle does
        // not fail.
        if (bitmap != null && !bitmap.isRecycled()) {
            canvas.drawBitmap(bitmap, matrix, null);
        }
    }
}
