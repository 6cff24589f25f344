/*
 * A text view styled as a tag with centred 14sp text and 10dp by 4dp padding. It switches between
 * a selected look, R.color.ess_white text on a rounded R.color.ess_black background, and an
 * unselected look, R.color.s_text_color text with no background.
 */
package com.daltetec.com.xichuangzhu.widget;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.utils.ScreenUtils;

public class TabViewItemPicTag extends AppCompatTextView {

    public TabViewItemPicTag(Context context) {
        super(context);
        initStyle();
    }

    private void initStyle() {
        setGravity(Gravity.CENTER);
        // A bare size passed to setTextSize is read in sp units.
        setTextSize(14);
        setIncludeFontPadding(false);
        setPadding(
                ScreenUtils.dpToPx(getContext(), 10),
                ScreenUtils.dpToPx(getContext(), 4),
                ScreenUtils.dpToPx(getContext(), 10),
                ScreenUtils.dpToPx(getContext(), 4)
        );
    }

    public void setSelectedStyle() {
        setTextColor(getResources().getColor(R.color.ess_white));
        // A new drawable is built on each call, so each tag gets its own background object with a
        // 17dp corner radius.
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(getResources().getColor(R.color.ess_black));
        bg.setCornerRadius(ScreenUtils.dpToPx(getContext(), 17));
        setBackground(bg);
    }

    public void setUnselectedStyle() {
        setTextColor(getResources().getColor(R.color.s_text_color));
        setBackground(null);
    }
}
