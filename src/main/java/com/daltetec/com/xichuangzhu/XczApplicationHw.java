/*
 * Application subclass that fills the SDK setup hooks. onSdkInit registers WeChat, Weibo and QQ
 * share credentials and the shared file provider authority with Umeng's PlatformConfig. onSdkReady
 * stores -1 under SCREEN_OFF and marks first launch. It then initializes Huawei AGConnect from a
 * raw config resource, once the privacy notice has been shown.
 */
package com.daltetec.com.xichuangzhu;

import com.huawei.agconnect.AGConnectInstance;
import com.huawei.agconnect.AGConnectOptionsBuilder;
import com.daltetec.com.xichuangzhu.utils.AppConstants;
import com.umeng.socialize.PlatformConfig;

public class XczApplicationHw extends XichuangzhuApplication {

    private boolean agInitialized;

    @Override
    protected void onSdkInit() {
        PlatformConfig.setWeixin("YOUR_WEIXIN_APP_ID", "YOUR_WEIXIN_APP_SECRET");
        PlatformConfig.setSinaWeibo(
                "YOUR_WEIBO_APP_KEY",
                "YOUR_WEIBO_APP_SECRET",
                "http://sns.whalecloud.com/sina2/callback"
        );
        PlatformConfig.setQQZone("YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
        PlatformConfig.setWXFileProvider("com.daltetec.com.xichuangzhu.fileprovider");
        PlatformConfig.setQQFileProvider("com.daltetec.com.xichuangzhu.fileprovider");
        PlatformConfig.setSinaFileProvider("com.daltetec.com.xichuangzhu.fileprovider");
    }

    @Override
    protected void onSdkReady() {
        AppPrefs.putInt(this, "SCREEN_OFF", -1);
        AppConstants.isFirstLaunch = true;

        // 隐私政策已展示后，读取华为 agconnect 配置并初始化（只做一次）
        if (AppPrefs.getBoolean2(this, "PRIVACY_SHOW") && !agInitialized) {
            // The flag is set before initialization, so repeated onSdkReady calls on this instance
            // start AGConnect at most once; while PRIVACY_SHOW is false, this step is skipped and
            // can run on a later call.
            agInitialized = true;
            AGConnectOptionsBuilder builder = new AGConnectOptionsBuilder();
            builder.setInputStream(getResources().openRawResource(R.raw.agconnect_services));
            AGConnectInstance.initialize(this, builder);
        }
    }
}
