/*
 * Bottom-aligned template with id 0 whose rendering is entirely QuoteTpBaseView's;
 * QuoteTpClassicTop differs only in id and alignment.
 */
package com.daltetec.com.xichuangzhu.vip.quotes;

import android.content.Context;

/**
 * t0: 经典模板
 */
public class QuoteTpClassic extends QuoteTpBaseView {
    public QuoteTpClassic(Context context) {
        super(context);
    }

    @Override
    protected int getTempId() {
        return 0;
    }

    @Override
    public boolean isTopAligned() {
        return false;
    }

    @Override
    public void renderContent() {
        super.renderContent();
    }
}
