/*
 * Shows the activity_test layout with the LocaleHelper locale applied when the context is
 * attached, on each resources lookup and after configuration changes.
 */
package com.daltetec.com.xichuangzhu.poetry;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.utils.LocaleHelper;

public class TestActivity extends AppCompatActivity {

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.wrapContext(newBase));
    }

    @Override
    public Resources getResources() {
        // The locale is reapplied on each access, so the returned resources follow any change
        // since the last call.
        Resources res = super.getResources();
        LocaleHelper.applyLocale(res);
        return res;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Updates the incoming configuration before the superclass handles it, then reapplies the
        // locale to the resulting resources.
        LocaleHelper.updateConfiguration(newConfig);
        super.onConfigurationChanged(newConfig);
        LocaleHelper.applyLocale(super.getResources());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);

    }


}
