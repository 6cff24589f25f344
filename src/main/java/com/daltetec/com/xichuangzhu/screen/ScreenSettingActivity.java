/*
 * Settings page for the screen-off screen: a toggle stored in the SCREEN_OFF int preference, and a
 * button that opens the system app-details page. A value of 0 means enabled and turning it off
 * writes -1; LockScreenReceiver treats any nonzero value as disabled.
 */
package com.daltetec.com.xichuangzhu.screen;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.daltetec.com.xichuangzhu.AppPrefs;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.XCZBaseFragmentActivity;
import com.daltetec.com.xichuangzhu.utils.AppConstants;
import com.daltetec.com.xichuangzhu.utils.ScreenUtils;

public class ScreenSettingActivity extends XCZBaseFragmentActivity {
    private ToggleButton switchToggle;
    private TextView settingsButton;

    /**
     * Does nothing when no activity can handle the intent, which avoids an
     * ActivityNotFoundException.
     */
    private void openAppSettings() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri = Uri.fromParts("package", getPackageName(), null);
        intent.setData(uri);
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_screen_set);
        ScreenUtils.setStatusBarColor(this, getResources().getColor(R.color.white));
        TextView titleView = findViewById(R.id.bar_title);
        titleView.setText(getString(R.string.secondary_lock_screen));
        TextView backView = findViewById(R.id.bar_back);
        backView.setText(getString(R.string.settings));
        switchToggle = findViewById(R.id.sw_screen_set);
        int status = AppPrefs.getDefaultedInt(this,"SCREEN_OFF");
        // The toggle shows on only when the stored value is exactly 0, matching the receiver's
        // check.
        switchToggle.setChecked(status==0);
        switchToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    AppPrefs.putInt(ScreenSettingActivity.this,"SCREEN_OFF",0);
                }else{
                    AppPrefs.putInt(ScreenSettingActivity.this,"SCREEN_OFF",-1);
                    // isFirstLaunch is set on disable, as the receiver does when it finds the
                    // feature off.
                    AppConstants.isFirstLaunch = true;
                }
            }
        });
        settingsButton = findViewById(R.id.m_settings);
        settingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openAppSettings();
            }
        });
    }


}
