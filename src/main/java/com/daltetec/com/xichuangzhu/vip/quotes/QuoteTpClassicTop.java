/*
 * Top-aligned template with id 1; its rendering is entirely QuoteTpBaseView's, and it differs from
 * QuoteTpClassic only in id and alignment.
 */
package com.daltetec.com.xichuangzhu.vip.quotes;

import android.content.Context;

/**
 * t1: 经典（上）模板
 */
public class QuoteTpClassicTop extends QuoteTpBaseView {
    public QuoteTpClassicTop(Context context) {
        super(context);
    }

    @Override
    protected int getTempId() {
        return 1;
    }

    @Override
    public boolean isTopAligned() {
        return true;
    }

    @Override
    public void renderContent() {
        super.renderContent();
    }
}
