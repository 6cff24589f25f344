/*
 * Holds the two page bitmaps of a sideways turn and turns touch events into that turn. A drag past
 * the touch slop picks the direction from its first move and asks the listener whether that page
 * exists, while a tap picks the direction from the screen half. The release hands the rest of the
 * turn to startScroll on the scroller. Each frame, advance moves the touch point along the
 * scroller, and finish ends the turn and tells the listener. Subclasses draw each frame in
 * drawMove from the bitmaps, the direction and the touch point.
 */
package com.fenrerex.reader.animation;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * A sideways turn between two page bitmaps: the page shown (current) and the page turned to
 * (next). Dragging left or a tap on the right half turns forward, dragging right or a tap on the
 * left half turns back; dragging back against the turn cancels it.
 */
public abstract class BitmapPageAnimation extends PageAnimation {
    /**
     * curBitmap holds the page the turn leaves and nextBitmap the page it reaches; both are
     * viewWidth by viewHeight and swap roles in changePage.
     */
    protected Bitmap curBitmap;
    protected Bitmap nextBitmap;
    /**
     * Set while dragging when the finger moves back against the turn, read by startScroll to take
     * the turn back, and cleared once the page at rest is restored.
     */
    protected boolean cancelled;

    private int moveX;
    private int moveY;
    /**
     * moving is set once the drag passes the slop, and turningNext keeps the chosen direction.
     * noPage marks a drag toward a missing page, which then does nothing until the next down.
     */
    private boolean moving;
    private boolean turningNext;
    private boolean noPage;

    public BitmapPageAnimation(int w, int h, View view, AnimationListener listener) {
        this(w, h, 0, 0, view, listener);
    }

    public BitmapPageAnimation(int w, int h, int marginWidth, int marginHeight, View view, AnimationListener listener) {
        super(w, h, marginWidth, marginHeight, view, listener);
        curBitmap = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888);
        nextBitmap = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888);
    }

    /** The page turned to becomes the current page; the old current bitmap takes the next page. */
    public void changePage() {
        // Only the references swap, with no pixels moved; afterwards nextBitmap is the old current
        // bitmap, which getNextBitmap hands out.
        Bitmap bitmap = curBitmap;
        curBitmap = nextBitmap;
        nextBitmap = bitmap;
    }

    /** Draws a frame of the turn. */
    public abstract void drawMove(Canvas canvas);

    /** Draws the page at rest. */
    public void drawStatic(Canvas canvas) {
        // At rest, nextBitmap holds the page reached by the last turn, or the restored page after
        // a cancel.
        canvas.drawBitmap(nextBitmap, 0, 0, null);
    }

    /** Where the scroller takes the touch point from here: ends the turn, or undoes it when cancelled. */
    protected abstract void startScroll();

    @Override
    public void startAnimation() {
        super.startAnimation();
        startScroll();
    }

    @Override
    public boolean onTouch(MotionEvent event) {
        final int slop = ViewConfiguration.get(view.getContext()).getScaledTouchSlop();
        int x = (int) event.getX();
        int y = (int) event.getY();
        setTouchPoint(x, y);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A new touch first stops any scroll still running, so the previous turn ends and
                // its listener is told before the state is reset.
                abort();
                moveX = 0;
                moveY = 0;
                moving = false;
                noPage = false;
                turningNext = false;
                running = false;
                cancelled = false;
                setStartPoint(x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                if (!moving) {
                    // Once either axis passes the slop, the touch stays a drag for the rest of the
                    // gesture; with a slop of 8, a move from x 100 to 109 starts it.
                    moving = Math.abs(startX - x) > slop || Math.abs(startY - y) > slop;
                }
                if (moving) {
                    if (moveX == 0 && moveY == 0) {
                        // The first move past the slop decides the direction: rightwards turns
                        // back, and leftwards or straight vertical (x - startX of 0) turns
                        // forward.
                        if (x - startX > 0) {
                            turningNext = false;
                            boolean hasPrev = listener.hasPrev();
                            setDirection(Direction.PRE);
                            if (!hasPrev) {
                                noPage = true;
                                return true;
                            }
                        } else {
                            turningNext = true;
                            boolean hasNext = listener.hasNext();
                            setDirection(Direction.NEXT);
                            if (!hasNext) {
                                noPage = true;
                                return true;
                            }
                        }
                    } else if (!noPage) {
                        // Each later move is compared with the previous move point. For a forward
                        // turn, a step right sets cancelled and a step left clears it, so the last
                        // step before release decides.
                        cancelled = turningNext ? x - moveX > 0 : x - moveX < 0;
                    }
                    moveX = x;
                    moveY = y;
                    if (!noPage) {
                        running = true;
                        view.invalidate();
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A release without a drag is a tap, and a cancel event without a drag is ignored.
                if (!moving) {
                    if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                        return true;
                    }
                    // A tap on the right half turns forward; with screenWidth 1080, any x from 540
                    // up counts as right.
                    turningNext = x >= screenWidth / 2;
                    if (turningNext) {
                        boolean hasNext = listener.hasNext();
                        setDirection(Direction.NEXT);
                        if (!hasNext) {
                            return true;
                        }
                    } else {
                        boolean hasPrev = listener.hasPrev();
                        setDirection(Direction.PRE);
                        if (!hasPrev) {
                            return true;
                        }
                    }
                }
                // A drag toward a missing page ends here, with no scroll and no listener call.
                if (noPage) {
                    return true;
                }
                // The listener hears of the undo before startScroll takes the touch point back.
                if (cancelled) {
                    listener.cancel();
                }
                startAnimation();
                view.invalidate();
                break;
        }
        return true;
    }

    @Override
    public void draw(Canvas canvas) {
        if (running) {
            drawMove(canvas);
        } else {
            if (cancelled) {
                // The turn was undone: the page shown before it is the page at rest again.
                new Canvas(nextBitmap).drawBitmap(curBitmap, 0, 0, null);
                cancelled = false;
            }
            drawStatic(canvas);
        }
    }

    @Override
    public void advance() {
        if (scroller.computeScrollOffset()) {
            int x = scroller.getCurrX();
            int y = scroller.getCurrY();
            setTouchPoint(x, y);
            // The frame that reaches the scroller's final point ends the turn.
            if (scroller.getFinalX() == x && scroller.getFinalY() == y) {
                finish();
            }
            view.postInvalidate();
        }
    }

    @Override
    public void abort() {
        if (!scroller.isFinished()) {
            scroller.abortAnimation();
            // Jumping to the scroll's end point makes the next frame draw the finished state.
            setTouchPoint(scroller.getFinalX(), scroller.getFinalY());
            finish();
            view.postInvalidate();
        }
    }

    /**
     * Acts only on a running turn, so calls from both abort and advance tell the listener once. A
     * cancelled turn copies the shown page back into nextBitmap first.
     */
    private void finish() {
        if (running) {
            running = false;
            if (cancelled) {
                new Canvas(nextBitmap).drawBitmap(curBitmap, 0, 0, null);
                cancelled = false;
            }
            listener.onAnimationEnd();
        }
    }

    /** Time of a scroll over {@code dx}: 400 ms for the whole width. */
    protected int durationFor(int dx) {
        // Scales 400 ms by the share of the width, so dx -540 on a 1080 width gives 200 ms. The
        // outer max keeps at least 1 ms, and the inner one avoids dividing by zero.
        return Math.max(1, 400 * Math.abs(dx) / Math.max(1, screenWidth));
    }

    @Override
    public Bitmap getBgBitmap() {
        // The background is drawn into the same bitmap as the page to show.
        return nextBitmap;
    }

    @Override
    public Bitmap getNextBitmap() {
        return nextBitmap;
    }

    @Override
    public void destroy() {
        super.destroy();
        // Both bitmaps are recycled after the scroll stops, so the animation must not draw again.
        curBitmap.recycle();
        nextBitmap.recycle();
    }
}
