// Stand-in for Umeng share (com.umeng.socialize, not served here): platform keys (kept, not used).
package com.umeng.socialize;

import java.util.HashMap;
import java.util.Map;

/**
 * Only the app id or key goes into the map; secrets and the redirect URL are dropped, and nothing
 * here reads the map back.
 */
public class PlatformConfig {
    private static final Map<String, String> CONFIG = new HashMap<>();

    public static void setWeixin(String appId, String appSecret) {
        CONFIG.put("weixin", appId);
    }

    public static void setQQZone(String appId, String appKey) {
        CONFIG.put("qq", appId);
    }

    public static void setSinaWeibo(String appKey, String appSecret, String redirectUrl) {
        CONFIG.put("sina", appKey);
    }

    public static void setWXFileProvider(String authority) {
        CONFIG.put("weixin.fileprovider", authority);
    }

    public static void setQQFileProvider(String authority) {
        CONFIG.put("qq.fileprovider", authority);
    }

    public static void setSinaFileProvider(String authority) {
        CONFIG.put("sina.fileprovider", authority);
    }
}
