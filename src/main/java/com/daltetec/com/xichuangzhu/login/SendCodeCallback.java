/*
 * Reports the result of an SMS code request on the given SmsCodeVerifyActivity, with a toast on
 * success and a message dialog on failure.
 */
package com.daltetec.com.xichuangzhu.login;

import cn.leancloud.LCException;
import cn.leancloud.callback.RequestMobileCodeCallback;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.utils.DialogUtils2;
import com.daltetec.com.xichuangzhu.utils.ErrorMessageUtils;
import com.daltetec.com.xichuangzhu.utils.ToastUtils;

class SendCodeCallback extends RequestMobileCodeCallback {
    final SmsCodeVerifyActivity activity;

    SendCodeCallback(SmsCodeVerifyActivity activity) {
        this.activity = activity;
    }

    @Override
    public void done(LCException e) {
        if (null == e) {
            ToastUtils.showMessage(activity.getResources().getText(R.string.resent_success).toString());
        } else {
            // The error code is compared as text. Code 601 gets a fixed message; other codes go
            // through ErrorMessageUtils, with sent_sms_code_error as the fallback.
            if (("" + e.getCode()).equals("601")) {
                DialogUtils2.showMessageDialog(activity, "请勿频繁操作");
            } else {
                DialogUtils2.showMessageDialog(activity, ErrorMessageUtils.getErrorMessage(activity, e, R.string.sent_sms_code_error));
            }
        }
    }
}
