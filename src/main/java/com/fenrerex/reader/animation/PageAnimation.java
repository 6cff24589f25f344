package com.fenrerex.reader.animation;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.Scroller;

/**
 * A page turn of the text reader: follows the finger, then finishes (or cancels) the turn on a
 * Scroller, and draws the page bitmaps for each frame.
 */
public abstract class PageAnimation {
    public enum Direction {
        NONE, NEXT, PRE, UP, DOWN
    }

    /**
     * Asked whether a neighbouring page exists (the page view moves its loader there when it
     * does), and told when a turn is cancelled or finished.
     */
    public interface AnimationListener {
        boolean hasNext();

        default boolean hasPrev() {
            return hasPrevious();
        }

        default boolean hasPrevious() {
            return false;
        }

        default void cancel() {
        }

        default void onAnimationEnd() {
        }
    }

    protected final View view;
    protected final Scroller scroller;
    protected final AnimationListener listener;
    protected Direction direction = Direction.NONE;
    protected boolean running;

    protected final int screenWidth;
    protected final int screenHeight;
    protected final int marginWidth;
    protected final int marginHeight;
    protected final int viewWidth;
    protected final int viewHeight;

    protected float startX;
    protected float startY;
    protected float touchX;
    protected float touchY;
    protected float lastX;
    protected float lastY;

    public PageAnimation(int w, int h, View view, AnimationListener listener) {
        this(w, h, 0, 0, view, listener);
    }

    public PageAnimation(int w, int h, int marginWidth, int marginHeight, View view, AnimationListener listener) {
        this.screenWidth = w;
        this.screenHeight = h;
        this.marginWidth = marginWidth;
        this.marginHeight = marginHeight;
        this.viewWidth = Math.max(1, w - marginWidth * 2);
        this.viewHeight = Math.max(1, h - marginHeight * 2);
        this.view = view;
        this.listener = listener;
        this.scroller = new Scroller(view.getContext(), new LinearInterpolator());
    }

    public void setStartPoint(float x, float y) {
        startX = x;
        startY = y;
        lastX = x;
        lastY = y;
    }

    public void setTouchPoint(float x, float y) {
        lastX = touchX;
        lastY = touchY;
        touchX = x;
        touchY = y;
    }

    public void setDirection(Direction direction) {
        this.direction = direction;
    }

    public Direction getDirection() {
        return direction;
    }

    /** Sets the direction of a turn started from code (the start and touch points are set before). */
    public void start(Direction direction) {
        setDirection(direction);
    }

    /** Runs the rest of the turn on the scroller. */
    public void startAnimation() {
        running = true;
    }

    public boolean isRunning() {
        return running;
    }

    /** Feeds a touch event of the page view. */
    public abstract boolean onTouch(MotionEvent event);

    public abstract void draw(Canvas canvas);

    /** One frame of the running turn (from computeScroll). */
    public abstract void advance();

    /** Stops the running turn where it would end. */
    public abstract void abort();

    /** The bitmap the page background is drawn into. */
    public abstract Bitmap getBgBitmap();

    /** The bitmap the page to show is drawn into. */
    public abstract Bitmap getNextBitmap();

    /** Releases the bitmaps. */
    public void destroy() {
        abort();
    }
}
