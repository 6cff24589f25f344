package com.daltetec.com.xichuangzhu.utils;

import android.text.TextUtils;

/**
 * 功能描述：手机号码验证
 */

public class PhoneNumberTools {
    /**
     * 电话号码验证 判断电话号码是否有效
     *
     */
    public static boolean verifyPhoneNumber(String tel) {

        // matches() needs the whole string: eleven digits, a 1, then one of 3 to 9.
        String regex = "[1][3-9]\\d{9}";
        if (TextUtils.isEmpty(tel)) {
            return false;
        } else {
            return tel.matches(regex);
        }
    }
}
