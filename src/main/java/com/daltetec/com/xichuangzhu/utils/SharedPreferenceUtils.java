/*
 * Keeps arbitrary objects in one private SharedPreferences file. Objects are written with Java
 * serialization, Base64-encoded and stored as strings under caller keys. get reverses this and
 * returns null on any miss or failure, and remove deletes one key. The public key constants name
 * the slots that other code reads and writes.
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

/**
 * 工具类 ，保存 对象（map,list）
 */

public class SharedPreferenceUtils {
    /**
     * All three methods share this one preferences file.
     */
    private static String mSharedPrefsName = "ObjSharedPrefs";

    public static final String AUDIO_PLAY_LIST = "AUDIO_PLAY_LIST";
    public static final String AUDIO_PLAY_POSITION = "AUDIO_PLAY_POSITION";
    public static final String POST_LIST = "POST_LIST";
    public static final String LOACAL_AUDIO = "LOACAL_AUDIO";
    public static final String ADVER_MODEL = "ADVER_MODEL";

    public static String KEY_TRADITIONAL_KEY = "KEY_TRADITIONAL_KEY";

    //字体样式设置
    public static String KEY_SETTING_FONT_STYLE = "KEY_SETTING_FONT_STYLE";
    public static String POETRY_FONT_STYLE = "POETRY_FONT_STYLE";

    //上次消息查看时间
    public static String Key_MSG_READ_DATE = "Key_MSG_READ_DATE";

    /**
     * 存储对象
     * @param context
     * @param object
     * @param key
     */
    public static void save(Context context, Object object, String key) {
        // A null context makes the save a silent no-op.
        if(context == null)
            return;
        SharedPreferences sp = context.getSharedPreferences(mSharedPrefsName, Context.MODE_PRIVATE);
        if(sp == null)
            return;
        SharedPreferences.Editor editor = sp.edit();
        ByteArrayOutputStream baos = null;
        try {
            // 3000 is only the initial buffer capacity, and the buffer grows as needed.
            baos = new ByteArrayOutputStream(3000);
            ObjectOutputStream oos = new ObjectOutputStream(baos);
            // A non-Serializable object throws NotSerializableException, an IOException. The
            // method then returns and keeps the previous stored value.
            oos.writeObject(object);
        }catch (IOException e) {
            e.printStackTrace();
            return;
        }
        try {
            // Flag 0 is Base64.DEFAULT, which get also uses to decode. An OutOfMemoryError here is
            // swallowed and nothing is stored.
            String dataString = new String(Base64.encode(baos.toByteArray(), 0));
            editor.putString(key, dataString);
            // apply writes to disk asynchronously, but get in the same process sees the new value
            // at once.
            editor.apply(); // 提交修改
        }catch(OutOfMemoryError E){ //防止对象过大,内存不够

        }
    }

    public static Object get(Context context, String key){
        if (context == null)
            return null;
        Object object = null;
        SharedPreferences preferences = context.getSharedPreferences(mSharedPrefsName, Context.MODE_PRIVATE);
        // An empty preferences file short-circuits to null before the key is looked up.
        if (preferences == null || preferences.getAll().size() == 0)
            return null;
        String dataString = preferences.getString(key, "");
        // A missing key falls back to "" and so returns null.
        if (dataString == null || (dataString != null && dataString.length() <= 0))
            return null;
        ByteArrayInputStream bais = null;
        byte[] base64Bytes = Base64.decode(dataString.getBytes(), Base64.DEFAULT);
        bais = new ByteArrayInputStream(base64Bytes);
        try {
            ObjectInputStream ois = new ObjectInputStream(bais);
            // Any failure to deserialize, such as a changed class, leaves object null. Callers
            // must cast the result themselves.
            object = ois.readObject();
        }catch(OutOfMemoryError E){ //防止对象过大,内存不够

        }catch (Exception e) {
            e.printStackTrace();
        }
        return object;
    }



    /**
     * 删除持久化对象
     * @param context
     * @param key
     */
    public static void remove(Context context, String key)
    {
        // There is no null check on context here, so the caller must pass a valid one.
        SharedPreferences sp = context.getSharedPreferences(mSharedPrefsName,Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.remove(key);
        editor.apply();
    }

}
