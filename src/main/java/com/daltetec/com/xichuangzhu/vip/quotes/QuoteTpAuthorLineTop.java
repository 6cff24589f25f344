/*
 * Top-aligned, fixed-size card template with id 3; like the bottom variant, it hides the
 * author/dynasty footer when neither field is enabled.
 */
package com.daltetec.com.xichuangzhu.vip.quotes;

import android.content.Context;

public class QuoteTpAuthorLineTop extends QuoteTpBaseView {
    public QuoteTpAuthorLineTop(Context context) {
        super(context);
    }

    @Override
    protected int getTempId() {
        // Equals tempIds[3], the position buildPages gives this template.
        return 3;
    }

    @Override
    public boolean isTopAligned() {
        return true;
    }

    @Override
    public void renderContent() {
        super.renderContent();

        // Runs after super.renderContent, so this visibility overrides whatever the base render
        // set.
        if (!shouldShowAuthor() && !shouldShowDynasty()) {
            footerView.setVisibility(GONE);
        } else {
            footerView.setVisibility(VISIBLE);
        }
    }

    @Override
    public void updateFooterMargin() {
        super.updateFooterMargin();
    }

    @Override
    public boolean isFixedSizeCard() {
        return true;
    }
}
