/*
 * A NestedScrollView that hands vertical drags to its ancestors once its content is at the top and
 * the finger moves down. dispatchTouchEvent records the direction first, so onInterceptTouchEvent,
 * onTouchEvent and requestDisallowInterceptTouchEvent all see the current state. In that state the
 * view declines to intercept, returns false for moves and clears each ancestor's
 * disallow-intercept flag.
 */
package com.daltetec.com.xichuangzhu.poetry.body;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewParent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;

/**
 * 已滚动到顶部且向下拖动时，放开父级对触摸事件的拦截，让父级处理该手势。
 */
public final class WorkAnnotationSheetScroll extends NestedScrollView {
    /**
     * Set while the finger is lower on screen than its ACTION_DOWN point, and cleared on down, up
     * and cancel.
     */
    private boolean pullingDown;
    private float lastTouchY;

    public WorkAnnotationSheetScroll(@NonNull Context context) {
        super(context);
    }

    public WorkAnnotationSheetScroll(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public WorkAnnotationSheetScroll(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        trackPull(ev);
        if (isPullingDownAtTop()) {
            releaseParentInterceptChain();
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (isPullingDownAtTop()) {
            return false;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Only moves are refused here; down, up and cancel still go through NestedScrollView's
        // normal handling.
        if (isPullingDownAtTop() && ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            releaseParentInterceptChain();
            return false;
        }
        return super.onTouchEvent(ev);
    }

    private void trackPull(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastTouchY = ev.getY();
                pullingDown = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Direction is measured against the ACTION_DOWN position, since lastTouchY is set
                // only there. A down at 300 then a move to 320 counts as pulling down, and a later
                // move back to 290 does not.
                pullingDown = ev.getY() > lastTouchY;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                pullingDown = false;
                break;
            default:
                break;
        }
    }

    private boolean isPullingDownAtTop() {
        // canScrollVertically(-1) is false when the content cannot scroll further up, that is,
        // when it is at its top.
        return pullingDown && !canScrollVertically(-1);
    }

    private void releaseParentInterceptChain() {
        ViewParent p = getParent();
        while (p != null) {
            // Each ancestor is told it may intercept again, undoing any earlier request that kept
            // the gesture inside this view.
            p.requestDisallowInterceptTouchEvent(false);
            p = p.getParent();
        }
    }

    @Override
    public void requestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        // While pulling down at the top, a child's request to block interception is dropped and
        // the ancestors are released instead, so nested content cannot pin the gesture here.
        if (isPullingDownAtTop()) {
            releaseParentInterceptChain();
            return;
        }
        super.requestDisallowInterceptTouchEvent(disallowIntercept);
    }
}
