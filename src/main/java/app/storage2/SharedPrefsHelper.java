/*
 * Thin helpers over private-mode SharedPreferences files. mContext must be non-null, because each
 * method opens the file through it. Writes use commit, which writes to disk before returning; its
 * result is ignored.
 */
package app.storage2;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

/**
 * SharedPreferences 统一封装工具类.
 */
public class SharedPrefsHelper {

    public static void putString(Context mContext, String fileName, String key, String val) {
        // A null value is skipped rather than stored, so it never clears an existing entry.
        if (val == null) return;
        SharedPreferences mPref = mContext.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        SharedPreferences.Editor mEditor = mPref.edit();
        if (mEditor != null) {
            mEditor.putString(key, val);
            mEditor.commit();
        }
    }

    public static void putAll(Context mContext, String fileName, Map<String, String> values) {
        if (values == null) return;
        SharedPreferences mPref = mContext.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        SharedPreferences.Editor mEditor = mPref.edit();
        if (mEditor != null) {
            // All entries go into one editor, so they are saved together in a single commit.
            for (String key : values.keySet()) {
                mEditor.putString(key, values.get(key));
            }
            mEditor.commit();
        }
    }

    public static String getString(Context mContext, String fileName, String key, String defVal) {
        SharedPreferences mPref = mContext.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        // defVal is returned when the key is absent.
        return mPref.getString(key, defVal);
    }
}
