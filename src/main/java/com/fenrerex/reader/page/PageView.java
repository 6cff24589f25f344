/*
 * A custom View that renders a book page through a swappable PageAnimation and overlays TTS
 * highlight rects, a text selection and its two drag handles. onTouchEvent sends each gesture down
 * one of three paths: dragging a selection handle, a long-press selection that later moves extend,
 * or the animation. A tap dismisses an open selection, and a still tap in the central region
 * reports onCenterTap. The PageLoader from getOrCreatePageController maps touch points to text
 * positions and draws pages into the animation's bitmaps, while the animation steps the loader
 * through animationListener. setPageMode builds no animation until the view has a size, yet
 * onDraw, touches and turns call into one.
 */
package com.fenrerex.reader.page;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.fenrerex.reader.animation.CoverAnimation;
import com.fenrerex.reader.animation.CurlAnimation;
import com.fenrerex.reader.animation.CurlPageRenderer;
import com.fenrerex.reader.animation.NoneAnimation;
import com.fenrerex.reader.animation.PageAnimation;
import com.fenrerex.reader.animation.ScrollAnimation;
import com.fenrerex.reader.animation.SlideAnimation;
import com.fenrerex.reader.model.CollBookBean;

import java.util.List;

/**
 * Book page widget: draws the page animation, text selection and TTS highlights
 */
public class PageView extends View {
    private static final String TAG = "BookPageWidget";
    private PageAnimation animation;

    private PageLoader pageController;
    /**
     * Set once onSizeChanged supplies a size. prepareTurn and commitTurn do nothing before that.
     */
    private boolean ready;


    private int viewWidth = 0;
    private int viewHeight = 0;
    /**
     * Position of the latest ACTION_DOWN. It is used for the touch-slop test and as the point
     * whose character a long press selects.
     */
    private int downX = 0, downY = 0;

    /**
     * Becomes true once the finger leaves the touch slop and stays true until the next down. It is
     * what separates taps from drags.
     */
    private boolean moved = false;

    private int bgColor = 0xFFCEC29C;
    private PageMode pageMode = PageMode.SIMULATION;
    /**
     * Refreshed from isTouchAllowed on each down that misses the handles. While false, the rest of
     * that gesture is swallowed.
     */
    private boolean touchEnabled = true;
    private TouchListener touchListener;

    private final Paint selectPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint cursorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint ttsPaint    = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Rects of the current selection as returned by the controller. Null or empty means no
     * selection, which also turns off handle hit testing.
     */
    private List<RectF> textRects;
    private List<RectF> ttsRects;

    /**
     * Selection endpoints. moveHandle swaps them when needed so startSelect never sorts after
     * endSelect.
     */
    private PageLoader.TextPosition startSelect, endSelect;
    /**
     * Handle grabbed by the current gesture: 0 none, 1 start, 2 end.
     */
    private int touchRegion;
    /**
     * pressing is true during a handle drag or after a long press; longPressed only after a long
     * press. Either one routes moves to selection instead of the page.
     */
    private boolean pressing, longPressed;
    /**
     * Posted on down with the system long-press timeout. It is removed on up, cancel and moves
     * past the slop, so it only fires while the finger stays still.
     */
    private final Runnable longPressRunnable = new Runnable() {
        @Override public void run() { onLongPress(); }
    };

    //  cursor handle geometry (px, set in constructor)
    private float handleRadius;   // circle radius
    private float handlePadding;  // hit area padding

    public PageView(Context context) { this(context, null); }
    public PageView(Context context, AttributeSet attrs) { this(context, attrs, 0); }

    /**
     * Handle and TTS sizes scale with display density: at density 3 the handle radius is 30 px and
     * the hit padding 48 px.
     */
    public PageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        selectPaint.setColor(0x403F8CFF);
        selectPaint.setStyle(Paint.Style.FILL);
        cursorPaint.setColor(0xFF3F8CFF);
        cursorPaint.setStyle(Paint.Style.FILL);
        ttsPaint.setColor(0x8062C4F0);
        ttsPaint.setStyle(Paint.Style.FILL);

        final float dp = getResources().getDisplayMetrics().density;
        handleRadius  = 10f * dp;
        handlePadding = 16f * dp;    // hit slop around the handles
        ttsCornerRadius = 2f * dp;
        ttsPaddingX     = 1.5f * dp;
        ttsPaddingY     = 1f * dp;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Records the size and forwards it to an existing controller. getOrCreatePageController
        // handles the case where the controller is created after sizing.
        super.onSizeChanged(w, h, oldw, oldh);

        viewWidth = w;
        viewHeight = h;

        ready = true;

        if (pageController != null) pageController.setViewSize(w, h);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The result of super is ignored. Every event is consumed, since each path returns true.
        super.onTouchEvent(event);

        // When the last down was refused, everything except a new down is swallowed, but up and
        // cancel still drop the pending long-press callback.
        if (!touchEnabled && event.getAction() != MotionEvent.ACTION_DOWN) {
            if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                removeCallbacks(longPressRunnable);
            }
            return true;
        }

        final int x = (int) event.getX(), y = (int) event.getY();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = x; downY = y; moved = false;
                longPressed = false;
                // A down inside a handle hit area starts a handle drag. It schedules no long
                // press, never reaches the animation and stops any running turn.
                touchRegion = getTouchHandle(x, y);
                if (touchRegion != 0) {
                    pressing = true;
                    removeCallbacks(longPressRunnable);
                    abortAnimation();
                    notifyTurnStart();
                    return true;
                }
                pressing = false;
                touchEnabled = touchListener.isTouchAllowed();
                removeCallbacks(longPressRunnable);
                // A long press is only scheduled when touch is allowed for this gesture.
                if (touchEnabled) postDelayed(longPressRunnable, ViewConfiguration.getLongPressTimeout());
                animation.onTouch(event);
                break;

            case MotionEvent.ACTION_MOVE:
                final int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
                if (!moved) {
                    moved = Math.abs(downX - event.getX()) > slop || Math.abs(downY - event.getY()) > slop;
                }
                // Order matters: a handle drag is checked first, then long-press selection, then
                // page dragging. Once a long press has fired, moves extend the selection and never
                // reach the animation.
                if (touchRegion != 0) {
                    moveHandle(x, y, touchRegion == 1);
                    return true;
                }
                if (pressing || longPressed) {
                    removeCallbacks(longPressRunnable);
                    extendSelection(x, y);
                    return true;
                }
                // The animation gets moves only after the slop is exceeded, so small jitter does
                // not start a turn.
                if (moved) {
                    removeCallbacks(longPressRunnable);
                    animation.onTouch(event);
                }
                return true;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                removeCallbacks(longPressRunnable);

                // Ending a handle drag or a long-press selection hands the selection to the
                // listener instead of turning a page.
                if (touchRegion != 0 || pressing || longPressed) {
                    touchRegion = 0;
                    finishSelection();
                    return true;
                }

                // Has selection → tap to dismiss
                if (textRects != null && !textRects.isEmpty() && !moved) {
                    // Only a still tap dismisses a selection. A drag with a selection open falls
                    // through and is treated as a page gesture.
                    resetSelection();
                    return true;
                }

                //  delegate turn detection to the animation
                if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                    // A cancel skips the highlight and centre-tap checks.
                    animation.onTouch(event);
                    break;
                }

                //  center tap for menu
                if (!moved) {
                    // A tap on a highlight takes precedence over the centre menu.
                    if (pageController != null && pageController.handleHighlightClick(x, y)) return true;

                    // Built once, from the size at the first tap: the middle 3/5 of the width and
                    // 5/7 of the height. For 1080x1920 that gives (216, 274, 864, 1645).
                    if (centerRect == null) {
                        centerRect = new RectF(
                                viewWidth / 5, viewHeight / 7,
                                viewWidth * 4 / 5, viewHeight * 6 / 7
                        );
                    }
                    if (centerRect.contains(x, y)) {
                        if (touchListener != null) touchListener.onCenterTap();
                        return true;
                    }
                }
                // Taps outside the centre and the ends of drags go to the animation, which decides
                // whether a turn happens.
                animation.onTouch(event);
                break;
        }
        return true;
    }

    private RectF centerRect = null;

    public PageLoader getOrCreatePageController(CollBookBean collBookBean) {
        // The controller is created only once. Later calls return the existing one whatever book
        // is passed.
        if (pageController != null) return pageController;
        pageController = new BookPageController(this, collBookBean);
        // If the view is already sized, the controller gets the size immediately instead of
        // waiting for onSizeChanged.
        if (viewWidth != 0 || viewHeight != 0) pageController.setViewSize(viewWidth, viewHeight);
        return pageController;
    }

    public void abortAnimation() { animation.abort(); }

    @Override
    public void computeScroll() {
        //Finish scroll and refresh screen
        animation.advance();
        super.computeScroll();
    }

    public boolean nextPage() {
        // Returns false in scroll mode, where no programmatic turn is made. Otherwise it returns
        // true even when no page exists in that direction.
        if (animation instanceof com.fenrerex.reader.animation.ScrollAnimation) return false;
        startPageTurn(PageAnimation.Direction.NEXT);
        return true;
    }

    public boolean prevPage() {
        if (animation instanceof com.fenrerex.reader.animation.ScrollAnimation) return false;
        startPageTurn(PageAnimation.Direction.PRE);
        return true;
    }

    //  turns the page programmatically in the given direction
    private void startPageTurn(PageAnimation.Direction dir) {
        if (touchListener == null) return;
        abortAnimation();

        if (dir == PageAnimation.Direction.NEXT) {
            // Start the drag from the bottom-right corner.
            animation.setStartPoint(viewWidth, viewHeight);
            animation.setTouchPoint(viewWidth, viewHeight);
            final boolean hasNext = tryNextPage();
            animation.start(dir);
            if (!hasNext) return;
        } else {
            // Start the drag from the bottom-left corner.
            animation.setStartPoint(0, viewHeight);
            animation.setTouchPoint(0, viewHeight);
            animation.start(dir);
            if (!tryPrevPage()) return;
        }
        animation.startAnimation();
        postInvalidate();
    }
    /**
     * Runs from the delayed runnable. It selects the single character under the original down
     * point and marks the gesture as a selection, so later moves extend it.
     */
    private void onLongPress() {
        longPressed = true;
        pressing = true;

        abortAnimation();

        if (pageController != null) {
            startSelect = endSelect = pageController.getCharAt(downX, downY);
            updateSelection();
        }
        performHapticFeedback(android.view.HapticFeedbackConstants.LONG_PRESS);
    }

    //  resets selection, notifies the listener, then pages
    private boolean tryNextPage() {
        resetSelection();
        touchListener.onBeforeNext();
        // The loader's answer is the result, which the animation also reads through hasNext and
        // hasPrev.
        return pageController.nextPage();
    }

    private boolean tryPrevPage() {
        resetSelection();
        touchListener.onBeforePrev();
        return pageController.prevPage();
    }

    private void notifyTurnStart() { if (touchListener != null) touchListener.onTurnStart(); }

    /**
     * Returns {@code TOUCH_REGION_START} when the touch point falls inside the start
     * handle (expanded by {@code handlePadding}), {@code TOUCH_REGION_END} for the
     * end handle, or {@code TOUCH_REGION_NONE} otherwise.
     */
    private int getTouchHandle(int x, int y) {
        // Start is tested first, so where the padded areas overlap on a short selection, the start
        // handle wins.
        if (textRects == null || textRects.isEmpty()) return 0;
        if (startHandleRect.contains(x, y)) return 1;
        if (endHandleRect.contains(x, y)) return 2;
        return 0;
    }

    /**
     * getTouchHandle returns the literal values 0, 1 and 2, which match these constants.
     */
    private static final int TOUCH_REGION_NONE  = 0;
    private static final int TOUCH_REGION_START = 1;
    private static final int TOUCH_REGION_END   = 2;

    private final RectF ttsRect = new RectF();
    private float ttsCornerRadius, ttsPaddingX, ttsPaddingY;

    // Cached touch rects for start/end handles — updated whenever textRects change.
    private final RectF startHandleRect = new RectF();
    private final RectF endHandleRect   = new RectF();

    /**
     * Each hit area is a square 2(r+p) wide centred on the handle's x, running from p above the
     * rect bottom to p below the circle. With r = 30, p = 48, left = 100 and bottom = 500, the
     * start area is (22, 452, 178, 608).
     */
    private void updateHandleRects() {
        if (textRects == null || textRects.isEmpty()) {
            startHandleRect.setEmpty();
            endHandleRect.setEmpty();
            return;
        }
        RectF first = textRects.get(0);
        RectF last  = textRects.get(textRects.size() - 1);
        final float r = handleRadius, p = handlePadding;

        // Start handle sits below the first rect's left edge.
        startHandleRect.set(first.left  - r - p, first.bottom  - p,
                            first.left  + r + p, first.bottom  + r * 2f + p);

        // End handle sits below the last rect's right edge.
        endHandleRect.set(  last.right  - r - p, last.bottom   - p,
                            last.right  + r + p, last.bottom   + r * 2f + p);
    }

    /**
     * The drawn shape spans px ± r horizontally and py to py + 2r vertically. That is the area
     * updateHandleRects pads by handlePadding.
     */
    private void drawHandle(Canvas canvas, float px, float py, boolean isStart) {
        final float r  = handleRadius;
        final float cy = py + r;   // circle centre one radius below py

        canvas.drawCircle(px, cy, r, cursorPaint);

        // Square corner joining the circle to py, on the inner side of px.
        if (isStart) {
            canvas.drawRect(px,     py, px + r, cy, cursorPaint);
        } else {
            canvas.drawRect(px - r, py, px,     cy, cursorPaint);
        }
    }

    private void drawHandles(Canvas canvas) {
        if (textRects == null || textRects.isEmpty()) return;
        RectF first = textRects.get(0);
        RectF last  = textRects.get(textRects.size() - 1);
        // Start handle below the left edge of the FIRST rect (py = first.bottom)
        drawHandle(canvas, first.left,  first.bottom, true);
        // End handle below the right edge of the LAST rect  (py = last.bottom)
        drawHandle(canvas, last.right,  last.bottom,  false);
    }


    /**
     * Called when the animation abandons a turn. The listener is told first, then the loader
     * restores its current page.
     */
    private void cancelTurn() { touchListener.cancel(); pageController.adjustCurrentPage(); }

    public Bitmap getBgBitmap() { return animation == null ? null : animation.getBgBitmap(); }
    public Bitmap getNextBitmap() { return animation == null ? null : animation.getNextBitmap(); }

    public void setBgColor(int color) {
        bgColor = color;
        //  stronger highlight on dark backgrounds
        final int r = (color >> 16) & 0xff;
        final int g = (color >> 8)  & 0xff;
        final int b =  color        & 0xff;
        final boolean dark = r * 3 + g * 6 + b < 1280;  // weighted luminance threshold
        ttsPaint.setColor(dark ? 0x9962C4F0 : 0x8062C4F0);
    }

    void setPageMode(PageMode mode) {
        // With a zero size only the mode is stored. SCROLL reads the loader's top margin, so the
        // controller must already exist.
        pageMode = mode;
        if (viewWidth == 0 || viewHeight == 0) return;
        switch (mode) {
            case SIMULATION: animation = new CurlAnimation   (viewWidth, viewHeight, this, animationListener); break;
            case COVER     : animation = new CoverAnimation  (viewWidth, viewHeight, this, animationListener); break;
            case SLIDE     : animation = new SlideAnimation  (viewWidth, viewHeight, this, animationListener); break;
            case NONE      : animation = new NoneAnimation   (viewWidth, viewHeight, this, animationListener); break;
            case SCROLL:
                animation = new ScrollAnimation(viewWidth, viewHeight, 0, pageController.getMarginTop(), this, animationListener);
                break;
            default        : animation = new CurlAnimation   (viewWidth, viewHeight, this, animationListener); break;
        }
    }

    public void setTtsRects(List<RectF> rects) {
        ttsRects = rects;
        invalidate();
    }
    public void clearTtsRects() { ttsRects = null; invalidate(); }

    /**
     * Draws the target page into the animation's next bitmap. Going back in scroll mode stops the
     * scroll first.
     */
    public void prepareTurn(boolean next) {
        if (!ready) return;
        if (!next && animation instanceof com.fenrerex.reader.animation.ScrollAnimation) {
            ((com.fenrerex.reader.animation.ScrollAnimation) animation).stopScroll();
        }
        pageController.drawPage(getNextBitmap(), next);
    }


    public void commitTurn() {
        if (!ready) return;
        // Animations that render a curl have it reset before the next bitmap is redrawn.
        if (animation instanceof CurlPageRenderer) ((CurlPageRenderer) animation).resetCurl();
        pageController.drawPage(getNextBitmap(), false);
    }

    public boolean isSizeReady() { return ready; }

    /** Whether a page animation is currently running. */
    public boolean isAnimationRunning() {
        return animation != null && animation.isRunning();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // After detach both the animation and the controller are gone, so setPageMode and
        // getOrCreatePageController must run again before drawing or touch.
        animation.abort();
        animation.destroy();
        pageController = null;
        animation = null;
    }

    /**
     * Dismiss the text selection.
     */
    public void resetSelection() {
        // Captured before clearing, so the listener is notified only when a visible selection
        // actually goes away.
        boolean wasSelecting = textRects != null && !textRects.isEmpty();
        pressing = false;
        longPressed = false;
        touchRegion = 0;
        startSelect = null;
        endSelect = null;
        textRects = null;
        startHandleRect.setEmpty();
        endHandleRect.setEmpty();
        invalidate();
        // Notify the listener when a selection was cleared.
        if (wasSelecting) notifyTurnStart();
    }

    @Override protected void onDraw(Canvas canvas) {
        // Layers are drawn bottom to top: background, page animation, TTS highlights, then the
        // selection and its handles.
        canvas.drawColor(bgColor);
        animation.draw(canvas);

        if (ttsRects != null) {
            for (int i = 0; i < ttsRects.size(); i++) {
                RectF r = ttsRects.get(i);
                // Each TTS rect is grown by the padding on every side and drawn with rounded
                // corners.
                ttsRect.set(r.left - ttsPaddingX, r.top - ttsPaddingY,
                        r.right + ttsPaddingX, r.bottom + ttsPaddingY);
                canvas.drawRoundRect(ttsRect, ttsCornerRadius, ttsCornerRadius, ttsPaint);
            }
        }

        if (textRects != null) {
            for (int i = 0; i < textRects.size(); i++) {
                canvas.drawRect(textRects.get(i), selectPaint);
            }
            drawHandles(canvas);
        }
    }

    private void updateSelection() {
        // Both endpoints and a controller are needed. Otherwise the selection is cleared here
        // without notifying the listener.
        if (pageController != null && startSelect != null && endSelect != null) {
            textRects = pageController.getSelectionRects(startSelect, endSelect);
            updateHandleRects();   // recompute handle touch areas to match new rects
        } else {
            textRects = null;
            startHandleRect.setEmpty();
            endHandleRect.setEmpty();
        }
        invalidate();
    }

    private int getSelectionBottom() {
        if (textRects == null || textRects.isEmpty()) return 0;
        // Bottom of the end handle's circle (last rect bottom + handleRadius*2), in window coordinates.
        final int[] loc = new int[2];
        getLocationInWindow(loc);
        // Example: last bottom 500, radius 30 and view top at window y 100 give 500 + 60 + 100 =
        // 660.
        return (int) (textRects.get(textRects.size() - 1).bottom + handleRadius * 2 + loc[1]);
    }

    private int getSelectionCenterX() {
        if (textRects == null || textRects.isEmpty()) return 0;
        final RectF first = textRects.get(0);
        final RectF last  = textRects.get(textRects.size() - 1);
        final int[] loc = new int[2];
        getLocationInWindow(loc);
        // Midpoint between the first rect's left and the last rect's right. For a selection
        // spanning several lines, that need not be the centre of any one line.
        return (int) ((first.left + last.right) / 2f + loc[0]);
    }

    /** Top of the selection in window coordinates. */
    private int getSelectionTop() {
        if (textRects == null || textRects.isEmpty()) return 0;
        final int[] loc = new int[2];
        getLocationInWindow(loc);
        return (int) (textRects.get(0).top + loc[1]);
    }

    /** Extend selection: end follows finger, start stays anchored at press position. */
    private void extendSelection(int touchX, int touchY) {
        if (pageController == null) return;
        PageLoader.TextPosition pos = pageController.getCharAt(touchX, touchY);
        // A touch with no character under it leaves the selection unchanged.
        if (pos == null) return;
        endSelect = pos;
        // If the long press found no character, the start is anchored at the first character
        // reached.
        if (startSelect == null) startSelect = pos;
        updateSelection();
    }

    /** Move one handle (touchRegion = START or END). If the handles cross, swap. */
    private void moveHandle(int touchX, int touchY, boolean isStart) {
        if (pageController == null) return;
        PageLoader.TextPosition pos = pageController.getCharAt(touchX, touchY);
        if (pos == null) return;
        if (isStart) startSelect = pos; else endSelect = pos;
        // Swap and flip region if handles crossed
        if (startSelect != null && endSelect != null
                && startSelect.getSortKey() > endSelect.getSortKey()) {
            PageLoader.TextPosition tmp = startSelect;
            startSelect = endSelect;
            endSelect = tmp;
            // The grabbed region flips too, so the continued drag moves the handle that is now
            // under the finger. Dragging the start past the end makes the old end the start and
            // switches touchRegion to END.
            touchRegion = touchRegion == TOUCH_REGION_START ? TOUCH_REGION_END : TOUCH_REGION_START;
        }
        updateSelection();
    }

    /** Lift finger: if selection exists hand it to the listener, else clear. */
    private void finishSelection() {
        pressing = false;
        longPressed = false;
        touchRegion = TOUCH_REGION_NONE;
        // The flags are cleared even when there is no controller or listener.
        if (pageController == null || touchListener == null) return;
        String text = pageController.getSelectedText(startSelect, endSelect);
        // Empty text clears the selection, which also calls onTurnStart if rects were showing.
        if (text == null || text.isEmpty()) { resetSelection(); return; }
        touchListener.onSelectionMade(text, getSelectionTop(), getSelectionBottom(), getSelectionCenterX());
    }

    /**
     * Host callbacks. isTouchAllowed is asked on each down that misses the handles, onBeforeNext
     * and onBeforePrev run before each turn attempt, and cancel runs when a turn is abandoned.
     */
    public interface TouchListener {
        boolean isTouchAllowed();
        /**
         * Called when a selection handle is grabbed or a selection is cleared.
         */
        default void onTurnStart() { }
        void onCenterTap();
        void onBeforeNext();
        void onBeforePrev();
        void cancel();

        default void onTap(int x, int y) {}

        default void onText(String text) {}

        /**
         * User finished a long-press drag and made a selection.
         * Preferred over {@link #onText} for callers that need the selection rect.
         *
         * @param text    selected string
         * @param top     top of the selection, in window coordinates
         * @param bottom  bottom of the end handle, in window coordinates
         * @param centerX horizontal centre of the selection, in window coordinates
         */
        default void onSelectionMade(String text, int top, int bottom, int centerX) { onText(text); }
    }

    /**
     * hasPrev and hasNext do more than query: each call clears the selection and moves the loader
     * a page.
     */
    private final PageAnimation.AnimationListener animationListener = new PageAnimation.AnimationListener() {
        @Override public boolean hasPrev() { return tryPrevPage(); }
        @Override public boolean hasNext() { return tryNextPage(); }
        @Override public void cancel() { cancelTurn(); }
    };

    public void setTouchListener(TouchListener touchListener) { this.touchListener = touchListener; }
}
