package com.daltetec.com.xichuangzhu.utils;

import android.view.View;

/**
 * Shows a view (e.g. the top bar's divider) only while the scroll view is scrolled away from
 * the top.
 */
public class ViewScrollHelper {

    public static void bind(View view, View scrollView) {
        if (view == null || scrollView == null) {
            return;
        }
        view.setVisibility(scrollView.getScrollY() > 0 ? View.VISIBLE : View.INVISIBLE);
        scrollView.setOnScrollChangeListener((v, x, y, oldX, oldY) ->
                view.setVisibility(y > 0 ? View.VISIBLE : View.INVISIBLE));
    }
}
