/*
 * Shows basic device facts on a static screen: the OS name, the Android release string, the screen
 * size in pixels and the system language code. The left title-bar text comes from the "from"
 * intent extra, or a default back label when that extra is missing or empty.
 */
package com.daltetec.com.xichuangzhu.me;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.XCZBaseFragmentActivity;
import com.daltetec.com.xichuangzhu.utils.ScreenUtils;

public class PhoneStateActivity extends XCZBaseFragmentActivity {
    private String from;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_state);
        from = getIntent().getStringExtra("from");
        initTitle();
        initDeviceInfo();
    }

    private void initDeviceInfo() {
        TextView sysName = findViewById(R.id.sys_name);
        sysName.setText("Android");
        TextView sysNum = findViewById(R.id.sys_number);
        // Build.VERSION.RELEASE is the user-visible release string; the "" concatenation turns it
        // into a String for setText.
        sysNum.setText(""+Build.VERSION.RELEASE);
        TextView screen = findViewById(R.id.screen);
        // Shown as width, "x", height, so a 1080 by 2340 screen reads "1080x2340".
        screen.setText( ScreenUtils.getScreenWidth(this)+"x"+ScreenUtils.getScreenHeight(this));
        TextView sysLang = findViewById(R.id.system_language);
        Resources resources = getResources();
        Configuration config = resources.getConfiguration();
        // getLanguage gives only the language code of the configuration's locale, such as "zh",
        // with no country part.
        String language = config.locale.getLanguage();
        sysLang.setText(language);
    }

    private void initTitle() {
        TextView titleView = findViewById(R.id.barTitleBtnL);
        // TextUtils.isEmpty covers both a null and an empty extra, so either case falls back to
        // the default label.
        if(!TextUtils.isEmpty(from)){
            titleView.setText(from);
        }else{
            titleView.setText("返回");
        }
        TextView barTitle = findViewById(R.id.barTitle);
        barTitle.setText(R.string.phone_status);
    }

}
