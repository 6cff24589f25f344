/*
 * Copies three known keys of the payment result map into fields; other keys are ignored, and a
 * missing key leaves its field null.
 */
package com.daltetec.com.xichuangzhu.vip.pay;

import android.text.TextUtils;

import java.util.Map;

/**
 * Result of Alipay's PayTask.payV2: the map's "resultStatus" ("9000" paid, "8000" processing,
 * "6001" cancelled...), "result" and "memo".
 */
public class PayResult {
    private String resultStatus;
    private String result;
    private String memo;

    public PayResult(Map<String, String> rawResult) {
        // A null map leaves all three fields null, and toString then prints them as "null".
        if (rawResult == null) {
            return;
        }
        // Each key is matched with TextUtils.equals, so a null key is simply skipped.
        for (String key : rawResult.keySet()) {
            if (TextUtils.equals(key, "resultStatus")) {
                resultStatus = rawResult.get(key);
            } else if (TextUtils.equals(key, "result")) {
                result = rawResult.get(key);
            } else if (TextUtils.equals(key, "memo")) {
                memo = rawResult.get(key);
            }
        }
    }

    @Override
    public String toString() {
        return "resultStatus={" + resultStatus + "};memo={" + memo + "};result={" + result + "}";
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getMemo() {
        return memo;
    }

    public String getResult() {
        return result;
    }
}
