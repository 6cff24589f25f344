/*
 * Delegates to SafeViewPager, except while PoetryFreeLimit reports the legacy style, which is
 * checked again on every call rather than stored.
 */
package com.daltetec.com.xichuangzhu.poetry;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.daltetec.com.xichuangzhu.widget.SafeViewPager;

/**
 * Quote pager; in the legacy style it neither scrolls child views
 * nor lets children block its touch interception.
 */
public class QuotePager extends SafeViewPager {

    public QuotePager(Context context) {
        super(context);
    }

    public QuotePager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected boolean canScroll(View v, boolean checkV, int dx, int x, int y) {
        // Returning false tells ViewPager no child can scroll horizontally, so a drag always
        // pages.
        if (PoetryFreeLimit.isLegacyStyle(getContext())) {
            return false;
        }
        return super.canScroll(v, checkV, dx, x, y);
    }

    @Override
    public void requestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        // Only requests to disallow are dropped; a false request still passes through.
        if (disallowIntercept && PoetryFreeLimit.isLegacyStyle(getContext())) {
            return;
        }
        super.requestDisallowInterceptTouchEvent(disallowIntercept);
    }
}
