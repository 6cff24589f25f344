/*
 * A variant of the image-free note template that puts the author above the logo and pins the
 * footer banner to the bottom of the parent instead of the top. Like the other note template, it
 * reports a vertical layout and allows saving.
 */
package com.daltetec.com.xichuangzhu.vip.shareviews;

import android.content.Context;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.model.Review;
import com.daltetec.com.xichuangzhu.utils.ScreenUtils;

public class NoteTemplateTop extends BaseTemplateQuoteWithoutImg {

    public NoteTemplateTop(Context context, Review review) {
        super(context, review);
        initViews();
    }

    private void initViews() {
    }

    @Override
    public boolean isAuthorAboveLogo() {
        return true;
    }

    @Override
    public void updateFooterMargin() {
        // The base footer margins are applied first, so the constraints set below replace them.
        super.updateFooterMargin();

        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) bannerLayout.getLayoutParams();
        // Mirror of NoteTemplate: bottomToBottom is anchored to the parent and topToTop is unset. It sets a 25dp
        // bottom margin instead of a top margin.
        layoutParams.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
        layoutParams.topToTop = ConstraintLayout.LayoutParams.UNSET;
        layoutParams.startToStart = R.id.mainTextLayout;

        // The 25dp gap is measured up from the parent's bottom edge, aligned horizontally with the
        // start of mainTextLayout.
        layoutParams.bottomMargin = ScreenUtils.dpToPx(getContext(), 25);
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
