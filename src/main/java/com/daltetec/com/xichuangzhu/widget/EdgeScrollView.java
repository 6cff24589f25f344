/*
 * A ScrollView that, once given a parent ViewGroup through setParent, asks that parent not to
 * intercept touches from finger-down until finger-up, so this view keeps the whole gesture; with
 * no parent set it behaves like a plain ScrollView.
 */
package com.daltetec.com.xichuangzhu.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ScrollView;

import com.daltetec.com.xichuangzhu.utils.LogUtils;

public class EdgeScrollView extends ScrollView {

    private ViewGroup parent;

    public EdgeScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // 通过重写该方法，处理与父布局的滚动冲突
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (null == parent) {
            return super.dispatchTouchEvent(ev);
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // This is set again on every down, so the parent's onInterceptTouchEvent is
                // skipped for the rest of the gesture.
                parent.requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_UP:// 当手指松开，恢复事件的拦截
                parent.requestDisallowInterceptTouchEvent(false);
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {

        LogUtils.e("touch======");
        return super.onTouchEvent(ev);
    }

    public void setParent(ViewGroup parent) {
        this.parent = parent;
    }
}
