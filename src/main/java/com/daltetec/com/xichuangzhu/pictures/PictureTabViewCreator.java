/*
 * Holds the main activity and the tab titles, and returns a new PictureTabViewFactory, sharing
 * this creator, each time the indicator asks for a tab holder.
 */
package com.daltetec.com.xichuangzhu.pictures;

import com.daltetec.com.xichuangzhu.pagerindicater.TabPageIndicator;

class PictureTabViewCreator extends TabPageIndicator.ViewHolderCreator {
    final PictureMainActivity activity;
    final String[] titles;

    PictureTabViewCreator(final PictureMainActivity activity, final String[] strings) {
        super();
        this.activity = activity;
        titles = strings;
    }

    @Override
    public TabPageIndicator.TabHolder createTabHolder() {
        return new PictureTabViewFactory(this);
    }
}
