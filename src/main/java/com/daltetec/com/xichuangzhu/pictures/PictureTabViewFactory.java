/*
 * Builds each picture tab view from the creator's title at its position, and switches a tab's
 * selected look by finding that tab's view inside the main activity's tab indicator.
 */
package com.daltetec.com.xichuangzhu.pictures;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.daltetec.com.xichuangzhu.pagerindicater.TabPageIndicator;
import com.daltetec.com.xichuangzhu.widget.TabViewItemPic;

class PictureTabViewFactory extends TabPageIndicator.TabHolder {
    PictureTabViewFactory(final PictureTabViewCreator tabViewCreator) {
        super();
        creator = tabViewCreator;
    }

    @Override
    public View createView(LayoutInflater inflater, int position) {
        return new TabViewItemPic(creator.activity, creator.titles[position]);
    }

    @Override
    public void setSelected(int position, boolean selected) {
        // Looks the tab view up by position rather than keeping the one made in createView: the
        // indicator's first child is cast to LinearLayout and that layout's child at position to
        // TabViewItemPic.
        LinearLayout indicator = (LinearLayout) PictureMainActivity.getTabIndicator(creator.activity).getChildAt(0);
        TabViewItemPic viewItem = (TabViewItemPic) indicator.getChildAt(position);
        if (selected) {
            viewItem.select();
        } else {
            viewItem.deselect();
        }
    }

    final PictureTabViewCreator creator;
}
