/*
 * Builds a tab item from the tabviewitempic layout, a title with an indicator view under it, and
 * switches it between two looks. select shows the indicator and paints the title in selectedColor.
 * deselect removes the indicator from layout and paints the title in R.color.s_text_color. Neither
 * constructor calls select or deselect, so a caller picks the starting state.
 */
package com.daltetec.com.xichuangzhu.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daltetec.com.xichuangzhu.R;

public class TabViewItemPic extends LinearLayout {

    private TextView titleView;
    private View selectedIndicator;
    private int selectedColor;
    private String title;
    private Context context;

    public TabViewItemPic(Context context, String title, int color) {
        super(context);
        this.context = context;
        this.title = title;
        // color is a colour resource id, resolved once here into the int used by select.
        this.selectedColor = context.getResources().getColor(color);
        initViews();
    }

    public TabViewItemPic(Context context, String title) {
        super(context);
        this.context = context;
        this.title = title;
        this.selectedColor = getResources().getColor(R.color.main_color);
        initViews();
    }

    private void initViews() {
        inflate(context, R.layout.tabviewitempic, this);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        titleView = findViewById(R.id.tab_item_title);
        selectedIndicator = findViewById(R.id.tab_item_line);
        titleView.setText(title);
    }

    public void deselect() {
        // GONE, not INVISIBLE, so the hidden indicator takes no space in the vertical layout.
        selectedIndicator.setVisibility(GONE);
        titleView.setTextColor(context.getResources().getColor(R.color.s_text_color));
    }

    public void select() {
        selectedIndicator.setVisibility(VISIBLE);
        titleView.setTextColor(selectedColor);
    }
}
