package com.daltetec.com.xichuangzhu.login;

import android.app.Activity;

import cn.leancloud.LCException;
import cn.leancloud.LCUser;
import cn.leancloud.callback.LogInCallback;
import cn.leancloud.convertor.ObserverBuilder;

/**
 * Logs in again with the session saved on this device by an earlier log-in. With no saved
 * session it reports failure, so the user signs in another way.
 */
public class AutoLoginHelper {

    public interface LoginCallback {
        void onFailure(String errMsg);

        void onSuccess(LCUser avUser);
    }

    private final Activity activity;
    private LoginCallback listener;

    public AutoLoginHelper(Activity activity) {
        this.activity = activity;
    }

    public void setListener(LoginCallback listener) {
        this.listener = listener;
    }

    public void login() {
        LCUser saved = LCUser.getCurrentUser();
        String token = saved == null ? null : saved.getSessionToken();
        if (token == null || token.isEmpty()) {
            if (listener != null) {
                listener.onFailure("没有可用的登录信息");
            }
            return;
        }
        LCUser.becomeWithSessionTokenInBackground(token).subscribe(ObserverBuilder.buildSingleObserver(new LogInCallback<LCUser>() {
            @Override
            public void done(LCUser user, LCException e) {
                if (listener == null || activity.isFinishing()) {
                    return;
                }
                if (e == null && user != null) {
                    listener.onSuccess(user);
                } else {
                    listener.onFailure(e == null ? "登录失败" : e.getMessage());
                }
            }
        }));
    }
}
