/*
 * Settings screen with two toggles, one for channels and one for chat. Each is written straight to
 * AppPrefs when the user flips it. resetControls clears both keys through the application context,
 * without needing an open screen.
 */
package com.daltetec.com.xichuangzhu.controls;

import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ToggleButton;

import com.daltetec.com.xichuangzhu.AppPrefs;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.XCZBaseFragmentActivity;
import com.daltetec.com.xichuangzhu.XichuangzhuApplication;

public class ControlsCenterActivity extends XCZBaseFragmentActivity {
    private ToggleButton channel,chat;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.controls_center_act);
        findViewById(R.id.top_back).setOnClickListener(v -> finish());
        channel = findViewById(R.id.button_channel);
        chat = findViewById(R.id.button_chat);
        // The initial checked state is set before the listeners are attached, so loading the
        // screen does not write the preferences back.
        channel.setChecked(AppPrefs.getBoolean(this, "channel_closer"));
        chat.setChecked(AppPrefs.getBoolean(this, "chat_closer"));
        channel.setOnCheckedChangeListener((buttonView, isChecked) -> onChannelToggled(buttonView, isChecked));
        chat.setOnCheckedChangeListener((buttonView, isChecked) -> onChatToggled(buttonView, isChecked));
    }

    /**
     * Static and tied to no instance. After the keys are removed, the next time the screen opens
     * it shows whatever AppPrefs.getBoolean returns for a missing key.
     */
    public static void resetControls() {
        AppPrefs.remove(XichuangzhuApplication.appContext, "channel_closer");
        AppPrefs.remove(XichuangzhuApplication.appContext, "chat_closer");
    }

    private void onChannelToggled(CompoundButton button, boolean isChecked) {
        AppPrefs.putBoolean(this,"channel_closer", isChecked);
    }

    private void onChatToggled(CompoundButton button, boolean isChecked) {
        AppPrefs.putBoolean(this,"chat_closer", isChecked);
    }
}
