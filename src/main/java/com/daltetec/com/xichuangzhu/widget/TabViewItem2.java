/*
 * Tab label that shows either a plain normal state or a white title on a rounded pill background
 * whose color is chosen per call.
 */
package com.daltetec.com.xichuangzhu.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daltetec.com.xichuangzhu.R;

public class TabViewItem2 extends LinearLayout {

    private TextView titleView;
    private Context context;
    private String text;
    private int defaultColor;

    public TabViewItem2(Context context, String text) {
        super(context);
        this.context = context;
        this.text = text;
        defaultColor = context.getResources().getColor(2131100730);
        initView();
    }

    public TabViewItem2(Context context, String text, int defaultColorResId) {
        super(context);
        this.context = context;
        this.text = text;
        defaultColor = context.getResources().getColor(defaultColorResId);
        initView();
    }

    private void initView() {
        inflate(context, 2131559865, this);
        setOrientation(VERTICAL);
        titleView = findViewById(R.id.title);
        titleView.setText(text);
    }

    /**
     * Clearing the background removes any pill set earlier, together with the white text.
     */
    public void setNormalState() {
        titleView.setTextColor(context.getResources().getColor(2131099752));
        titleView.setBackground(null);
    }

    public void setBlackBackground() {
        // Shortcut for a black pill through setPillBackground.
        setPillBackground("#000000");
    }

    /**
     * The title turns white. A color that is empty or lacks a leading '#', such as "black", falls
     * back to #333333. A malformed '#' string makes Color.parseColor throw.
     */
    public void setPillBackground(String backgroundColor) {
        titleView.setTextColor(0xffffffff);
        GradientDrawable background = new GradientDrawable();
        background.setShape(GradientDrawable.RECTANGLE);
        if (TextUtils.isEmpty(backgroundColor)
                || !backgroundColor.startsWith("#")) {
            background.setColor(Color.parseColor("#333333"));
        } else {
            background.setColor(Color.parseColor(backgroundColor));
        }
        // A 45 px radius is more than half of the 40 px intrinsic height, so the short ends are
        // fully rounded when the label keeps that height.
        background.setCornerRadius(45);
        background.setSize(-2, 40);
        titleView.setBackground(background);

    }
}
