/*
 * Runs a Huawei ID sign-in that also requests an authorization code, and reports the result.
 * startSignIn shows the loading dialog and launches the sign-in screen under REQUEST_SIGN_IN; the
 * hosting Activity must pass its onActivityResult here for the result to be handled. On success
 * the account is posted on the EventBus as an EventModel with code 200 carrying its JSON form; on
 * failure the dialog is dismissed and the status code is shown and logged.
 */
package com.daltetec.com.xichuangzhu.dispatch;

import android.app.Activity;
import android.content.Intent;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.common.ApiException;
import com.huawei.hms.support.feature.service.AuthService;
import com.huawei.hms.support.hwid.HuaweiIdAuthManager;
import com.huawei.hms.support.hwid.request.HuaweiIdAuthParams;
import com.huawei.hms.support.hwid.request.HuaweiIdAuthParamsHelper;
import com.huawei.hms.support.hwid.result.AuthHuaweiId;
import com.daltetec.com.xichuangzhu.model.EventModel;
import com.daltetec.com.xichuangzhu.utils.LogUtils;
import com.daltetec.com.xichuangzhu.utils.LoadingDialog;
import com.daltetec.com.xichuangzhu.utils.ToastUtils;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;

/**
 * 华为帐号登录
 */
public class HuaweiSignIn {

    private LoadingDialog loadingDialog;

    /**
     * PayDispatcher checks this same value to recognize a returned sign-in.
     */
    public static final int REQUEST_SIGN_IN = 8888;
    private Activity activity;

    public HuaweiSignIn(Activity activity, LoadingDialog loadingDialog) {
        this.activity = activity;
        this.loadingDialog = loadingDialog;
    }


    public void startSignIn () {
        loadingDialog.show();
        // setAuthorizationCode adds an authorization code request on top of the default
        // parameters.
        HuaweiIdAuthParams mAuthParam = new HuaweiIdAuthParamsHelper(HuaweiIdAuthParams.DEFAULT_AUTH_REQUEST_PARAM).setAuthorizationCode().createParams();
        AuthService mAuthService = HuaweiIdAuthManager.getService(activity,mAuthParam);
        activity.startActivityForResult(mAuthService.getSignInIntent(), REQUEST_SIGN_IN);
    }



    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results for any other request code are ignored.
        if (requestCode == REQUEST_SIGN_IN) {
            // 从intent获取授权的帐号信息
            Task<AuthHuaweiId> authHuaweiIdTask = HuaweiIdAuthManager.parseAuthResultFromIntent(data);
            if (authHuaweiIdTask.isSuccessful()) {
                // 登录授权成功，可以从AuthHuaweiId获取帐号信息
                AuthHuaweiId huaweiAccount = authHuaweiIdTask.getResult();
                // 获取code
                LogUtils.info("login==","Authorization code:" + huaweiAccount.getAuthorizationCode());
                // 将AuthHuaweiId转化为JSON后通过事件总线回传
                try {
                    // In this branch the dialog stays shown, since only the failure branch
                    // dismisses it; if toJsonObject throws, no event is posted and the exception
                    // is only printed.
                    EventBus.getDefault().post(new EventModel(200, huaweiAccount.toJsonObject()));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                ///登录失败
                loadingDialog.dismiss();
                // The task's exception is cast to ApiException to read the status code shown in
                // the toast.
                ToastUtils.showMessage("\u767b\u5f55\u5931\u8d25\uff1a" + ((ApiException) authHuaweiIdTask.getException()).getStatusCode());
                LogUtils.d("login==","sign in failed : " + ((ApiException) authHuaweiIdTask.getException()).getStatusCode());
            }
        }
    }

}
