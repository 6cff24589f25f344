/*
 * Reads an integer version from a content provider through a ContentResolver taken once from the
 * context, falling back to a caller-supplied default on any problem.
 */
package app.version;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

/**
 * 分享 SDK 版本读取器。
 *
 * <p>通过 ContentProvider 读取支付宝分享 SDK 的版本号。</p>
 */
public class SdkVersionReader {

    private final ContentResolver resolver;

    public SdkVersionReader(Context context) {
        resolver = context.getContentResolver();
    }

    /**
     * 读取外部 SDK 暴露的版本号。
     *
     * @param defaultVersion 无法从 Provider 读取版本时使用的默认值
     * @return Provider 返回的版本号；读取失败时返回默认值
     */
    public int readSdkVersion(int defaultVersion) {
        try {
            Cursor cursor = resolver.query(Uri.parse("content://com.alipay.sharesdk/sdk_version"), null, null, null, null);
            // A null cursor yields the default without being touched.
            if (cursor == null) {
                return defaultVersion;
            }

            int version;
            try {
                // An empty cursor gives the default; a non-numeric first column makes
                // Integer.valueOf throw, which the outer catch handles after finally closes the
                // cursor.
                version = cursor.moveToFirst() ? Integer.valueOf(cursor.getString(0)) : defaultVersion;
            } finally {
                cursor.close();
            }
            return version;
        } catch (Exception e) {
            e.printStackTrace();
            return defaultVersion;
        }
    }
}
