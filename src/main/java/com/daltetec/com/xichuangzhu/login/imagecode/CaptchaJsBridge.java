/*
 * Receives the captcha page's result through getData, which the page calls with a JSON string. It
 * closes the dialog and then asks a cloud function to send an SMS code to the stored phone number.
 * The page's ticket and randstr values are passed on with the action and a fixed client value. The
 * outcome of that call goes to the CaptchaCallback if one was given. A parse failure or an empty
 * value ends the flow without any callback.
 */
package com.daltetec.com.xichuangzhu.login.imagecode;

import android.app.Dialog;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import cn.leancloud.LCException;
import cn.leancloud.callback.FunctionCallback;

import com.daltetec.com.xichuangzhu.login.imagecode.CaptchaDialog.CaptchaCallback;
import com.daltetec.com.xichuangzhu.utils.DialogUtils2;
import com.daltetec.com.xichuangzhu.utils.LogUtils;
import com.valdafen.commonlib.api.CloudApi;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CaptchaJsBridge {

    private Dialog dialog;
    private String action;
    private CaptchaCallback callback;
    private String mobilePhone;

    public CaptchaJsBridge(Dialog dialog, String mobilePhone, String action, CaptchaCallback callback) {
        this.dialog = dialog;
        this.action = action;
        this.callback = callback;
        this.mobilePhone = mobilePhone;
    }

    private void requestSmsCode(String sessionId, String verifyCode) {
        Map<String, Object> params = new HashMap<>();
        params.put("mobilePhone", mobilePhone);
        params.put("ticket", sessionId);
        params.put("randstr", verifyCode);
        params.put("action", action);
        params.put("client", "android");
        // The result object is only logged, and success is judged solely by err being null.
        CloudApi.callFunction("sendSMSCodeViaTencentCloudCaptchaVerification", params, new FunctionCallback<Object>() {
            @Override
            public void done(Object obj, LCException err) {
                LogUtils.e("obj:" + obj + ",err:" + err);
                if (callback != null) {
                    if (err == null) {
                        callback.onSuccess();
                    } else {
                        callback.onError(err);
                    }
                }
            }
        });
    }

    @JavascriptInterface
    public void getData(String data) {
        LogUtils.e("webview 验证码回调结果:" + data);
        // The dialog is closed before parsing, so it goes away even when the data is malformed or
        // incomplete.
        DialogUtils2.dismissDialog(dialog);
        try {
            JSONObject jsonObject = new JSONObject(data);
            String sessionId = jsonObject.getString("ticket");
            String verifyCode = jsonObject.getString("randstr");

            // getString throws on a missing key, which lands in the catch. This check also skips
            // the request when a key is present but its value is empty.
            if (!TextUtils.isEmpty(sessionId) && !TextUtils.isEmpty(verifyCode)) {
                requestSmsCode(sessionId, verifyCode);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
