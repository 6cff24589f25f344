/*
 * Shows a two-tab rounded header and reports the chosen side to a TabSelectListener. setTab stores
 * the labels and listener, then simulates a click on the default tab, so selection, styling and
 * the first notification all go through onClick. Tapping the already-selected tab again changes
 * nothing.
 */
package com.daltetec.com.xichuangzhu.widget;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.utils.LogUtils;

public class HeadTabView_Round extends LinearLayout implements View.OnClickListener {

    TextView tabLeft,tabRight;
    private TabSelectListener listener;

    public HeadTabView_Round(final Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }
     /**
      * The selected tab gets the gray outline background and a dark text color. The other tab
      * becomes transparent with a lighter text color, which changes when the system is in night
      * mode.
      */
     private void updateTabStyle(boolean rightChecked) {
         tabLeft.setBackgroundResource(rightChecked ? android.R.color.transparent : R.drawable.shape_circle_gray_line);
         tabRight.setBackgroundResource(rightChecked ? R.drawable.shape_circle_gray_line : android.R.color.transparent);

         int notCheckColor = (getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES ? Color.parseColor("#CCFFFFFF") : 0xFF666666;
         int checkColor = 0xFF222222;
         tabLeft.setTextColor(rightChecked ? notCheckColor : checkColor);
         tabRight.setTextColor(rightChecked ? checkColor : notCheckColor);
     }
     private void initViews(){
         inflate(getContext(), R.layout.head_tab_view_lay_round, this);
         tabLeft = findViewById(R.id.tabLeft);
         tabRight = findViewById(R.id.tabRight);
         tabLeft.setOnClickListener(this);
         tabRight.setOnClickListener(this);
     }
    @Override
    public void onClick(View v) {
         LogUtils.e("performClick:"+ v);
         // Any view other than the left tab is handled as the right tab.
         if ( v.getId() == R.id.tabLeft ){
             if ( !tabLeft.isSelected()){
                 tabLeft.setSelected(true);
                 tabRight.setSelected(false);
                 updateTabStyle(false);
                 if ( listener != null ) listener.onSelected(0);
             }
         }else{
             if ( !tabRight.isSelected()){
                 tabLeft.setSelected(false);
                 tabRight.setSelected(true);
                 updateTabStyle(true);
                 if ( listener != null ) listener.onSelected(1);
             }
         }
    }

    public interface TabSelectListener{
         void onSelected(int index);
    }

    /**
     * def 0 picks the left tab and any other value picks the right. Because performClick goes
     * through onClick, the listener fires only if that tab was not already selected, so calling
     * setTab again with the same default reports nothing.
     */
    public void setTab(int def, String tab1, String tab2, TabSelectListener listener ){
         tabLeft.setText(tab1);
         tabRight.setText(tab2);
         this.listener = listener;
         if ( def == 0 ){
             LogUtils.e("perform:"+ def);
             tabLeft.performClick();
         }else
             tabRight.performClick();
    }
}
