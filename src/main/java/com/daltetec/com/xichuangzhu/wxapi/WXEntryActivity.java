/*
 * A WeChat callback activity from the share library that applies the app's chosen locale: the base
 * context is wrapped on attach, and resources are adjusted again each time they are fetched and
 * after every configuration change.
 */
package com.daltetec.com.xichuangzhu.wxapi;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

import com.daltetec.com.xichuangzhu.utils.LocaleHelper;

public class WXEntryActivity extends WXCallbackActivity {
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.wrapContext(newBase));
    }

    @Override
    public Resources getResources() {
        Resources res = super.getResources();
        LocaleHelper.adjustResources(res);
        return res;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // The locale is set on the incoming configuration before super applies it, and resources
        // are adjusted again afterwards.
        LocaleHelper.updateLocale(newConfig);
        super.onConfigurationChanged(newConfig);
        LocaleHelper.adjustResources(super.getResources());
    }
}
