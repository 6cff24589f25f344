/*
 * Encrypts a value with the CryptoHelper key and writes it under one key of a named
 * SharedPreferences file. Being static synchronized, it locks PrefsSaver.class rather than the
 * lock PrefsCache uses. An empty name, a null context or any failure means nothing is written,
 * without an error.
 */
package app.storage2;

import android.content.Context;

/**
 * SharedPreferences 保存辅助类
 *
 * 负责将明文加密后写入偏好存储。
 */
public class PrefsSaver {

    /**
     * 加密值并存储到缓存。
     */
    public synchronized static void saveEncoded(Context mContext, String fileName, String key, String val) {
        if (app.util.TextChecks.isEmpty(fileName) || app.util.TextChecks.isEmpty(key) || mContext == null) return;
        try {
            String cAesKey = app.crypto.CryptoHelper.getKey();
            String encValue = app.crypto.CryptoHelper.encrypt(cAesKey, val);
            java.util.Map<String, String> values = new java.util.HashMap<>();
            values.put(key, encValue);
            SharedPrefsHelper.putAll(mContext, fileName, values);
        } catch (Throwable t) {

        }
    }
}
