/*
 * Horizontal card strip that can sit inside a ViewPager and share drags with it. While its content
 * is wider than the viewport, it claims the gesture on touch down by asking each ancestor up to
 * the nearest ViewPager not to intercept. It releases the gesture when a drag pushes past the left
 * or right edge, and on lift or cancel. With nothing to scroll it neither intercepts nor consumes
 * touches, so its parent gets them.
 */
package com.daltetec.com.xichuangzhu.excerpt;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.HorizontalScrollView;

import androidx.viewpager.widget.ViewPager;

public class ExcerptCardHScrollView extends HorizontalScrollView {
    private final int touchSlop;
    private float lastTouchX;

    public ExcerptCardHScrollView(Context context) {
        this(context, null);
    }

    public ExcerptCardHScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ExcerptCardHScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        setHorizontalScrollBarEnabled(false);
        setOverScrollMode(OVER_SCROLL_IF_CONTENT_SCROLLS);
        setFillViewport(true);
        setClipToPadding(false);
        setClipChildren(false);
    }

    /**
     * Scroll range is the child's width minus the view's width plus horizontal padding, never
     * negative: a 1500 px child in a 1000 px view with 16 px padding on each side gives 532.
     */
    public int getMaxScrollX() {
        View child = getChildAt(0);
        if (child == null) {
            return 0;
        }
        return Math.max(0, child.getWidth() - getWidth() + getPaddingLeft() + getPaddingRight());
    }

    /**
     * Posted instead of run at once, so the range is computed in a later message, after layout has
     * set the widths.
     */
    public void scheduleScrollToEnd() {
        post(this::scrollToMaxX);
    }

    private void scrollToMaxX() {
        scrollTo(getMaxScrollX(), 0);
    }

    /**
     * Stops at the first ViewPager, so ancestors above it keep their own interception behaviour.
     */
    private void requestParentDisallowIntercept(boolean disallow) {
        ViewParent parent = getParent();
        while (parent != null) {
            parent.requestDisallowInterceptTouchEvent(disallow);
            if (parent instanceof ViewPager) {
                break;
            }
            parent = parent.getParent();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Requested on the down event so that the ancestors do not intercept the moves that
        // follow.
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN && getMaxScrollX() > 0) {
            requestParentDisallowIntercept(true);
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning false with nothing to scroll lets taps and drags reach the child cards.
        if (getMaxScrollX() <= 0) {
            return false;
        }
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            lastTouchX = ev.getX();
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (getMaxScrollX() <= 0) {
            requestParentDisallowIntercept(false);
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastTouchX = ev.getX();
                requestParentDisallowIntercept(true);
                break;
            case MotionEvent.ACTION_MOVE:
                // deltaX is measured from the previous move event, not from touch down. So a
                // single rightward step of more than touchSlop at the left edge, or a leftward one
                // at the right edge, hands the gesture back.
                float deltaX = ev.getX() - lastTouchX;
                int scrollX = getScrollX();
                boolean atLeftEdge = scrollX <= 0;
                boolean atRightEdge = scrollX >= getMaxScrollX();
                // Hand the gesture back to the parent when dragging beyond an edge.
                if ((deltaX > touchSlop && atLeftEdge) || (deltaX < -touchSlop && atRightEdge)) {
                    requestParentDisallowIntercept(false);
                } else {
                    requestParentDisallowIntercept(true);
                }
                lastTouchX = ev.getX();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                requestParentDisallowIntercept(false);
                break;
            default:
                break;
        }
        return super.onTouchEvent(ev);
    }
}
