/*
 * Bottom-aligned template with id 4 that uses a vertical layout and a 23dp base text size; its
 * getLines and renderContent overrides only defer to QuoteTpBaseView.
 */
package com.daltetec.com.xichuangzhu.vip.quotes;

import android.content.Context;

/**
 * t4: 底部边框模板
 */
public class QuoteTpBorderBot extends QuoteTpBaseView {
    public QuoteTpBorderBot(Context context) {
        super(context);
    }

    @Override
    protected int getTempId() {
        return 4;
    }

    @Override
    public boolean isTopAligned() {
        return false;
    }

    @Override
    protected float getBaseSizeDp() {
        return 23f;
    }

    @Override
    public int getLines() {
        return super.getLines();
    }

    @Override
    public boolean isVerticalLayout() {
        return true;
    }

    @Override
    public void renderContent() {
        super.renderContent();
    }
}
