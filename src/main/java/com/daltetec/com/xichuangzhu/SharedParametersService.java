/*
 * Static helpers that read and write single values in the app's default SharedPreferences,
 * together with the key names callers pass to them. Every method looks up the default preferences
 * again from the Context it is given, so callers keep no preferences object. Callers just pair a
 * key constant with the matching typed getter or saver. Each save uses commit, which finishes
 * writing before the method returns and blocks the calling thread until then.
 */
package com.daltetec.com.xichuangzhu;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.daltetec.com.xichuangzhu.utils.SharedPreferenceUtils;

public class SharedParametersService {

    public static final String NIGHT_MODEL = "NIGHT_MODEL";
    public static String KEY_COMMENT_DRAFT = "KEY_COMMENT_DRAFT";
    public static String KEY_NOTE_DRAFT = "KEY_NOTE_DRAFT";
    public static String KEY_ORIGINAL_TITLE = "KEY_ORIGINAL_TITLE";
    public static String KEY_ORIGINAL_DRAFT = "KEY_ORIGINAL_DRAFT";
    public static String POETRY_TEXT_SIZE = "POETRY_TEXT_SIZE";
    //换肤
    public static final String POETRYBG = "POETRYBG";
    //第一次播放音频
    public static final String FIRSTPLAYAUDIO = "FIRSTPLAYAUDIO";
    public static final String Key_All_Selected = "Key_All_Selected";
    public static final String CATA_LAYOUT = "CATA_LAYOUT";

    public static final String COLLECT_MODEL = "COLLECT_MODEL";
    public static final String TRANS_LAYOUT = "TRANS_LAYOUT";//控制译文布局
    public static final String UPDATEID = "UPDATEID";//记录更新提醒ID

    /**
     * The default for an unset key depends on the key: POETRY_TEXT_SIZE and "POETRYBG" fall back
     * to 1, and every other key falls back to 0. For example, on a fresh install getIntValue(ctx,
     * POETRYBG) returns 1 and getIntValue(ctx, CATA_LAYOUT) returns 0.
     */
    public static int getIntValue(Context context, String key) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        int status = 0;
        if (POETRY_TEXT_SIZE.equals(key) || "POETRYBG".equals(key)) {
            status = sharedPreferences.getInt(key, 1);
        } else {
            status = sharedPreferences.getInt(key, 0);
        }
        return status;
    }
    //获取字体
    public static int getFontStyle(Context context){
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
       // Reads a key defined in SharedPreferenceUtils, not in this class, and returns -1 when
       // nothing has been saved, so callers can tell "no font chosen" apart from a style stored as
       // 0.
       return sharedPreferences.getInt(SharedPreferenceUtils.POETRY_FONT_STYLE, -1);
    }

    public static void saveIntValue(Context context, String key, int value) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(key, value);
        // commit writes synchronously, so a read made right after this call sees the new value.
        editor.commit();
    }

    public static long getLongValue(Context context, String key) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // An unset long reads as 0.
        return sharedPreferences.getLong(key, 0);
    }

    public static void saveLongValue(Context context, String key, long value) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putLong(key, value);
        editor.commit();
    }

    public static String getStringValue(Context context, String key) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // A missing key gives an empty string rather than null.
        return sharedPreferences.getString(key, "");
    }

    public static void saveStringValue(Context context, String key, String value) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key, value);
        editor.commit();
    }
}
