/*
 * A quote template that reports having a divider and makes it visible after each refreshContent2.
 * After the base footer setup, it re-anchors the banner to the parent's top edge and aligns the
 * banner's start with the quote layout.
 */
package com.daltetec.com.xichuangzhu.vip.shareviews;

import android.content.Context;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.model.Review;
import com.daltetec.com.xichuangzhu.utils.ScreenUtils;

public class ClassicalTemplateAuthorLine extends BaseTemplateQuoteWithoutImg {
    public ClassicalTemplateAuthorLine(Context context, Review data) {
        super(context, data);
        review = data;
        initViews();
    }

    private void initViews() {

    }


    @Override
    public boolean isSaveAllowed() {


        return true;
    }

    @Override
    public boolean isAuthorAboveLogo() {

        return false;
    }

    @Override
    public void updateFooterMargin(){
        // The base call runs first, so the constraint changes below overwrite whatever it set on
        // the same banner params.
        super.updateFooterMargin();
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) bannerLayout.getLayoutParams();
        layoutParams.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
        // Clearing the bottom anchor leaves the banner pinned only at the top, so the top margin
        // alone decides its vertical position.
        layoutParams.bottomToBottom = ConstraintLayout.LayoutParams.UNSET;
        layoutParams.startToStart = R.id.quote_layout;
        // The banner now starts at the quote layout, with a 25 dp top margin.
        layoutParams.topMargin = ScreenUtils.dpToPx(getContext(), 25f);
        bannerLayout.setLayoutParams(layoutParams);
    }

    @Override
    public void refreshContent2(){
        super.refreshContent2();
        dividerView.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean hasDivider() {
        return true;
    }
}
