/*
 * Turns a cloud function result into an immutable status. A result that is not a Map gives paid
 * true, signed false and null strings. Inside a Map, missing keys give paid true and signed false.
 * Blank manageUrl and agreementNo values fall back to "url" and "agreement_no".
 */
package com.daltetec.com.xichuangzhu.vip.pay;

import android.text.TextUtils;

import java.util.Map;

/**
 * 解析 cloudfunction 返回的 Object 结构，兼容 manageUrl / url、agreementNo / agreement_no 等字段。
 */
public class SubscriptionStatus {

    public final boolean paid;
    public final boolean signed;
    public final String manageUrl;
    public final String agreementNo;

    public SubscriptionStatus(boolean paid, boolean signed, String manageUrl, String agreementNo) {
        this.paid = paid;
        this.signed = signed;
        this.manageUrl = manageUrl;
        this.agreementNo = agreementNo;
    }

    /**
     * Only a real Boolean value counts; a string such as "true" or a number returns def.
     */
    private static boolean getBoolean(Map map, String key, boolean def) {
        if (!map.containsKey(key) || map.get(key) == null) return def;
        Object v = map.get(key);
        if (v instanceof Boolean) {
            return (Boolean) v;
        }
        return def;
    }

    /**
     * A missing or null value gives "", and anything else is converted with String.valueOf, so 123
     * becomes "123".
     */
    private static String getString(Map map, String key) {
        Object v = map.get(key);
        if (v == null) return "";
        return String.valueOf(v);
    }

    public static SubscriptionStatus fromResponse(Object result) {
        if (!(result instanceof Map)) {
            return new SubscriptionStatus(true, false, null, null);
        }
        Map map = (Map) result;
        boolean paid = getBoolean(map, "paid", true);
        boolean signed = getBoolean(map, "signed", false);
        String manage = getString(map, "manageUrl");
        // From a Map result, manageUrl and agreementNo are never null, only possibly empty.
        if (TextUtils.isEmpty(manage)) {
            manage = getString(map, "url");
        }
        String agreementNo = getString(map, "agreementNo");
        if (TextUtils.isEmpty(agreementNo)) {
            agreementNo = getString(map, "agreement_no");
        }
        return new SubscriptionStatus(paid, signed, manage, agreementNo);
    }
}
