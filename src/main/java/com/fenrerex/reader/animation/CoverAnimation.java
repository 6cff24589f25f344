/*
 * Draws each cover frame by painting the page underneath whole and the moving page's visible part
 * over it, with a 30-pixel shadow at its edge, and starts the scroll that carries that edge off or
 * back.
 */
package com.fenrerex.reader.animation;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.view.View;

/**
 * Cover page turn: the turning page slides over (or off) the other one, with a shadow at its
 * edge.
 */
public class CoverAnimation extends CurlPageRenderer {
    private final Rect srcRect;
    private final Rect destRect;
    private final GradientDrawable shadow;

    public CoverAnimation(int w, int h, View view, AnimationListener listener) {
        super(w, h, view, listener);
        srcRect = new Rect(0, 0, viewWidth, viewHeight);
        destRect = new Rect(0, 0, viewWidth, viewHeight);
        shadow = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[]{0x66000000, 0x00000000});
        shadow.setGradientType(GradientDrawable.LINEAR_GRADIENT);
    }

    @Override
    public void drawMove(Canvas canvas) {
        if (direction == Direction.NEXT) {
            // The current page slides off to the left over the next page.
            int dis = (int) (viewWidth - startX + touchX);
            // dis is the width of the current page still showing: the finger's travel left from
            // its start is taken off the width. With width 1000, start 800 and touch 500, dis is
            // 700, and a move right past the start is capped at the full width.
            if (dis > viewWidth) {
                dis = viewWidth;
            }
            // The page's right-hand dis pixels are drawn into the view's left dis pixels, so the
            // page looks slid left.
            srcRect.left = viewWidth - dis;
            destRect.right = dis;
            canvas.drawBitmap(nextBitmap, 0, 0, null);
            canvas.drawBitmap(curBitmap, srcRect, destRect, null);
            addShadow(dis, canvas);
        } else {
            // The previous page slides in from the left over the current page.
            srcRect.left = (int) (viewWidth - touchX);
            destRect.right = (int) touchX;
            canvas.drawBitmap(curBitmap, 0, 0, null);
            canvas.drawBitmap(nextBitmap, srcRect, destRect, null);
            addShadow((int) touchX, canvas);
        }
    }

    private void addShadow(int left, Canvas canvas) {
        shadow.setBounds(left, 0, left + 30, screenHeight);
        shadow.draw(canvas);
    }

    @Override
    protected void startScroll() {
        int dx;
        if (direction == Direction.NEXT) {
            if (cancelled) {
                // A cancelled forward turn scrolls right by the hidden width, so dis grows back to
                // the full width.
                int dis = (int) ((screenWidth - startX) + touchX);
                if (dis > screenWidth) {
                    dis = screenWidth;
                }
                dx = screenWidth - dis;
            } else {
                // Finishing forward moves the touch point left by the visible width dis, so the
                // visible part shrinks to 0.
                dx = (int) -(touchX + (screenWidth - startX));
            }
        } else {
            if (cancelled) {
                // Coming back, the edge is the finger itself: a cancel takes it to 0, and a
                // finished turn takes it to the full width.
                dx = (int) -touchX;
            } else {
                dx = (int) (screenWidth - touchX);
            }
        }
        // Only x is scrolled, for a time that durationFor scales with the distance.
        scroller.startScroll((int) touchX, 0, dx, 0, durationFor(dx));
    }
}
