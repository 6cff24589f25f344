/*
 * Bottom-aligned, fixed-size card template with id 2; it renders like the base view, then hides
 * the author/dynasty footer when neither field is enabled.
 */
package com.daltetec.com.xichuangzhu.vip.quotes;

import android.content.Context;

public class QuoteTpAuthorLineBot extends QuoteTpBaseView {
    public QuoteTpAuthorLineBot(Context context) {
        super(context);
    }

    @Override
    protected int getTempId() {
        // Equals tempIds[1], the position buildPages gives this template.
        return 2;
    }

    @Override
    public boolean isTopAligned() {
        return false;
    }

    @Override
    public void renderContent() {
        super.renderContent();

        if (!shouldShowAuthor() && !shouldShowDynasty()) {
            footerView.setVisibility(GONE);
        } else {
            footerView.setVisibility(VISIBLE);
        }
    }

    @Override
    public boolean isFixedSizeCard() {
        return true;
    }
}
