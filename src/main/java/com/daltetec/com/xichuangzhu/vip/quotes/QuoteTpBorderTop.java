/*
 * Top-aligned counterpart of QuoteTpBorderBot with id 5, sharing its vertical layout and 23dp base
 * text size. Its getLines, updateFooterMargin and renderContent overrides only defer to
 * QuoteTpBaseView.
 */
package com.daltetec.com.xichuangzhu.vip.quotes;

import android.content.Context;

/**
 * t5: 顶部边框模板
 */
public class QuoteTpBorderTop extends QuoteTpBaseView {
    public QuoteTpBorderTop(Context context) {
        super(context);
    }

    @Override
    protected int getTempId() {
        return 5;
    }

    @Override
    public boolean isTopAligned() {
        return true;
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
    public void updateFooterMargin() {
        super.updateFooterMargin();
    }

    @Override
    public void renderContent() {
        super.renderContent();
    }
}
