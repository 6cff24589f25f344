/*
 * Stores and reads string values in one private SharedPreferences file, ignoring null contexts and
 * empty keys.
 */
package com.daltetec.com.xichuangzhu.aigc;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

final class OutlinePrefs {

    private static final String PREF_NAME = "book_ai_outline";

    private OutlinePrefs() {
    }

    static String getString(Context context, String key) {
        if (context == null || TextUtils.isEmpty(key)) {
            return "";
        }
        return getPrefs(context).getString(key, "");
    }

    private static SharedPreferences getPrefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    static void putString(Context context, String key, String value) {
        // Empty values are skipped rather than written, so this method cannot clear a key.
        // getString then keeps returning the last non-empty value, or "" if none was ever stored.
        if (context == null || TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {
            return;
        }
        getPrefs(context).edit().putString(key, value).apply();
    }
}
