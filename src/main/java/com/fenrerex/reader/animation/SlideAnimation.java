/*
 * Draws the slide page turn and plans its settle animation. While the finger moves, drawMove cuts
 * the current and the other page bitmap into source and destination rectangles, so the two pages
 * sit edge to edge, offset by the drag distance. When the finger lifts, startScroll gives the
 * scroller the distance still left, either to finish the turn or to return to the start.
 * Direction, startX, touchX, screenWidth, both bitmaps, cancelled and the scroller all come from
 * CurlPageRenderer.
 */
package com.fenrerex.reader.animation;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;

/**
 * Sliding page turn: the two pages move side by side with the finger.
 */
public class SlideAnimation extends CurlPageRenderer {
    /**
     * These four rectangles are made once. Each frame rewrites only one horizontal edge of each;
     * the other edges stay at the full view size.
     */
    private final Rect srcRect;
    private final Rect destRect;
    private final Rect nextSrcRect;
    private final Rect nextDestRect;

    public SlideAnimation(int w, int h, View view, AnimationListener listener) {
        super(w, h, view, listener);
        srcRect = new Rect(0, 0, viewWidth, viewHeight);
        destRect = new Rect(0, 0, viewWidth, viewHeight);
        nextSrcRect = new Rect(0, 0, viewWidth, viewHeight);
        nextDestRect = new Rect(0, 0, viewWidth, viewHeight);
    }

    @Override
    public void drawMove(Canvas canvas) {
        int dis;
        if (direction == Direction.NEXT) {
            // The current page leaves to the left, the next page follows from the right.
            dis = (int) (screenWidth - startX + touchX);
            // Dragging right of the start point makes dis exceed the width, which would give a
            // negative source edge. The clamp keeps the current page whole.
            if (dis > screenWidth) {
                dis = screenWidth;
            }
            srcRect.left = screenWidth - dis;
            destRect.right = dis;
            nextSrcRect.right = screenWidth - dis;
            nextDestRect.left = dis;
            canvas.drawBitmap(nextBitmap, nextSrcRect, nextDestRect, null);
            canvas.drawBitmap(curBitmap, srcRect, destRect, null);
        } else {
            // The previous page comes in from the left, pushing the current page right.
            dis = (int) (touchX - startX);
            if (dis < 0) {
                dis = 0;
                // Moving the start point with the finger makes a later move to the right count
                // from here, not from the first touch.
                startX = touchX;
            }
            srcRect.left = screenWidth - dis;
            destRect.right = dis;
            nextSrcRect.right = screenWidth - dis;
            nextDestRect.left = dis;
            canvas.drawBitmap(curBitmap, nextSrcRect, nextDestRect, null);
            canvas.drawBitmap(nextBitmap, srcRect, destRect, null);
        }
    }

    @Override
    protected void startScroll() {
        int dx;
        if (direction == Direction.NEXT) {
            if (cancelled) {
                // Cancelled forward turn: the scroll ends at startX, where dis is back to
                // screenWidth. With the numbers above, dx = 300 takes touchX from 600 to 900.
                int dis = (int) ((screenWidth - startX) + touchX);
                if (dis > screenWidth) {
                    dis = screenWidth;
                }
                dx = screenWidth - dis;
            } else {
                // Completed forward turn: the scroll ends at startX - screenWidth, where dis is 0
                // and the current page is fully off screen (600 - 780 = -180 in the example).
                dx = (int) -(touchX + (screenWidth - startX));
            }
        } else {
            if (cancelled) {
                // Cancelled backward turn: the scroll ends at startX, where dis is 0.
                dx = (int) -Math.abs(touchX - startX);
            } else {
                // Completed backward turn: the scroll ends at startX + screenWidth, where dis
                // equals the width and the previous page covers the screen.
                dx = (int) (screenWidth - (touchX - startX));
            }
        }
        scroller.startScroll((int) touchX, 0, dx, 0, durationFor(dx));
    }
}
