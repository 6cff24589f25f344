/*
 * Scales and shifts each ViewPager page by how far its center sits from the pager's visible
 * center, and recomputes position from layout instead of using the value the pager passes in. The
 * pager is cached from the first page's parent. The shift distance is 160 dp, converted to pixels
 * once at construction.
 */
package com.daltetec.com.xichuangzhu.widget;

import android.content.Context;
import android.util.Log;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class ScalePageTransformer implements ViewPager.PageTransformer {

    private ViewPager viewPager;
    private static final float MIN_SCALE = 0.75f;
    private int pageOffsetPx;

    public ScalePageTransformer(Context context) {
        pageOffsetPx = dpToPx(context, 160);
    }

    private int dpToPx(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;

        return (int) (dp * density + 0.5f);
    }

    @Override
    public void transformPage(View view, float position) {
        Log.e("fuck", "view:" + view + "  position:" + position);
        if (viewPager == null) {
            viewPager = (ViewPager) view.getParent();
        }
        float mid = viewPager.getScrollX() + viewPager.getMeasuredWidth() / 2;
        float currentMid = view.getLeft() - mid + view.getMeasuredWidth() / 2;
        // A page centered one pager width right of center gets 0.2, so it scales to 0.8 and shifts
        // left by 0.2 times the offset.
        position = 0.2f * currentMid / viewPager.getMeasuredWidth();

        float scale = 1 - Math.abs(position);
        // This is only reached when a page center is more than five pager widths away; such a page
        // keeps its previous scale and translation.
        if (scale <= 0) return;
        view.setScaleX(scale);
        view.setScaleY(scale);
        view.setTranslationX(-pageOffsetPx * position);
    }
}
