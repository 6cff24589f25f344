/*
 * Builds one bottom-tab item from XML attributes: the constructor reads the title and icon once
 * and places them into an inflated icon, label and bubble layout. setChecked then switches the
 * icon tint, label color and bubble background between the selected and inactive looks. Each tab
 * starts with its label in the inactive color.
 */
package com.daltetec.com.xichuangzhu.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daltetec.com.xichuangzhu.AppResources;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.utils.DensityUtils;
import com.daltetec.com.xichuangzhu.utils.ScreenUtils2;

public class MainTabView extends LinearLayout {
    private Context context;
    private Drawable iconDrawable;
    private String title;
    private int tabType;
    private ImageView icon;
    private TextView label;
    private LinearLayout bubble;

    public MainTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // The styleable array gives title, icon and tab type (default 0). The
        // array must be recycled after reading.
        TypedArray ta = context.obtainStyledAttributes(attrs, AppResources.StyleableAttrs.MainTabView);
        title = ta.getString(R.styleable.MainTabView_title);
        iconDrawable = ta.getDrawable(R.styleable.MainTabView_icon);
        tabType = ta.getInt(R.styleable.MainTabView_tabType, 0);
        ta.recycle();
        initViews();
    }

    private void initViews() {
        // Inflating with this as the root attaches the layout to this view, so the lookups below
        // find the inflated children.
        View view = View.inflate(context, R.layout.tab_item, this);
        icon = view.findViewById(R.id.icon);
        label = view.findViewById(R.id.label);
        bubble = view.findViewById(R.id.bubble);
        label.setText(title);
        icon.setImageDrawable(iconDrawable);
        label.setTextColor(getResources().getColor(R.color.inactive));
    }

    public void setChecked(boolean checked) {
        icon.setSelected(checked);
        Drawable curIcon = icon.getDrawable();
        // Tints whatever drawable the icon holds now and sets it back on the ImageView.
        curIcon.setTint(checked ? getResources().getColor(R.color.primary) : getResources().getColor(R.color.inactive));
        icon.setImageDrawable(curIcon);
        label.setTextColor(checked ? getResources().getColor(R.color.primary) : getResources().getColor(R.color.inactive));
        bubble.setBackground(checked ? getResources().getDrawable(R.drawable.app_bottom_bubble_sel) : getResources().getDrawable(R.drawable.app_bottom_bubble_un));
        // The extra bubble padding (22dp on the sides, 3dp top and bottom) is applied only when
        // needsTabPadding returns true; otherwise the existing padding is kept.
        if (ScreenUtils2.needsTabPadding(context)) {
            bubble.setPadding(DensityUtils.dip2px(context, 22), DensityUtils.dip2px(context, 3), DensityUtils.dip2px(context, 22), DensityUtils.dip2px(context, 3));
        }
    }
}
