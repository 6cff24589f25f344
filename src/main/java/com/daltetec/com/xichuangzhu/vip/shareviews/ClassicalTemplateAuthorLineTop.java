/*
 * This variant places the author above the logo and shows the divider after each content refresh.
 * It pins the banner to the parent's bottom with a 25 dp bottom margin and aligns the banner's
 * start with the quote layout.
 */
package com.daltetec.com.xichuangzhu.vip.shareviews;

import android.content.Context;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.model.Review;
import com.daltetec.com.xichuangzhu.utils.ScreenUtils;

public class ClassicalTemplateAuthorLineTop extends BaseTemplateQuoteWithoutImg {
    public ClassicalTemplateAuthorLineTop(Context context, Review data) {
        super(context, data);
        review = data;

    }

    @Override
    public boolean isAuthorAboveLogo(){
        return true;
    }

    @Override
    protected void updateFooterMargin(){
        super.updateFooterMargin();
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) bannerLayout.getLayoutParams();
        layoutParams.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
        // The top anchor is cleared so only the bottom constraint positions the banner; with both
        // set, it would sit between the two edges by bias instead.
        layoutParams.topToTop = ConstraintLayout.LayoutParams.UNSET;
        layoutParams.startToStart = R.id.quote_layout;
        layoutParams.bottomMargin = ScreenUtils.dpToPx(getContext(), 25f);
        bannerLayout.setLayoutParams(layoutParams);

    }

    @Override
    public void refreshContent2(){
        super.refreshContent2();
        // This is set after the base refresh, so it is the visibility left in place.
        dividerView.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean hasDivider() {
        return true;
    }

    @Override
    public boolean isSaveAllowed() {


        return true;
    }

}
