/*
 * Stores and loads single Java-serialized objects as files in the app's private files directory,
 * named by the constants below. writeObjectToFile() deletes any old file and then writes with
 * MODE_PRIVATE. readObjectFromFile() deserializes the file and returns null instead of throwing.
 * Callers cast the result themselves and can store only Serializable objects.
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

public class ObjectFileCache {

    /**
     * Names passed as the file or location argument. Each names one file in the app's files
     * directory.
     */
    public static  final  String  QUOTE_SUBSCRIBE_LIST_FILE="QUOTE_SUBSCRIBE_LIST";
    public static  final  String  QUOTE_SUBSCRIBE_SEL_FILE="QUOTE_SUBSCRIBE_SEL";
    public static  final  String  QUOTE_SUBSCRIBE_LIST_WID_FILE="QUOTE_SUBSCRIBE_LIST_WID";
    public static  final  String  QUOTE_SUBSCRIBE_SEL_WID_FILE="QUOTE_SUBSCRIBE_SEL_WID";
    public static  final  String  WORK_AUTHOR_SUBSC_FILE="WORK_AUTHOR_SUBSC";
    public static  final  String  WORK_THEME_SUBSC_FILE="WORK_THEME_SUBSC";
    public static  final  String  QUOTE_AUTHOR_SUBSC_FILE="QUOTE_AUTHOR_SUBSC";
    public static  final  String  QUOTE_THEME_SUBSC_FILE="QUOTE_THEME_SUBSC";
    public static  final  String  SEARCH_HISTORY_FILE="SEARCH_HISTORY";
    public static  final  String  CALLIGRAPHY_SEARCH_HISTORY_FILE="CALLIGRAPHY_SEARCH_HISTORY";

    public static void deleteIfExists(Context context, String file) {
        if (fileExists(context, file)) {
            context.deleteFile(file);
        }
    }

    /**
     * Returns false for a null context. Otherwise it checks the path given by getFileStreamPath().
     */
    public static boolean fileExists(Context context, String file) {
        if (context == null) {
            return false;
        }
        return context.getFileStreamPath(file).exists();
    }

    /**
     * @return true if cache file exists and contains object, otherwise false
     */
    public static boolean hasStoredObject(Context context, String file) {
        // Deserializes the whole object just to test for it, so it costs as much as a full read.
        return readObjectFromFile(context, file) != null;
    }

    /**
     * Returns null for a null context, a missing file, or any read failure.
     */
    public static Object readObjectFromFile(Context context, String location) {
        if (context == null) {
            return null;
        }
        if (!fileExists(context, location)) {
            return null;
        }
        Object future = null;
        FileInputStream fis = null;
        ObjectInputStream ois = null;
        try {
            fis = context.openFileInput(location);
            ois = new ObjectInputStream(fis);
            future = ois.readObject();
            return future;
        } catch (FileNotFoundException ex) {
            return future;
        } catch (Exception e) {
            e.printStackTrace();
            // InvalidClassException means the stored class no longer matches the current class.
            // The file is deleted, so later reads return null at once.
            if (e instanceof InvalidClassException) {
                File f = context.getFileStreamPath(location);
                f.delete();
            }
            return future;
        } finally {
            try {
                // A stream left null by an earlier failure throws here, and the exception is
                // ignored.
                ois.close();
            } catch (Exception e) {
            }
            try {
                fis.close();
            } catch (Exception e) {
            }
        }
    }

    public static boolean writeObjectToFile(Context context, String location, Object obj) {
        if (context == null) {
            return false;
        }
        // The old file is removed first, so a failed write leaves no file under that name.
        deleteIfExists(context, location);
        FileOutputStream fos = null;
        ObjectOutputStream oos = null;
        try {
            fos = context.openFileOutput(location, Context.MODE_PRIVATE);
            oos = new ObjectOutputStream(fos);
            // An object that is not Serializable throws NotSerializableException, and the method
            // returns false.
            oos.writeObject(obj);
            oos.flush();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            try {
                oos.close();
            } catch (Exception e) {
            }
            try {
                fos.close();
            } catch (Exception e) {
            }
        }
        return true;
    }
}
