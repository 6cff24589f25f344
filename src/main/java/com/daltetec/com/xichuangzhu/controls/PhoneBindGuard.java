/*
 * Gates actions that need a bound phone number. checkPhoneBound first requires login, then reads
 * the current LeanCloud user's mobile number. If it is empty, it opens ReceiveSmsCodeActivity and
 * returns false so the caller stops.
 */
package com.daltetec.com.xichuangzhu.controls;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import cn.leancloud.LCUser;

import com.daltetec.com.xichuangzhu.login.ReceiveSmsCodeActivity;
import com.daltetec.com.xichuangzhu.utils.AppUtils;

public class PhoneBindGuard {

    /**
     * 检查当前用户是否绑定过手机
     *
     * @param context 当前 Context（Activity）
     * @return true 表示已绑定手机，可以继续操作；false 表示未通过检查或未绑定手机。
     */
    public static boolean checkPhoneBound(Context context) {
        if (!AppUtils.requireLogin(context)) {
            return false;
        }

        LCUser currentUser = LCUser.getCurrentUser();
        String mobile = currentUser.getMobilePhoneNumber();

        // TextUtils.isEmpty counts both null and "" as unbound.
        if (TextUtils.isEmpty(mobile)) {
            // 用户未绑定手机号，跳转到绑定页面
            Intent intent = new Intent(context, ReceiveSmsCodeActivity.class);
            intent.setAction("BIND_PHONE_NUM");
            intent.putExtra("back", "返回");
            context.startActivity(intent);
            // Returns false even after launching the screen, so the caller must not proceed.
            return false;
        }
        return true;
    }
}
