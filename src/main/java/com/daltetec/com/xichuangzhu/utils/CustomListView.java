package com.daltetec.com.xichuangzhu.utils;

import android.content.Context;
import android.util.AttributeSet;

import com.daltetec.com.xichuangzhu.widget.NoScrollListView;

/**
 * The list of the layouts that nest a list in a scrolling page: it shows all its rows
 * (NoScrollListView's measuring) and never scrolls itself.
 */
public class CustomListView extends NoScrollListView {

    public CustomListView(Context context) {
        super(context);
    }

    public CustomListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
