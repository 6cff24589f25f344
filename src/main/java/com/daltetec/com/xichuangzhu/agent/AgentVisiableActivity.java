/*
 * Builds a two-option radio screen in code and returns the chosen visibility as soon as the user
 * picks an option.
 */
package com.daltetec.com.xichuangzhu.agent;

import android.content.Intent;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.daltetec.com.xichuangzhu.utils.DensityUtils;

/**
 * 智能体可见范围：公开（0）或仅自己可见（1）。选中即返回 RESULT_OK，extra "visible" 为所选值；
 * 进入时按 extra "visible" 预选。
 */
public class AgentVisiableActivity extends AppCompatActivity {

    public static final String EXTRA_VISIBLE = "visible";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int pad = DensityUtils.dpToPx(this, 16);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);
        TextView title = new TextView(this);
        title.setText("可见范围");
        title.setTextSize(18);
        root.addView(title);
        RadioGroup group = new RadioGroup(this);
        String[] labels = {"公开", "仅自己可见"};
        for (int i = 0; i < labels.length; i++) {
            RadioButton button = new RadioButton(this);
            // Button ids are the option index plus one, so 公开 gets id 1 and 仅自己可见 gets id 2;
            // preselection adds one to the extra and the result subtracts one.
            button.setId(i + 1);
            button.setText(labels[i]);
            group.addView(button);
        }
        // The preselection is checked before the listener is attached, so it cannot fire the
        // listener and close the screen at once.
        group.check(getIntent().getIntExtra(EXTRA_VISIBLE, 0) + 1);
        group.setOnCheckedChangeListener((g, checkedId) -> {
            // The first change ends the screen, for example choosing id 2 returns visible 1.
            setResult(RESULT_OK, new Intent().putExtra(EXTRA_VISIBLE, checkedId - 1));
            finish();
        });
        root.addView(group);
        setContentView(root);
    }
}
