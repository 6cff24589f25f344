/*
 * Wraps the footer progress layout and exposes setters for its text, text gravity and background.
 */
package com.daltetec.com.xichuangzhu.widget;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daltetec.com.xichuangzhu.R;

public class HistoryFooterView extends LinearLayout {
    private Context context;
    private TextView textView;

    /**
     * The layout is inflated in the constructor, so the setters can be called right after
     * construction.
     */
    public HistoryFooterView(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    private void initViews(){
        inflate(context, R.layout.foot_progress_view, this);
        textView = findViewById(R.id.text_foot);
    }
    /**
     * A resource id of 0 removes the background instead of being passed to setBackgroundResource.
     */
    public void setBackGroundRes(int bgRes){
        if ( bgRes == 0 )
            textView.setBackground(null);
        else
            textView.setBackgroundResource(bgRes );
    }
    public void setContent(String content){
        textView.setText(content);
    }
    public void setGrivaty(int gravity ){
        textView.setGravity(gravity);
    }
}
