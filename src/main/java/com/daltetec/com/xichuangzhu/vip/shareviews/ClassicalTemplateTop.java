/*
 * A template variant that puts the author above the logo and allows saving. It moves the banner to
 * the parent's bottom edge and aligns the banner's start with the quote layout.
 */
package com.daltetec.com.xichuangzhu.vip.shareviews;

import android.content.Context;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.model.Review;
import com.daltetec.com.xichuangzhu.utils.ScreenUtils;

public class ClassicalTemplateTop extends BaseTemplateQuoteWithoutImg {
    public ClassicalTemplateTop(Context context, Review data) {
        super(context, data);
        review = data;
    }

    @Override
    public boolean isAuthorAboveLogo(){
        return true;
    }

    @Override
    protected void updateFooterMargin(){
        // The base footer adjustment runs first, and the constraints set below overwrite its
        // values on the same params.
        super.updateFooterMargin();
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) bannerLayout.getLayoutParams();
        layoutParams.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
        // Dropping the top anchor means only the bottom constraint and its margin position the
        // banner.
        layoutParams.topToTop = ConstraintLayout.LayoutParams.UNSET;
        layoutParams.startToStart = R.id.quote_layout;
        // 25 dp bottom margin, with its start aligned to the quote layout.
        layoutParams.bottomMargin = ScreenUtils.dpToPx(getContext(), 25f);
        bannerLayout.setLayoutParams(layoutParams);
    }

    @Override
    public boolean isSaveAllowed() {


        return true;
    }

}
