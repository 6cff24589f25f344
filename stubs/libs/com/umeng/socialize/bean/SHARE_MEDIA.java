// Stand-in for Umeng share (com.umeng.socialize, not served here): the share platforms.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    WEIXIN, WEIXIN_CIRCLE, WEIXIN_FAVORITE, QQ, QZONE, SINA, MORE;

    public String getName() {
        return name().toLowerCase();
    }
}
