/*
 * A ViewPager whose swiping can be switched off. While noScroll is true, which is the default, the
 * pager neither intercepts nor handles touch events, so child views still receive them and the
 * pager does not drag. Pages can still be changed from code through setCurrentItem.
 */
package com.daltetec.com.xichuangzhu.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class NoScrollViewPager extends ViewPager {
    private boolean noScroll = true;

    public NoScrollViewPager(Context context) {
        super(context);
    }

    public void scrollTo(int x, int y) {
        super.scrollTo(x, y);
    }

    public NoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    public boolean onTouchEvent(MotionEvent arg0) {
        if (noScroll)
            return false;
        else
            return super.onTouchEvent(arg0);
    }

    public boolean onInterceptTouchEvent(MotionEvent arg0) {
        if (noScroll)
            return false;
        else
            return super.onInterceptTouchEvent(arg0);

    }

    public void setCurrentItem(int item, boolean smoothScroll) {
        super.setCurrentItem(item, smoothScroll);
    }

    public void setNoScroll(boolean noScroll) {
        this.noScroll = noScroll;
    }

    public void setCurrentItem(int item) {
        super.setCurrentItem(item);
    }

    /**
     * Returns false for every direction, even when noScroll is false, so any view that asks
     * whether the pager can scroll sideways is told it cannot.
     */
    @Override
    public boolean canScrollHorizontally(int direction) {
        return false;
    }
}
