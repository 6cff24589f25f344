/*
 * Tab cell with a label and an icon that shows selection only through the label's text color. The
 * selected color is resolved once in the constructor, either from a default resource or from the
 * given resource id. The cell starts in the normal state right after inflating.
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

public class TabViewItem3 extends LinearLayout {

    private TextView titleView;
    private ImageView iconView;
    private Context context;
    private String text;
    /**
     * Holds a resolved color value. setSelectedState uses it, and setSelectedColor falls back to
     * it.
     */
    private int selectedColor;

    public TabViewItem3(Context context, String text) {
        super(context);
        this.context = context;
        this.text = text;
        selectedColor = context.getResources().getColor(2131099649);
        initViews();
    }

    public TabViewItem3(Context context, String text, int selectedColorResId) {
        super(context);
        this.context = context;
        this.text = text;
        selectedColor = context.getResources().getColor(selectedColorResId);
        initViews();
    }

    private void initViews() {
        // Inflates into this view so the label and icon lookups below find its children.
        inflate(context, 2131559866, this);
        setOrientation(VERTICAL);
        titleView = findViewById(R.id.label);
        iconView = findViewById(R.id.icon7);
        titleView.setText(text);

        // A new tab starts unselected until setSelectedState or setSelectedColor is called.
        setNormalState();
    }

    public void setNormalState() {
        titleView.setTextColor(context.getResources().getColor(2131099749));
    }

    public void hideIcon() {
        iconView.setVisibility(GONE);
    }

    public void setSelectedState() {
        titleView.setTextColor(selectedColor);
    }

    public void setSelectedColor(String selectedColorStr) {
        // Uses the string only when it is non-empty and starts with '#', and otherwise the
        // constructor color. A malformed '#' string makes Color.parseColor throw.
        if (!TextUtils.isEmpty(selectedColorStr) && selectedColorStr.startsWith("#")) {
            titleView.setTextColor(Color.parseColor(selectedColorStr));
        } else {
            titleView.setTextColor(selectedColor);
        }
    }

    public void showIcon() {
        iconView.setVisibility(VISIBLE);
    }


    /**
     * Picks one of two fixed tint colors for the icon. The selected color is not used here.
     */
    public void setBlue(boolean isBlue) {
        if (isBlue) {
            iconView.setImageDrawable(CommonUtils2.getTintedDrawable(context, 2131231175, context.getResources().getColor(2131099649)));
        } else {
            iconView.setImageDrawable(CommonUtils2.getTintedDrawable(context, 2131231175, context.getResources().getColor(2131099749)));
        }
    }
}
