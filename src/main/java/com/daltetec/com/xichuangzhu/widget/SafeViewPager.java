/*
 * Wraps both touch entry points of ViewPager with the same pointer check, plus an
 * IllegalArgumentException fallback that returns false. The pager's private pointer id is read by
 * reflection, and its Field is looked up once and then cached.
 */
package com.daltetec.com.xichuangzhu.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

import java.lang.reflect.Field;

/**
 * 在交给 ViewPager 处理之前，检查 ViewPager 记录的 mActivePointerId 是否仍在当前事件中；
 * 已丢失时合成一个 CANCEL 事件结束手势并返回 false，
 * 避免 findPointerIndex 返回 -1 时抛出 IllegalArgumentException。
 */
public class SafeViewPager extends ViewPager {

    private static final int INVALID_POINTER_ID = -1;

    private Field activePointerField;

    public SafeViewPager(Context context) {
        super(context);
    }

    public SafeViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Any reflection failure, such as a missing field, yields -1, which turns the pointer check
     * off instead of failing.
     */
    private int getActivePointerId() {
        try {
            if (activePointerField == null) {
                Field f = ViewPager.class.getDeclaredField("mActivePointerId");
                f.setAccessible(true);
                activePointerField = f;
            }
            return activePointerField.getInt(this);
        } catch (Throwable t) {
            return INVALID_POINTER_ID;
        }
    }

    private boolean isPointerLost(MotionEvent event) {
        int action = event.getActionMasked();
        // DOWN starts a new gesture and CANCEL ends one, so neither is checked against the old
        // pointer.
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_CANCEL) {
            return false;
        }
        int activePointerId = getActivePointerId();
        if (activePointerId == INVALID_POINTER_ID) {
            return false;
        }
        return event.findPointerIndex(activePointerId) < 0;
    }

    /**
     * The cancel copy goes through both the intercept path and the touch path, so each sees the
     * gesture end. The copy comes from the MotionEvent pool and is recycled in finally, even when
     * handling throws.
     */
    private void dispatchCancelEvent(MotionEvent event) {
        MotionEvent cancel = MotionEvent.obtain(event);
        cancel.setAction(MotionEvent.ACTION_CANCEL);
        try {
            super.onInterceptTouchEvent(cancel);
            super.onTouchEvent(cancel);
        } catch (IllegalArgumentException ignored) {
            // 忽略
        } finally {
            cancel.recycle();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning false after the synthetic cancel leaves the original event unconsumed.
        if (ev != null && isPointerLost(ev)) {
            dispatchCancelEvent(ev);
            return false;
        }
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev != null && isPointerLost(ev)) {
            dispatchCancelEvent(ev);
            return false;
        }
        try {
            return super.onTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            return false;
        }
    }
}
