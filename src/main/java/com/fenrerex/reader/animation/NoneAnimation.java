/*
 * Ends each turn at once when the scroll would start, and during a drag draws the page the turn
 * would reach, or the current page when cancelled.
 */
package com.fenrerex.reader.animation;

import android.graphics.Canvas;
import android.view.View;

/**
 * Page turn without animation: the page changes at once.
 */
public class NoneAnimation extends CurlPageRenderer {

    public NoneAnimation(int w, int h, View view, AnimationListener listener) {
        super(w, h, view, listener);
    }

    @Override
    public void drawMove(Canvas canvas) {
        canvas.drawBitmap(cancelled ? curBitmap : nextBitmap, 0, 0, null);
    }

    @Override
    protected void startScroll() {
        running = false;
        listener.onAnimationEnd();
    }
}
