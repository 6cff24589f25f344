/*
 * Inline notice whose link opens ControlSplashActivity, where the controls mode can be changed.
 * Both constructors inflate the same layout into this LinearLayout, so the view works when built
 * in code and when inflated from XML.
 */
package com.daltetec.com.xichuangzhu.controls;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daltetec.com.xichuangzhu.R;

public class ControlsTipView extends LinearLayout {
    private TextView link;
    public ControlsTipView(Context context) {
        super(context);
        initViews();
    }

    private void initViews() {
        // Inflates with this view as the parent, so the layout's contents become children of this
        // LinearLayout.
        View.inflate(getContext(), R.layout.controls_active_tip_view, this);
        link = findViewById(R.id.length_limit_warn);
        link.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                getContext().startActivity(new Intent(getContext(), ControlSplashActivity.class));
            }
        });
    }

    public ControlsTipView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

}
