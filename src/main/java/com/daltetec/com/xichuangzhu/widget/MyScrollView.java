/*
 * A ScrollView that passes its scroll events to at most one listener of each kind. Position
 * changes go to an OnScrollListener, and over-scroll events go to an OnOverScrollListener together
 * with the total vertical scroll range. Both listeners are optional, so until one is set the
 * matching event only runs the default ScrollView behaviour.
 */
package com.daltetec.com.xichuangzhu.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class MyScrollView extends ScrollView {
    private OnScrollListener scrollListener;
    private OnOverScrollListener overScrollListener;
    public MyScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyScrollView(Context context) {
        super(context);
    }

    @Override
    protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
        // clampedY is true when scrollY was held at a scroll bound, and the listener can compare
        // scrollY against the range to see which bound.
        if (overScrollListener != null) {
            this.overScrollListener.onOverScroll(scrollY, clampedY, computeVerticalScrollRange());
        }
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldx, int oldy) {
        super.onScrollChanged(x, y, oldx, oldy);
        if (scrollListener != null) {
            this.scrollListener.onScroll(this, x, y, oldx, oldy);
        }
    }

    /**
     * Passing null removes the listener, because each callback checks for null before calling it.
     */
    public void setOnOverScrollLintener(OnOverScrollListener onOverScrollLintener) {
        this.overScrollListener = onOverScrollLintener;
    }

    public void setOnScrollChangeListener(OnScrollListener scrollListener) {
        this.scrollListener = scrollListener;
    }
    public interface OnOverScrollListener{
        void onOverScroll(int scrollY,boolean clampedY,int scrollRange);
    }
    public interface OnScrollListener  {
        void onScroll(MyScrollView myScrollView ,int x,int y,int oldX,int oldY);
    }
}
