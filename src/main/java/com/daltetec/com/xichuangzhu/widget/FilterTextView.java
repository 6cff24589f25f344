/*
 * Filter label text view with 10dp horizontal padding and 15sp text. Its color follows its
 * selected state: the theme color when selected, color_51 otherwise.
 */
package com.daltetec.com.xichuangzhu.widget;

import android.content.Context;
import androidx.appcompat.widget.AppCompatTextView;

import com.daltetec.com.xichuangzhu.utils.DensityUtils;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.utils.ScreenUtils;

public class FilterTextView extends AppCompatTextView {

    public FilterTextView(Context context) {
        super(context);
        setTextColor(getResources().getColor(R.color.color_51));
        setPadding(DensityUtils.dip2px(context,10),0,DensityUtils.dip2px(context,10),0);
        setTextSize(15);
    }

    /**
     * Recolors on every call, so callers switch the highlight through selection alone.
     */
    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        if(selected){
            setTextColor(getResources().getColor(R.color.app_theme_clolr));
        }else{
            setTextColor(getResources().getColor(R.color.color_51));
        }
    }
}
