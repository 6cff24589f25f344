/*
 * Stores Serializable objects in one private SharedPreferences file by Java-serializing them,
 * Base64-encoding the bytes and saving the text under a key; getObject reverses these steps. The
 * same file also holds plain ints through putInt and getInt, and the public constants name the
 * keys that callers share. getObject turns a missing context, an empty file, an absent key or a
 * failed decode into null.
 */
package com.daltetec.com.xichuangzhu.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class ObjectPrefs {

    private static String prefsName = "ObjSharedPrefs";

    public static String keyTraditional = "KEY_TRADITIONAL_KEY";
    public static String msgReadDateKey = "Key_MSG_READ_DATE";
    public static final String adverModelKey = "ADVER_MODEL";
    public static final String adverModelPadKey = "ADVER_MODEL_PAD";
    public static final String adverModelHKey = "ADVER_MODEL_H";
    public static final String localAudioKey = "LOACAL_AUDIO";
    public static final String audioPlayListKey = "AUDIO_PLAY_LIST";
    public static final String audioPlayPositionKey = "AUDIO_PLAY_POSITION";
    public static final String postListKey = "POST_LIST";
    public static final String fontGroupModelKey = "FONT_GROUP_MODEL";
    public static final String fontGroupModelPoetryKey = "FONT_GROUP_MODEL_POETRY";
    public static final String fontGroupModelPoetryShareKey = "FONT_GROUP_MODEL_POETRY_SHARE";
    public static final String myChannelsKey = "MY_CHANNELS";
    public static final String createTabChannelsKey = "CREATE_TAB_CHANNELS";
    public static final String quoteHistoryKey = "quote_history";
    public static final String workHistoryKey = "work_history";
    public static final String widgetTypeMiuiKey = "key_widget_type_miui";
    /**
     * Returns null when the context is null, when the whole file has no entries, when the key
     * holds no text, or when deserialization throws. An OutOfMemoryError while reading is also
     * swallowed and gives null.
     */
    public static Object getObject(Context context, String sharedKey) {
        if (null == context) return null;
        Object object = null;
        SharedPreferences sp = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        if (sp == null || sp.getAll().size() == 0) return null;
        // 将sp中的数据转换为字符串
        String base64 = sp.getString(sharedKey, "");
        if (base64 != null && base64.length() > 0) {
            // The DEFAULT flags match those used by putObject, so the text decodes back to the
            // same serialized bytes.
            byte[] base64Bytes = Base64.decode(base64.getBytes(), Base64.DEFAULT);
            ByteArrayInputStream bais = new ByteArrayInputStream(base64Bytes);
            ObjectInputStream ois;
            try {
                ois = new ObjectInputStream(bais);
                object = ois.readObject();
            } catch (OutOfMemoryError e) {
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return object;
    }

    /**
     * Returns 0 when the key is absent, which callers cannot tell apart from a stored 0.
     */
    public static int getInt3(Context context, String sharedKey) {
        SharedPreferences sp = context.getSharedPreferences(prefsName, Context.MODE_MULTI_PROCESS);
        return sp.getInt(sharedKey, 0);
    }

    public static void remove(Context context, String sharedKey) {
        SharedPreferences sp = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.remove(sharedKey);
        // apply writes to disk in the background and reports no result.
        editor.apply();
    }

    public static void putObject(Context context, Object object, String sharedKey) {
        if (null == context) return;
        SharedPreferences sp = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        if (sp == null) return;
        SharedPreferences.Editor editor = sp.edit();
        ByteArrayOutputStream myByteOutputStream = null;
        try {
            // 3000 is only the starting buffer size; the stream grows for larger objects.
            myByteOutputStream = new ByteArrayOutputStream(3000);
            ObjectOutputStream out = new ObjectOutputStream(myByteOutputStream);
            out.writeObject(object);
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        try {
            // 将字节流编码成base64的字符窜
            String base64 = new String(Base64.encode(myByteOutputStream.toByteArray(), Base64.DEFAULT));
            editor.putString(sharedKey, base64);
            editor.apply();
        } catch (OutOfMemoryError e) {
            System.out.println("");
        }
    }

    public static boolean putInt(Context context, String key, int value) {
        SharedPreferences sp = context.getSharedPreferences(prefsName, Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(key, value);
        // commit writes synchronously and returns whether the write succeeded, unlike apply in
        // remove and putObject.
        return editor.commit();
    }


    public static int getInt(Context context, String sharedKey) {
        return getInt3(context, sharedKey);
    }
}
