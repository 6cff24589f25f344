package com.fenrerex.reader.animation;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A page turn over two page bitmaps, drawn as a curl: the corner of the turning page follows
 * the finger, the page folds over along the line halfway between the corner and the finger, its
 * back (a paler mirror image) lies over the page, and the page underneath shows where it was
 * lifted. The other sideways turns extend this class and draw their own frames.
 */
public class CurlPageRenderer extends BitmapPageAnimation {
    private final Paint backPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Paint shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Matrix mirror = new Matrix();
    private final float shadowWidth;

    public CurlPageRenderer(int w, int h, View view, AnimationListener listener) {
        super(w, h, view, listener);
        ColorMatrix pale = new ColorMatrix(new float[]{
                0.55f, 0, 0, 0, 100,
                0, 0.55f, 0, 0, 100,
                0, 0, 0.55f, 0, 100,
                0, 0, 0, 1, 0});
        backPaint.setColorFilter(new ColorMatrixColorFilter(pale));
        shadowWidth = 24f * view.getResources().getDisplayMetrics().density;
    }

    // ── used by the EPUB curl view ──

    /** The bitmap the page to turn to is drawn into. */
    public Bitmap getBitmap() {
        return getNextBitmap();
    }

    /** The page drawn last becomes the turning page. */
    public void drawPage() {
        changePage();
    }

    public void setStart(float x, float y) {
        setStartPoint(x, y);
    }

    public void setEnd(float x, float y) {
        setTouchPoint(x, y);
    }

    /** Runs the turn set up by setStart, setDirection and setEnd to its end. */
    public void start() {
        cancelled = false;
        startAnimation();
    }

    public void update() {
        advance();
    }

    public boolean isAnimating() {
        return isRunning();
    }

    public void cancel() {
        abort();
    }

    public void release() {
        destroy();
    }

    // ── used by the page view ──

    /** The page the loader moved to is about to be drawn: the shown page becomes the turning one. */
    public void resetCurl() {
        changePage();
    }

    private float cornerY() {
        return startY < screenHeight / 2f ? 0 : screenHeight;
    }

    @Override
    protected void startScroll() {
        float cornerY = cornerY();
        float targetX;
        if (direction == Direction.NEXT) {
            targetX = cancelled ? screenWidth : -screenWidth;
        } else {
            targetX = cancelled ? 0 : screenWidth;
        }
        int dx = (int) (targetX - touchX);
        int dy = (int) (cornerY - touchY);
        scroller.startScroll((int) touchX, (int) touchY, dx, dy, durationFor(dx));
    }

    @Override
    public void drawMove(Canvas canvas) {
        Bitmap folding = direction == Direction.NEXT ? curBitmap : nextBitmap;
        Bitmap under = direction == Direction.NEXT ? nextBitmap : curBitmap;
        float cx = screenWidth;
        float cy = cornerY();
        // Where the corner is now: the finger going forward; coming back, the page returns from
        // the left as the finger crosses the screen.
        float ex = direction == Direction.NEXT ? touchX : 2 * touchX - screenWidth;
        float ey = Math.max(0, Math.min(screenHeight, touchY));
        float dx = ex - cx;
        float dy = ey - cy;
        if (dx * dx + dy * dy < 1f) {
            canvas.drawBitmap(folding, 0, 0, null);
            return;
        }
        float mx = (cx + ex) / 2f;
        float my = (cy + ey) / 2f;

        float[][] page = {{0, 0}, {screenWidth, 0}, {screenWidth, screenHeight}, {0, screenHeight}};
        List<float[]> stay = clip(page, mx, my, dx, dy, true);
        List<float[]> lifted = clip(page, mx, my, dx, dy, false);

        canvas.drawBitmap(under, 0, 0, null);

        // Shadow of the lifted page on the page underneath, along the fold.
        if (!lifted.isEmpty()) {
            float len = (float) Math.sqrt(dx * dx + dy * dy);
            float ux = -dx / len;
            float uy = -dy / len;
            shadowPaint.setShader(new LinearGradient(mx, my, mx + ux * shadowWidth, my + uy * shadowWidth,
                    0x66000000, 0x00000000, Shader.TileMode.CLAMP));
            canvas.save();
            canvas.clipPath(toPath(lifted));
            canvas.drawRect(0, 0, screenWidth, screenHeight, shadowPaint);
            canvas.restore();
        }

        if (!stay.isEmpty()) {
            canvas.save();
            canvas.clipPath(toPath(stay));
            canvas.drawBitmap(folding, 0, 0, null);
            canvas.restore();
        }

        // The back of the lifted part, mirrored over the fold line.
        if (!lifted.isEmpty()) {
            float len2 = dx * dx + dy * dy;
            float nx = dx * dx / len2;
            float ny = dy * dy / len2;
            float nxy = dx * dy / len2;
            float c = (mx * dx + my * dy) / len2;
            mirror.setValues(new float[]{
                    1 - 2 * nx, -2 * nxy, 2 * c * dx,
                    -2 * nxy, 1 - 2 * ny, 2 * c * dy,
                    0, 0, 1});
            List<float[]> back = new ArrayList<>();
            for (float[] p : lifted) {
                float[] q = {p[0], p[1]};
                mirror.mapPoints(q);
                back.add(q);
            }
            canvas.save();
            canvas.clipPath(toPath(back));
            canvas.concat(mirror);
            canvas.drawBitmap(folding, 0, 0, backPaint);
            canvas.restore();
        }
    }

    /** The page polygon on one side of the fold line through (mx, my) across (dx, dy). */
    private static List<float[]> clip(float[][] poly, float mx, float my, float dx, float dy, boolean keepFar) {
        List<float[]> out = new ArrayList<>();
        int n = poly.length;
        for (int i = 0; i < n; i++) {
            float[] a = poly[i];
            float[] b = poly[(i + 1) % n];
            float fa = side(a, mx, my, dx, dy, keepFar);
            float fb = side(b, mx, my, dx, dy, keepFar);
            if (fa >= 0) {
                out.add(a);
            }
            if ((fa >= 0) != (fb >= 0)) {
                float t = fa / (fa - fb);
                out.add(new float[]{a[0] + (b[0] - a[0]) * t, a[1] + (b[1] - a[1]) * t});
            }
        }
        return out;
    }

    private static float side(float[] p, float mx, float my, float dx, float dy, boolean keepFar) {
        float f = (p[0] - mx) * dx + (p[1] - my) * dy;
        return keepFar ? f : -f;
    }

    private static Path toPath(List<float[]> poly) {
        Path path = new Path();
        for (int i = 0; i < poly.size(); i++) {
            float[] p = poly.get(i);
            if (i == 0) {
                path.moveTo(p[0], p[1]);
            } else {
                path.lineTo(p[0], p[1]);
            }
        }
        path.close();
        return path;
    }
}
