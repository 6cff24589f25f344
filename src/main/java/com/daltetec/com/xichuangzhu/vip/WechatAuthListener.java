/*
 * Receives the WeChat OAuth result for a pending withdrawal, keeping the wallet activity and the
 * amount for later. On completion it copies access_token, expires_in and openid into a map, links
 * it to the current user as WeChat auth data, and hands the outcome to BindWechatCallback. Start,
 * error and cancel do nothing, so those cases end without feedback.
 */
package com.daltetec.com.xichuangzhu.vip;

import cn.leancloud.LCUser;
import cn.leancloud.convertor.ObserverBuilder;

import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;

class WechatAuthListener implements UMAuthListener {

    final MyWalletActivity activity;

    final int money;

    WechatAuthListener(MyWalletActivity myWalletActivity, int money) {
        this.activity = myWalletActivity;
        this.money = money;
    }

    @Override
    public void onStart(SHARE_MEDIA share_media) {

    }

    @Override
    public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map) {
        Map dataMap = new HashMap();
        dataMap.put("access_token", map.get("access_token"));
        dataMap.put("expires_in", map.get("expires_in"));
        dataMap.put("openid", map.get("openid"));
        //用授权验证信息关联用户
        LCUser.getCurrentUser().associateWithAuthData(dataMap, LCUser.SNS_PLATFORM.WECHAT.getName())
                .subscribe(ObserverBuilder.buildSingleObserver(new BindWechatCallback(this)));
    }

    @Override
    public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {

    }

    @Override
    public void onCancel(SHARE_MEDIA share_media, int i) {

    }
}
