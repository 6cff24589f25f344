/*
 * Tab cell with a title, an underline indicator and an icon. It switches between a normal look and
 * a selected look drawn in one color. The selected color is resolved once in the constructor,
 * either from a default resource or from the given resource id. setBlue tints the icon with fixed
 * colors that do not depend on it.
 */
package com.daltetec.com.xichuangzhu.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.utils.CommonUtils2;

public class TabViewItem extends LinearLayout {

    private TextView indicatorView, titleView;
    private ImageView iconView;
    private Context context;
    private String text;
    /**
     * Holds a resolved color value, not a resource id.
     */
    private int selectedColor;

    public TabViewItem(Context context, String text) {
        super(context);
        this.context = context;
        this.text = text;
        selectedColor = context.getResources().getColor(2131100730);
        initViews();
    }

    public TabViewItem(Context context, String text, int selectedColorResId) {
        super(context);
        this.context = context;
        this.text = text;
        selectedColor = context.getResources().getColor(selectedColorResId);
        initViews();
    }

    private void initViews() {
        // Inflates into this view so the lookups below find its children. Vertical orientation is
        // set after inflating.
        inflate(context, 2131559864, this);
        setOrientation(VERTICAL);
        titleView = findViewById(R.id.title);
        indicatorView = findViewById(R.id.indicator);
        iconView = findViewById(R.id.icon);
        titleView.setText(text);
    }

    /**
     * Hides the indicator and resets the title to a fixed color. The selected color is kept for
     * the next selection.
     */
    public void setNormalState() {
        indicatorView.setVisibility(GONE);
        titleView.setTextColor(context.getResources().getColor(2131099749));
    }

    public void hideIcon() {
        iconView.setVisibility(GONE);
    }

    public void setSelectedState() {
        indicatorView.setVisibility(VISIBLE);
        titleView.setTextColor(selectedColor);
        indicatorView.setBackgroundColor(selectedColor);
    }

    /**
     * Shows the indicator. It uses the string only when it is non-empty and starts with '#', such
     * as "#FF0000", and otherwise falls back to the constructor color. A string that starts with
     * '#' but is not a valid color makes Color.parseColor throw.
     */
    public void setSelectedColor(String selectedColorStr) {
        indicatorView.setVisibility(VISIBLE);
        if (!TextUtils.isEmpty(selectedColorStr) && selectedColorStr.startsWith("#")) {
            titleView.setTextColor(Color.parseColor(selectedColorStr));
            indicatorView.setBackgroundColor(Color.parseColor(selectedColorStr));
        } else {
            titleView.setTextColor(selectedColor);
            indicatorView.setBackgroundColor(selectedColor);
        }
    }

    public void showIcon() {
        iconView.setVisibility(VISIBLE);
    }


    /**
     * Tints the same icon drawable with one of two fixed colors. The selected color is not
     * involved.
     */
    public void setBlue(boolean isBlue) {
        if (isBlue) {
            iconView.setImageDrawable(CommonUtils2.getTintedDrawable(context, 2131231175, context.getResources().getColor(2131100730)));
        } else {
            iconView.setImageDrawable(CommonUtils2.getTintedDrawable(context, 2131231175, context.getResources().getColor(2131099749)));
        }
    }
}
