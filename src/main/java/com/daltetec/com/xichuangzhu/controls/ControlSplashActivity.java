/*
 * Shows whether the controls mode is on and sends the toggle button to ControlsPwdActivity with
 * the matching mode. The state is read again from AppPrefs in onResume, so the labels are current
 * whenever the user comes back from the password screen.
 */
package com.daltetec.com.xichuangzhu.controls;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.daltetec.com.xichuangzhu.AppPrefs;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.XCZBaseFragmentActivity;

public class ControlSplashActivity extends XCZBaseFragmentActivity {
    private ImageView back;
    private TextView title,enable;
    /**
     * Both flags are refreshed in initData and read by onToggleClicked, which uses them to choose
     * the password screen's mode.
     */
    private boolean isOpen=false;
    private boolean isPassword=false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.controls_splash_act);
        back = findViewById(R.id.top_back);
        title = findViewById(R.id.splash_label_tv);
        enable = findViewById(R.id.enable_controls_tv);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        initData();

    }

    private void initData(){
        isOpen = AppPrefs.getBoolean2(this,"controls_mode");
        // A non-empty stored password decides between confirming with that password and setting a
        // new one.
        isPassword = !TextUtils.isEmpty(AppPrefs.getString3(this, "controls_pwd"));
        String titleText="";
        String enableText="";
        if(isOpen){
            titleText ="未成年模式已启用";
            enableText ="关闭未成年模式";
        }else {
            titleText ="未成年模式未启用";
            enableText ="启用未成年模式";
        }
        title.setText(titleText);
        enable.setText(enableText);
        // The listener is set again on each resume. It reads the flags at click time, so it acts
        // on the state loaded most recently.
        enable.setOnClickListener(v -> onToggleClicked(v));
    }

    private void onToggleClicked(View view) {
        // 3: confirm closing, 2: confirm opening with the saved password, 0: set a new password
        int type;
        if(isOpen){
            type= 3;
        }else {
            type= isPassword ? 2 : 0;
        }
        Intent intent = new Intent(this, ControlsPwdActivity.class).putExtra("type", type);
        startActivity(intent);
    }
}
