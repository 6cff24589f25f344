/*
 * Scrolls the pages vertically with two reusable page strips that move between a scrap queue and
 * an active list kept top to bottom. Each draw first lays out the strips by the touch movement
 * since the last layout. Moving up pulls the next page in below, after asking the listener, and
 * drops strips that leave at the top; moving down does the same at the top with the previous page.
 * Touches feed a VelocityTracker, and the release flings the scroller with the vertical speed.
 * Each fling frame moves the touch point, so the next draw lays out again.
 */
package com.fenrerex.reader.animation;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Continuous vertical scrolling through the pages: up to two page bitmaps lie one under the
 * other between the top and bottom margins and move with the finger, then fling on.
 */
public class ScrollAnimation extends PageAnimation {
    /**
     * Unit for computeCurrentVelocity: 1000 gives pixels per second.
     */
    private static final int VELOCITY_DURATION = 1000;

    /**
     * top and bottom are measured below the top margin, and destRect follows them; srcRect always
     * covers the whole bitmap.
     */
    private static final class PageStrip {
        Bitmap bitmap;
        Rect srcRect;
        Rect destRect;
        int top;
        int bottom;
    }

    private VelocityTracker velocity;
    private Bitmap nextBitmap;
    private final Bitmap bgBitmap;
    /**
     * The two strips are the only page bitmaps, and each sits either in scrapStrips or in
     * activeStrips.
     */
    private final ArrayDeque<PageStrip> scrapStrips = new ArrayDeque<>(2);
    private final List<PageStrip> activeStrips = new ArrayList<>(2);
    /**
     * While true, fillDown takes a strip without asking the listener whether a next page exists.
     */
    private boolean refreshing = true;

    public ScrollAnimation(int w, int h, int marginWidth, int marginHeight, View view, AnimationListener listener) {
        super(w, h, marginWidth, marginHeight, view, listener);
        bgBitmap = Bitmap.createBitmap(screenWidth, screenHeight, Bitmap.Config.ARGB_8888);
        for (int i = 0; i < 2; i++) {
            PageStrip strip = new PageStrip();
            strip.bitmap = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888);
            strip.srcRect = new Rect(0, 0, viewWidth, viewHeight);
            strip.destRect = new Rect(0, 0, viewWidth, viewHeight);
            strip.top = 0;
            strip.bottom = strip.bitmap.getHeight();
            scrapStrips.push(strip);
        }
        // The first layout places one strip at the top with nothing moved; refreshing is still
        // true, so the listener is not asked.
        layoutStrips();
        refreshing = false;
    }

    private void layoutStrips() {
        if (activeStrips.isEmpty()) {
            fillDown(0, 0);
            direction = Direction.NONE;
        } else {
            // This is the touch movement since the last layout. With lastY 500 and touchY 440 it
            // is -60, which moves the pages up 60 and may bring in the next page.
            int offset = (int) (touchY - lastY);
            if (offset > 0) {
                fillUp(activeStrips.get(0).top, offset);
            } else {
                fillDown(activeStrips.get(activeStrips.size() - 1).bottom, offset);
            }
            // The offset is used up, so a second draw of the same touch does not move the pages again.
            lastY = touchY;
        }
    }

    /** Moves the strips up by {@code offset} and adds the next page below the last one while there is room. */
    private void fillDown(int bottomEdge, int offset) {
        Iterator<PageStrip> it = activeStrips.iterator();
        while (it.hasNext()) {
            PageStrip strip = it.next();
            strip.top += offset;
            strip.bottom += offset;
            strip.destRect.top = strip.top;
            strip.destRect.bottom = strip.bottom;
            // A strip pushed fully above the top goes back to the scrap. If the last page added
            // was above (direction UP), the move has backed out of it, and the listener is told to
            // cancel.
            if (strip.bottom <= 0) {
                scrapStrips.add(strip);
                it.remove();
                if (direction == Direction.UP) {
                    listener.cancel();
                    direction = Direction.NONE;
                }
            }
        }
        // realEdge is the new bottom of the last strip (0 with no strips), and pages are added
        // while it is above the view's bottom.
        int realEdge = bottomEdge + offset;
        while (realEdge < viewHeight && activeStrips.size() < 2) {
            PageStrip strip = scrapStrips.peekFirst();
            if (strip == null) {
                return;
            }
            // nextBitmap points at the new strip while the listener is asked, and is set back if
            // there is no next page.
            Bitmap cancelBitmap = nextBitmap;
            nextBitmap = strip.bitmap;
            if (!refreshing) {
                // With no next page, the remaining strip (at most one, since a second is being
                // added) snaps back to fill the view, and the fling stops.
                if (!listener.hasNext()) {
                    nextBitmap = cancelBitmap;
                    for (PageStrip active : activeStrips) {
                        active.top = 0;
                        active.bottom = viewHeight;
                        active.destRect.top = active.top;
                        active.destRect.bottom = active.bottom;
                    }
                    abort();
                    return;
                }
            }
            scrapStrips.removeFirst();
            activeStrips.add(strip);
            direction = Direction.DOWN;
            // The new strip starts right under the one before; with a last bottom of 700 and
            // viewHeight 1000, it spans 700 to 1700.
            strip.top = realEdge;
            strip.bottom = realEdge + strip.bitmap.getHeight();
            strip.destRect.top = strip.top;
            strip.destRect.bottom = strip.bottom;
            realEdge += strip.bitmap.getHeight();
        }
    }

    /** Moves the strips down by {@code offset} and adds the previous page above the first one while there is room. */
    private void fillUp(int topEdge, int offset) {
        Iterator<PageStrip> it = activeStrips.iterator();
        while (it.hasNext()) {
            PageStrip strip = it.next();
            strip.top += offset;
            strip.bottom += offset;
            strip.destRect.top = strip.top;
            strip.destRect.bottom = strip.bottom;
            // A strip pushed fully below the view is scrapped. If the last page added was below
            // (direction DOWN), the move has backed out of it, and the listener cancels.
            if (strip.top >= viewHeight) {
                scrapStrips.add(strip);
                it.remove();
                if (direction == Direction.DOWN) {
                    listener.cancel();
                    direction = Direction.NONE;
                }
            }
        }
        int realEdge = topEdge + offset;
        while (realEdge > 0 && activeStrips.size() < 2) {
            PageStrip strip = scrapStrips.peekFirst();
            if (strip == null) {
                return;
            }
            Bitmap cancelBitmap = nextBitmap;
            nextBitmap = strip.bitmap;
            // With no previous page, the remaining strip snaps back to fill the view, and the
            // fling stops.
            if (!listener.hasPrev()) {
                nextBitmap = cancelBitmap;
                for (PageStrip active : activeStrips) {
                    active.top = 0;
                    active.bottom = viewHeight;
                    active.destRect.top = active.top;
                    active.destRect.bottom = active.bottom;
                }
                abort();
                return;
            }
            scrapStrips.removeFirst();
            // The strip goes in at index 0 to keep the list top to bottom, ending at realEdge just
            // above the old first strip.
            activeStrips.add(0, strip);
            direction = Direction.UP;
            strip.top = realEdge - strip.bitmap.getHeight();
            strip.bottom = realEdge;
            strip.destRect.top = strip.top;
            strip.destRect.bottom = strip.bottom;
            realEdge -= strip.bitmap.getHeight();
        }
    }

    /** Lays the pages out anew from the top (the page to show is drawn into the first strip next). */
    public void stopScroll() {
        // Every strip goes back to the scrap, so layoutStrips starts empty and places one strip at
        // 0 without asking the listener.
        refreshing = true;
        scrapStrips.addAll(activeStrips);
        activeStrips.clear();
        layoutStrips();
        refreshing = false;
    }

    @Override
    public boolean onTouch(MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();
        if (velocity == null) {
            // There is one tracker per gesture: it is obtained on the first event and recycled on
            // up or cancel.
            velocity = VelocityTracker.obtain();
        }
        velocity.addMovement(event);
        setTouchPoint(x, y);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                running = false;
                // setStartPoint also sets lastY to the finger, so the first layout of the gesture
                // moves nothing.
                setStartPoint(x, y);
                abort();
                break;
            case MotionEvent.ACTION_MOVE:
                velocity.computeCurrentVelocity(VELOCITY_DURATION);
                running = true;
                // The move itself is applied in draw, through layoutStrips.
                view.postInvalidate();
                break;
            case MotionEvent.ACTION_UP:
                running = false;
                // startAnimation reads the tracker's speed, so it has to run before the tracker is
                // recycled.
                startAnimation();
                recycleVelocity();
                break;
            case MotionEvent.ACTION_CANCEL:
                recycleVelocity();
                break;
        }
        return true;
    }

    private void recycleVelocity() {
        if (velocity != null) {
            velocity.recycle();
            velocity = null;
        }
    }

    @Override
    public void startAnimation() {
        super.startAnimation();
        int yVelocity = velocity == null ? 0 : (int) velocity.getYVelocity();
        // Only y is flung, from the current touch point, with bounds so wide that just the speed
        // running out ends the fling.
        scroller.fling(0, (int) touchY, 0, yVelocity, 0, 0, -Integer.MAX_VALUE, Integer.MAX_VALUE);
    }

    @Override
    public void draw(Canvas canvas) {
        // Layout comes first, so the strips follow the latest touch or fling point before they are
        // drawn.
        layoutStrips();
        canvas.drawBitmap(bgBitmap, 0, 0, null);
        canvas.save();
        // Strips are drawn below the top margin and clipped to the page area, so a strip partly
        // scrolled out is cut at the margins.
        canvas.translate(0, marginHeight);
        canvas.clipRect(0, 0, viewWidth, viewHeight);
        for (PageStrip strip : activeStrips) {
            canvas.drawBitmap(strip.bitmap, strip.srcRect, strip.destRect, null);
        }
        canvas.restore();
    }

    @Override
    public void advance() {
        if (scroller.computeScrollOffset()) {
            int x = scroller.getCurrX();
            int y = scroller.getCurrY();
            setTouchPoint(x, y);
            if (scroller.getFinalX() == x && scroller.getFinalY() == y) {
                running = false;
                listener.onAnimationEnd();
            }
            view.postInvalidate();
        }
    }

    @Override
    public void abort() {
        if (!scroller.isFinished()) {
            scroller.abortAnimation();
            // Only running is cleared here; the listener is not told of an end.
            running = false;
        }
    }

    @Override
    public Bitmap getBgBitmap() {
        return bgBitmap;
    }

    @Override
    public Bitmap getNextBitmap() {
        return nextBitmap;
    }

    @Override
    public void destroy() {
        super.destroy();
        recycleVelocity();
        bgBitmap.recycle();
        // Each strip bitmap is recycled wherever it lies, and nextBitmap is always one of them or
        // unset.
        for (PageStrip strip : activeStrips) {
            strip.bitmap.recycle();
        }
        for (PageStrip strip : scrapStrips) {
            strip.bitmap.recycle();
        }
    }
}
