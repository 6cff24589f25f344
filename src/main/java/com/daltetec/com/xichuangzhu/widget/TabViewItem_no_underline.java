/*
 * A tab-like title item inflated from tabviewitem_no_underline that has no indicator, so its state
 * shows only in the title's text colour. select applies defaultColor, deselect applies
 * R.color.main_color, and setColorFromHex sets the colour directly, falling back to defaultColor.
 */
package com.daltetec.com.xichuangzhu.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daltetec.com.xichuangzhu.R;

/**
 * 类似于导航栏，button
 */

public class TabViewItem_no_underline extends LinearLayout {

    private TextView titleView;
    /**
     * Colour for the selected state and the fallback for setColorFromHex, resolved from the colour
     * resource id passed in, or from R.color.themeFountColor.
     */
    private int defaultColor;
    private String title;
    private Context context;
    public TabViewItem_no_underline(Context context, String title, int color) {

        super(context);
        this.context = context;
        this.title = title;
        this.defaultColor = context.getResources().getColor(color);

        initViews();
    }

    public TabViewItem_no_underline(Context context, String title) {

        super(context);
        this.context = context;
        this.title = title;
        this.defaultColor = context.getResources().getColor(R.color.themeFountColor);

        initViews();
    }
    private void initViews() {

        inflate(context, R.layout.tabviewitem_no_underline, this);
        setOrientation(VERTICAL);

        titleView = findViewById(R.id.tab_item_title);
        titleView.setText(title);
    }

    public void deselect() {
        titleView.setTextColor(context.getResources().getColor(R.color.main_color));
    }

    public void select() {
        titleView.setTextColor(defaultColor);
    }

    public void setColorFromHex(String hex) {
        // Only strings that begin with '#' are parsed, so null, an empty string or one such as
        // ff0000 all fall back to defaultColor. A '#' followed by an invalid value makes
        // Color.parseColor throw IllegalArgumentException.
        if (!TextUtils.isEmpty(hex) && hex.startsWith("#")) {
            titleView.setTextColor(Color.parseColor(hex));
        } else {
            titleView.setTextColor(defaultColor);
        }
    }

}
