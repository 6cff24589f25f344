/*
 * A splash screen that shows a text in a custom typeface. After one second it opens
 * SpringFestivalActivity and finishes itself. finish is overridden so that leaving this screen
 * uses fade animations. The locale is handled the same way as in the other activities: the base
 * context is wrapped, and the locale is reapplied in getResources and after a configuration
 * change.
 */
package com.daltetec.com.xichuangzhu.springfestival;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;

import androidx.appcompat.app.AppCompatActivity;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.utils.StatusBarDarkMode;
import com.daltetec.com.xichuangzhu.widget.FontTextView;

import com.daltetec.com.xichuangzhu.utils.LocaleHelper;
import com.daltetec.com.xichuangzhu.utils.ThemeHelper;

public class SpringSplashActivity extends AppCompatActivity {
    private FontTextView textView;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.wrapContext(newBase));
    }

    @Override
    public void finish() {
        super.finish();
        // This runs after super.finish, so closing the splash, including the timed close below,
        // fades instead of using the default transition.
        overridePendingTransition(R.anim.anim_fade_in, R.anim.anim_fade_out);
    }

    @Override
    public Resources getResources() {
        Resources res = super.getResources();
        LocaleHelper.applyResources(res);
        return res;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        LocaleHelper.applyConfiguration(newConfig);
        super.onConfigurationChanged(newConfig);
        LocaleHelper.applyResources(super.getResources());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ThemeHelper.applyTheme(this);
        super.onCreate(savedInstanceState);
        // The status bar is made transparent before the layout is set, so the splash content can
        // draw behind it.
        StatusBarDarkMode.makeStatusBarTransparent(this);
        setContentView(R.layout.activity_spring_splash);
        textView = findViewById(R.id.textView);
        textView.setTypeface();
        // The Handler is created on the main thread in onCreate, so the runnable runs there 1000
        // ms later. Finishing removes the splash from the back stack, so Back from the festival
        // screen does not return to it.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(SpringSplashActivity.this, SpringFestivalActivity.class);
                startActivity(intent);
                finish();
            }
        }, 1000);
    }
}
