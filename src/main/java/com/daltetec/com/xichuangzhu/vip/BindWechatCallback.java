/*
 * Finishes WeChat binding for a withdrawal: on success it sets bindWechat on the current user,
 * saves the user with no callback, and calls withdraw with the listener's amount; on failure it
 * shows an authorisation-failed toast.
 */
package com.daltetec.com.xichuangzhu.vip;

import cn.leancloud.LCException;
import cn.leancloud.LCUser;
import cn.leancloud.callback.SaveCallback;

import com.daltetec.com.xichuangzhu.utils.ToastUtils;
import com.valdafen.commonlib.api.CloudApi;

class BindWechatCallback extends SaveCallback{

    final WechatAuthListener listener;

    BindWechatCallback(WechatAuthListener wechatAuthListener) {
        listener = wechatAuthListener;
    }

    @Override
    public void done(LCException e) {
        if (e == null) {
            LCUser.getCurrentUser().put("bindWechat", true);
            CloudApi.saveObject(LCUser.getCurrentUser(), null);
            listener.activity.withdraw(listener.money);
        } else {
            ToastUtils.show("授权失败");
        }
    }
}
