/*
 * An image-free note template that reports a vertical layout, allows saving and keeps the author
 * off the logo's top. Its footer banner is pinned to the parent's top, 25dp down, and aligned to
 * the start of mainTextLayout.
 */
package com.daltetec.com.xichuangzhu.vip.shareviews;

import android.content.Context;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.model.Review;
import com.daltetec.com.xichuangzhu.utils.ScreenUtils;

public class NoteTemplate extends BaseTemplateQuoteWithoutImg {
    public NoteTemplate(Context context, Review review) {
        super(context, review);
        initViews();
    }

    private void initViews() {
    }

    @Override
    public boolean isAuthorAboveLogo() {
        return false;
    }

    @Override
    protected void updateFooterMargin() {
        super.updateFooterMargin();
        // Runs after the base margins, so these constraints replace them. bottomToBottom is unset,
        // so only the top anchor positions the banner.
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) bannerLayout.getLayoutParams();
        layoutParams.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
        layoutParams.bottomToBottom = ConstraintLayout.LayoutParams.UNSET;
        layoutParams.startToStart = R.id.mainTextLayout;
       
        layoutParams.topMargin = ScreenUtils.dpToPx(getContext(), 25);
        bannerLayout.setLayoutParams(layoutParams);
    }

    @Override
    public boolean isVerticalLayout() {
        return true;
    }

    @Override
    public boolean isSaveAllowed() {
        return true;
    }
}
