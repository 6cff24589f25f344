/*
 * Stores single string values encrypted in a named SharedPreferences file and reads them back
 * decrypted, using the key from CryptoHelper.getKey in both directions. Both methods lock
 * PrefsCache.class, so a read and a write here never interleave, and neither method throws.
 */
package app.storage2;

import android.content.Context;

/**
 * SharedPreferences 缓存辅助类
 *
 * 对加密值进行存储和获取。
 */
public class PrefsCache {

    /**
     * 从缓存中读取并解密值。
     */
    public static String getEncodedValue(Context mContext, String fileName, String key) {
        // Returns null for a null context, an empty file name or key, a missing or empty stored
        // value, or any failure while reading or decrypting.
        synchronized (PrefsCache.class) {
            if (mContext == null || app.util.TextChecks.isEmpty(fileName) || app.util.TextChecks.isEmpty(key)) {
                return null;
            }
            try {
                String encValue = SharedPrefsHelper.getString(mContext, fileName, key, "");
                if (app.util.TextChecks.isEmpty(encValue)) return null;
                return app.crypto.CryptoHelper.decrypt(app.crypto.CryptoHelper.getKey(), encValue);
            } catch (Throwable t) {

                return null;
            }
        }
    }

    /**
     * 加密值并存储到缓存。
     */
    public static void putEncodedValue(Context mContext, String fileName, String key, String val) {
        synchronized (PrefsCache.class) {
            if (app.util.TextChecks.isEmpty(fileName) || app.util.TextChecks.isEmpty(key) || mContext == null) return;
            try {
                String cAesKey = app.crypto.CryptoHelper.getKey();
                String encValue = app.crypto.CryptoHelper.encrypt(cAesKey, val);
                java.util.Map<String, String> values = new java.util.HashMap<>();
                values.put(key, encValue);
                // Written with one synchronous commit through putAll. Any failure is swallowed and
                // nothing is reported.
                SharedPrefsHelper.putAll(mContext, fileName, values);
            } catch (Throwable t) {

            }
        }
    }
}
