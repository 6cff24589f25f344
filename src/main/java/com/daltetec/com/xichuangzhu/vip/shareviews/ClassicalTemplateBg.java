/*
 * A background-image variant of the quote template in which a style index given at construction
 * picks one of 33 drawable backgrounds, shown in the inherited imageView. It also anchors the
 * banner to the parent's top with a 25 dp margin at the quote layout's start. It allows saving,
 * does not place the author above the logo, and always reports night mode. The background is
 * applied only once, in the constructor, so the image follows the index passed there.
 */
package com.daltetec.com.xichuangzhu.vip.shareviews;

import android.content.Context;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.model.Review;
import com.daltetec.com.xichuangzhu.utils.ScreenUtils;

public class ClassicalTemplateBg extends BaseTemplateQuoteWithoutImg {
    /**
     * This is the background choice, expected from 1 to 33. It is read only by
     * applyBackgroundResource during construction.
     */
    private int styleIndex;

    public ClassicalTemplateBg(Context context, Review data, int styleIndex) {
        super(context, data);
        this.styleIndex = styleIndex;
        // This requires the inherited imageView to have been set up by the base constructor, since
        // it is used here straight after super returns.
        applyBackgroundResource();
    }

    /**
     * Index n maps directly to drawable tn_bg; for example, 7 selects t7_bg. The image view is
     * made visible before the match, so an index outside 1 to 33, such as 0 or 34, leaves it
     * visible with whatever image it already held.
     */
    private void applyBackgroundResource() {
        imageView.setVisibility(View.VISIBLE);
        int styleIndex = this.styleIndex;
        if (styleIndex == 1) {
            imageView.setImageResource(R.drawable.t1_bg);
        } else if (styleIndex == 2) {
            imageView.setImageResource(R.drawable.t2_bg);
        } else if (styleIndex == 3) {
            imageView.setImageResource(R.drawable.t3_bg);
        } else if (styleIndex == 4) {
            imageView.setImageResource(R.drawable.t4_bg);
        } else if (styleIndex == 5) {
            imageView.setImageResource(R.drawable.t5_bg);
        } else if (styleIndex == 6) {
            imageView.setImageResource(R.drawable.t6_bg);
        } else if (styleIndex == 7) {
            imageView.setImageResource(R.drawable.t7_bg);
        } else if (styleIndex == 8) {
            imageView.setImageResource(R.drawable.t8_bg);
        } else if (styleIndex == 9) {
            imageView.setImageResource(R.drawable.t9_bg);
        } else if (styleIndex == 10) {
            imageView.setImageResource(R.drawable.t10_bg);
        } else if (styleIndex == 11) {
            imageView.setImageResource(R.drawable.t11_bg);
        } else if (styleIndex == 12) {
            imageView.setImageResource(R.drawable.t12_bg);
        } else if (styleIndex == 13) {
            imageView.setImageResource(R.drawable.t13_bg);
        } else if (styleIndex == 14) {
            imageView.setImageResource(R.drawable.t14_bg);
        } else if (styleIndex == 15) {
            imageView.setImageResource(R.drawable.t15_bg);
        } else if (styleIndex == 16) {
            imageView.setImageResource(R.drawable.t16_bg);
        } else if (styleIndex == 17) {
            imageView.setImageResource(R.drawable.t17_bg);
        } else if (styleIndex == 18) {
            imageView.setImageResource(R.drawable.t18_bg);
        } else if (styleIndex == 19) {
            imageView.setImageResource(R.drawable.t19_bg);
        } else if (styleIndex == 20) {
            imageView.setImageResource(R.drawable.t20_bg);
        } else if (styleIndex == 21) {
            imageView.setImageResource(R.drawable.t21_bg);
        } else if (styleIndex == 22) {
            imageView.setImageResource(R.drawable.t22_bg);
        } else if (styleIndex == 23) {
            imageView.setImageResource(R.drawable.t23_bg);
        } else if (styleIndex == 24) {
            imageView.setImageResource(R.drawable.t24_bg);
        } else if (styleIndex == 25) {
            imageView.setImageResource(R.drawable.t25_bg);
        } else if (styleIndex == 26) {
            imageView.setImageResource(R.drawable.t26_bg);
        } else if (styleIndex == 27) {
            imageView.setImageResource(R.drawable.t27_bg);
        } else if (styleIndex == 28) {
            imageView.setImageResource(R.drawable.t28_bg);
        } else if (styleIndex == 29) {
            imageView.setImageResource(R.drawable.t29_bg);
        } else if (styleIndex == 30) {
            imageView.setImageResource(R.drawable.t30_bg);
        } else if (styleIndex == 31) {
            imageView.setImageResource(R.drawable.t31_bg);
        } else if (styleIndex == 32) {
            imageView.setImageResource(R.drawable.t32_bg);
        } else if (styleIndex == 33) {
            imageView.setImageResource(R.drawable.t33_bg);
        }
    }

    @Override
    public boolean isAuthorAboveLogo() {

        // The author is not placed above the logo, for every background.
        return false;
    }

    @Override
    public boolean isSaveAllowed() {

        return true;
    }

    @Override
    protected void updateFooterMargin() {
        // The base footer setup runs first, and the anchors below then replace its top, bottom and
        // start constraints on the banner.
        super.updateFooterMargin();
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) bannerLayout.getLayoutParams();
        layoutParams.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
        // With the bottom anchor cleared, the banner hangs from the parent's top edge only.
        layoutParams.bottomToBottom = ConstraintLayout.LayoutParams.UNSET;
        layoutParams.startToStart = R.id.quote_layout;
        // The banner starts at the quote layout, with a 25 dp top margin.
        layoutParams.topMargin = ScreenUtils.dpToPx(getContext(), 25f);
        bannerLayout.setLayoutParams(layoutParams);
    }

    @Override
    public boolean isNightMode() {
        return true;
    }
}
