/*
 * Stores objects with Java serialization in the app's private files directory, one file per key,
 * and reads them back. saveObject deletes any old file before writing, and readObject returns null
 * on any failure. The existence and delete helpers check the same file through getFileStreamPath.
 * The string constants are key names meant to be passed as the file argument.
 */
package com.daltetec.com.xichuangzhu.utils;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class CacheUtils {
    public final static String SEARCH_HISTORY = "SEARCH_HISTORY";
    public final static String CHANNEL_SUBSC = "CHANNEL_SUBSC";
    public final static String SELECT_CHANNEL_SUBSC = "SELECT_CHANNEL_SUBSC";
    public final static String SELECT_CHSNNEL_UNSUBSC = "SELECT_CHSNNEL_UNSUBSC";
    public final static String CHSNNEL_UNSUBSC = "CHSNNEL_UNSUBSC";
    public final static String QUOTE_THEME_SUBSC = "QUOTE_THEME_SUBSC";
    public final static String QUOTE_AUTHOR_SUBSC = "QUOTE_AUTHOR_SUBSC";

    /**
     * 保存对象
     *
     * @param context
     * @param ser
     * @param file
     * @return
     */
    public static boolean saveObject(Context context, String file, Object ser) {
        boolean isok = false;
        ObjectOutputStream oos = null;
        FileOutputStream fos = null;
        if (context != null) {
            // The old file is removed first, so a failed write leaves nothing readable under this
            // key.
            CacheUtils.deleteCache(context, file);
            try {
                fos = context.openFileOutput(file, Context.MODE_PRIVATE);
                // ser must be Serializable; otherwise writeObject throws, the exception is printed
                // and false is returned.
                oos = new ObjectOutputStream(fos);
                oos.writeObject(ser);
                oos.flush();
                isok = true;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Each close has its own try, so one failing, or a stream still null because
                // opening failed, never stops the other close or the return.
                try {
                    oos.close();
                } catch (Exception e) {
                }
                try {
                    fos.close();
                } catch (Exception e) {
                }
            }
        }
        return isok;
    }

    /**
     * 读取对象
     *
     * @param context
     * @param file
     * @return
     */
    public static Object readObject(Context context, String file) {
        if (context == null)
            return null;
        FileInputStream fis = null;
        ObjectInputStream ois = null;
        String cachefile = file;
        if (!isExistDataCache(context, cachefile))
            return null;
        Object obj = null;
        try {
            fis = context.openFileInput(cachefile);
            ois = new ObjectInputStream(fis);
            obj = ois.readObject();
        } catch (FileNotFoundException e) {

        } catch (Exception e) {
            e.printStackTrace();
            // An InvalidClassException means the stored class no longer matches the current one,
            // so the file is deleted and later reads return null at once.
            if (e instanceof InvalidClassException) {
                File data = context.getFileStreamPath(cachefile);
                data.delete();
            }
        } finally {
            try {
                ois.close();
            } catch (Exception e) {
            }
            try {
                fis.close();
            } catch (Exception e) {
            }
        }
        return obj;
    }

    public static boolean isReadDataCache(Context context, String key) {
        // Gives false for a missing file, an unreadable one or a stored null, and it deserializes
        // the whole object just to test.
        return readObject(context, key) != null;
    }

    public static boolean isExistDataCache(Context context, String cachefile) {
        boolean exist = false;
        if (context == null)
            return false;
        File data = context.getFileStreamPath(cachefile);
        if (data.exists()) {
            exist = true;
        }
        return exist;
    }

    public static void deleteCache(Context context, String key) {
        String cachefile = key;
        //删除缓存
        if (isExistDataCache(context, cachefile))
            context.deleteFile(cachefile);
    }
}
