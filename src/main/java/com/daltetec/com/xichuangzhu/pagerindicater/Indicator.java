/*
 * Contract for a strip that binds to a ViewPager, follows its page changes, rebuilds when its data
 * changes and forwards page events to one other listener.
 */
package com.daltetec.com.xichuangzhu.pagerindicater;

import androidx.viewpager.widget.ViewPager;

/**
 * Indicator
 */
public interface Indicator extends ViewPager.OnPageChangeListener {

    void notifyDataSetChanged();

    void setViewPager(ViewPager view);

    void setViewPager(ViewPager view, int initialPosition);

    void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);
}
