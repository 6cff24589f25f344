/*
 * Shows the privacy settings screen, with a row that opens the blacklist and two toggles bound to
 * the current user's boolean fields "chatEnabled" and "notificationEnabled". Each toggle is first
 * set from the stored value, then given a listener that shows a toast, writes the new value to the
 * user and saves it in the background. With no logged-in user, the toggles keep their default
 * state and changes are not stored.
 */
package com.daltetec.com.xichuangzhu.me;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import cn.leancloud.LCUser;
import com.daltetec.com.xichuangzhu.BlackListActivity;
import com.daltetec.com.xichuangzhu.R;

public class PushMsgActivity extends MyBaseActivity {

    private RelativeLayout blackLine;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_push_msg);
        initToolbar();
        initViews();
    }

    private void initToolbar() {
        TextView navTxt = findViewById(R.id.back_text);
        navTxt.setText(getString(R.string.setting));
        TextView appTitle = findViewById(R.id.title_text);
        appTitle.setText(getString(R.string.yinsishezhi));
    }

    private void initViews() {
        blackLine = findViewById(R.id.black_line);
        blackLine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(PushMsgActivity.this, BlackListActivity.class));
            }
        });
        ToggleButton chatBtn = findViewById(R.id.toggle_chat_btn);
        // Setting the checked state before the listener is attached keeps this initial state from
        // showing a toast or triggering a save.
        if (LCUser.getCurrentUser() != null) {
            chatBtn.setChecked(LCUser.getCurrentUser().getBoolean("chatEnabled"));
        }
        chatBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    showToastInfo("开启私信");
                } else {
                    showToastInfo("关闭私信");
                }
                // The current user is read again at each toggle, so a user who logged out since
                // the screen opened is skipped rather than written.
                if (LCUser.getCurrentUser() != null) {
                    LCUser.getCurrentUser().put("chatEnabled", isChecked);
                    // The save runs without a callback, so a failed save leaves the toggle in its
                    // new position with no message.
                    LCUser.getCurrentUser().saveInBackground();
                }
            }
        });
        ToggleButton msgToggleBtn = findViewById(R.id.toggle_msg_btn);
        if (LCUser.getCurrentUser() != null) {
            msgToggleBtn.setChecked(LCUser.getCurrentUser().getBoolean("notificationEnabled"));
        }
        msgToggleBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    showToastInfo("开启私信通知");
                } else {
                    showToastInfo("关闭私信通知");
                }
                if (LCUser.getCurrentUser() != null) {
                    LCUser.getCurrentUser().put("notificationEnabled", isChecked);
                    LCUser.getCurrentUser().saveInBackground();
                }
            }
        });
    }


    public void onComeBackForFinish(View view) {
        finish();
    }
}
