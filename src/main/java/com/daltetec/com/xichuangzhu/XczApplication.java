/*
 * Registers the sharing credentials for three social platforms, and the file provider authority
 * each one uses, with the Umeng PlatformConfig from the parent application's pre-SDK-init hook.
 */
package com.daltetec.com.xichuangzhu;

import com.umeng.socialize.PlatformConfig;

public class XczApplication extends XichuangzhuApplication {

    @Override
    protected void onBeforeSdkInit() {
        PlatformConfig.setWeixin("YOUR_WEIXIN_APP_ID", "YOUR_WEIXIN_APP_SECRET");
        PlatformConfig.setSinaWeibo("YOUR_SINA_APP_KEY", "YOUR_SINA_APP_SECRET", "http://sns.whalecloud.com/sina2/callback");
        PlatformConfig.setQQZone("YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
        // All three platforms share one authority string, which must match the app's declared
        // FileProvider authority for file sharing to resolve.
        PlatformConfig.setWXFileProvider("com.daltetec.com.xichuangzhu.fileprovider");
        PlatformConfig.setQQFileProvider("com.daltetec.com.xichuangzhu.fileprovider");
        PlatformConfig.setSinaFileProvider("com.daltetec.com.xichuangzhu.fileprovider");
    }

}
