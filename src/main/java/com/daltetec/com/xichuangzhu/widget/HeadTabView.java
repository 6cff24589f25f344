/*
 * Shows a two- or three-tab header with a rounded gray border and reports tab choices to a
 * TabSelectListener. setTab sets the labels and listener, then immediately selects the default
 * tab, which notifies the listener. Later taps on the first two tabs change the selection, while
 * the third tab only reports index 2 without becoming selected.
 */
package com.daltetec.com.xichuangzhu.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.utils.LogUtils;

public class HeadTabView extends LinearLayout implements View.OnClickListener {

    TextView tabLeft,tabRight, tabThird;
    private TabSelectListener listener;

    public HeadTabView(final Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }
     private void initViews(){
         setOrientation(HORIZONTAL);
         setBackgroundResource(R.drawable.border_gray_corner2);
         // 3dp in pixels
         int padding = (int) (getResources().getDisplayMetrics().density * 3 + 0.5f);
         setPadding(padding, padding, padding, padding);
         inflate(getContext(), R.layout.head_tab_view_lay, this);
         tabLeft = findViewById(R.id.tabLeft);
         tabRight = findViewById(R.id.tabRight);
         tabThird =  findViewById(R.id.tabThird);
         tabLeft.setOnClickListener(this);
         tabRight.setOnClickListener(this);
         tabThird.setOnClickListener(this);
     }

     /**
      * Only indices 0 and 1 can be selected; any other value falls back to 0, so selectTab(2,
      * true) selects the left tab and reports 0. The third tab is always cleared.
      */
     private void selectTab(int tab, boolean performClick){
         if ( tab < 0 || tab > 1 )
             tab = 0;
         tabLeft.setSelected(tab == 0);
         tabRight.setSelected(tab == 1);
         tabThird.setSelected(false);
         if ( performClick  && listener != null ){
             listener.onSelected(tab);
         }
     }
     /**
      * Changes the highlighted tab without notifying the listener.
      */
     public void selectTabSilently(int newTab) {
          selectTab(newTab, false);
     }
    @Override
    public void onClick(View v) {
         LogUtils.e("performClick:"+ v);
         if ( v.getId() == R.id.tabLeft ){
             // Tapping an already-selected tab does nothing.
             if ( !tabLeft.isSelected())
                 selectTab(0, true);

         } else if ( v.getId() == R.id.tabRight ){
             if ( !tabRight.isSelected()) {
                 selectTab(1, true);
             }
         } else if ( v.getId() == R.id.tabThird ){
             if ( listener != null )  listener.onSelected(2);
         }
    }

    public interface TabSelectListener{
         void onSelected(int index);
    }

    public void setTab(int def, String tab1, String tab2, TabSelectListener listener){
         setTab(def, tab1,tab2, null, listener);
    }
    public void setTab(int def, String tab1, String tab2, @Nullable String third, TabSelectListener listener ){
         tabLeft.setText(tab1);
         tabRight.setText(tab2);
         this.listener = listener;
        if (!TextUtils.isEmpty(third)) {
            tabThird.setVisibility(VISIBLE);
            tabThird.setText(third);
        } else {
            tabThird.setVisibility(GONE);
            tabThird.setSelected(false);
        }
        // The listener is stored before this call, so it receives the default index right away.
        selectTab(def, true);

     }
}
