/*
 * Lets a ViewPager nested in another scrolling parent share gestures, deciding per move whether
 * the parent may intercept.
 */
package com.daltetec.com.xichuangzhu.pictures;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.daltetec.com.xichuangzhu.widget.SafeViewPager;

public class InnerViewPager extends SafeViewPager {
    private int lastTouchX;
    private int lastTouchY;

    public InnerViewPager(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent env) {
        switch (env.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The down position stays the reference for every move of the gesture; it is not
                // updated on each move.
                lastTouchX = (int) env.getX();
                lastTouchY = (int) env.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                int deltaX = lastTouchX - (int) env.getX();
                int deltaY = lastTouchY - (int) env.getY();
                // Horizontal moves are kept from the parent except at the ends. On the first page
                // swiping right, or on the last page swiping left, the parent may intercept, e.g.
                // on page 0 a drag from x=300 to x=350 gives deltaX -50 and releases the gesture.
                // Vertical-dominant moves always let the parent intercept.
                if (Math.abs(deltaX) > Math.abs(deltaY)) {//左右滑动
                    if (getCurrentItem() == 0 && deltaX < 0) {//第一张并向右滑动
                        getParent().requestDisallowInterceptTouchEvent(false);
                    } else if (getCurrentItem() == getAdapter().getCount() - 1 && deltaX > 0) {//最后一张并向左滑动
                        getParent().requestDisallowInterceptTouchEvent(false);
                    } else {//其他状态禁止父view的拦截事件
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                } else {//上下滑动
                    //父view的拦截事件
                    getParent().requestDisallowInterceptTouchEvent(false);
                }
                break;
        }
        return super.dispatchTouchEvent(env);
    }
}
