/*
 * Returns true only when a user is logged in and has a mobile number. If the login check fails, it
 * returns false without opening anything itself. A logged-in user without a number is sent to
 * ReceiveSmsCodeActivity with the bind-phone action, and false is returned so the caller stops.
 */
package com.daltetec.com.xichuangzhu.controls;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import cn.leancloud.LCUser;

import com.daltetec.com.xichuangzhu.login.ReceiveSmsCodeActivity;
import com.daltetec.com.xichuangzhu.utils.CommonUtils2;

public class PhoneBindChecker {
    public static boolean ensurePhoneBound(Context context) {
        if (CommonUtils2.checkLoginOrRedirect(context)) {
            LCUser user = LCUser.getCurrentUser();
            // Only a non-empty phone number counts as bound.
            if (!TextUtils.isEmpty(user.getMobilePhoneNumber())) {
                return true;
            }
            Intent intent = new Intent(context, ReceiveSmsCodeActivity.class);
            intent.setAction("BIND_PHONE_NUM");
            intent.putExtra("back", "返回");
            context.startActivity(intent);
        }
        return false;
    }
}
