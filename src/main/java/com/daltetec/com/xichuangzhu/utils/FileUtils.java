/*
 * Resolves the app's folders from the application context on every call. dir prefers the external
 * files folder and falls back to internal storage when there is none. It creates the named
 * subfolder on demand and returns the path with a trailing separator, so callers can append file
 * names directly. Many of the public methods are plain aliases of one another. The rest are small
 * helpers: existence checks, recursive delete, stream copy, quiet close, unzipping a book zip into
 * one file, and a background download through a .part file.
 */
package com.daltetec.com.xichuangzhu.utils;

import android.content.Context;

import com.daltetec.com.xichuangzhu.XichuangzhuApplication;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The app's folders (under its external files folder, or its files folder when there is none),
 * each path ending with "/", and small file tasks: copy, delete, unzip and download.
 */
public class FileUtils {

    /**
     * A null name gives the base folder itself. mkdirs runs only when the folder is missing and
     * its result is not checked; the path is returned either way.
     */
    private static String dir(String name) {
        // Reads the static application context, so this works only once the application has set
        // appContext.
        Context context = XichuangzhuApplication.appContext;
        File base = context.getExternalFilesDir(null);
        if (base == null) {
            base = context.getFilesDir();
        }
        File dir = name == null ? base : new File(base, name);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath() + File.separator;
    }

    /** The app's own storage folder (the database is copied here). */
    public static String getStorageDir() {
        return dir(null);
    }

    public static String getXczDbPath() {
        return dir("xcz");
    }

    public static String getFontDirectory() {
        return dir("fonts");
    }

    public static String getFontDir() {
        return getFontDirectory();
    }

    public static String fontDirectory() {
        return getFontDirectory();
    }

    public static String getFontFilePrefix() {
        return getFontDirectory();
    }

    public static String getCacheDir() {
        Context context = XichuangzhuApplication.appContext;
        // The chosen cache folder is used as it is; no subfolder is created here.
        File dir = context.getExternalCacheDir() != null ? context.getExternalCacheDir() : context.getCacheDir();
        return dir.getAbsolutePath() + File.separator;
    }

    public static String getCacheDirPath() {
        return getCacheDir();
    }

    public static String getAudioDir() {
        return dir("audio");
    }

    public static String getAudioDirectory() {
        return getAudioDir();
    }

    /**
     * A subfolder of whichever cache folder getCacheDir picked. It is created on every call, and
     * mkdirs just returns false when the folder already exists.
     */
    public static String getAudioCacheDir() {
        File dir = new File(getCacheDir(), "audio");
        dir.mkdirs();
        return dir.getAbsolutePath() + File.separator;
    }

    public static String getImageDir() {
        return dir("images");
    }

    public static String getImageSavePath() {
        return getImageDir();
    }

    /** The picture file that the camera and the text recognizer share. */
    public static File getImageFile(Context context) {
        // Lives in internal files storage, not in the external folder used by dir, and gives the
        // same path on every call.
        return new File(context.getFilesDir(), "pic.jpg");
    }

    public static boolean exists(String path) {
        // A null path counts as missing instead of throwing.
        return path != null && new File(path).exists();
    }

    public static boolean fileExists(String path) {
        return exists(path);
    }

    public static boolean isFileExist(String path) {
        return exists(path);
    }

    public static boolean isFontFileExists(String path) {
        return exists(path);
    }

    public static File createSDDir(String path) {
        File dir = new File(path);
        dir.mkdirs();
        return dir;
    }

    public static boolean deleteFile(String path) {
        // File.delete removes only files and empty folders; deleteDirectory handles a whole tree.
        return path != null && new File(path).delete();
    }

    public static void deleteDirectory(String path) {
        if (path != null) {
            deleteRecursively(new File(path));
        }
    }

    /**
     * Depth first: children are deleted before their parent, because a folder must be empty before
     * it can be deleted. listFiles returns null for a plain file, which ends the recursion. Failed
     * deletes are ignored.
     */
    private static void deleteRecursively(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursively(child);
            }
        }
        file.delete();
    }

    public static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int n;
        // Reads until the end of the stream without closing either stream, so the caller owns
        // both. unzip relies on this to keep writing several entries into one output.
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        out.flush();
    }

    public static void closeStream(Closeable stream) {
        if (stream != null) {
            try {
                // Errors while closing are swallowed, so this can be called from cleanup code
                // without its own try.
                stream.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * Unpacks a book zip into the file dest: its file entries, in order (a book zip holds the
     * book's one text file). The reader, the in-book search and the book page read dest as that
     * one text file.
     */
    public static void unzip(File dest, File zip) {
        // dest must have a parent folder; otherwise getParentFile returns null here.
        dest.getParentFile().mkdirs();
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(zip));
             OutputStream os = new FileOutputStream(dest)) {
            ZipEntry entry;
            while ((entry = in.getNextEntry()) != null) {
                // Every file entry is appended in turn to the same output, so a zip holding
                // several files yields their contents joined together; directory entries add
                // nothing. getNextEntry positions the stream at that entry's data, and copy reads
                // up to the end of that entry.
                if (!entry.isDirectory()) {
                    copy(in, os);
                }
            }
        } catch (IOException e) {
            // On a read or write error the half-written dest is removed.
            dest.delete();
            LogUtils.e("FileUtils", "unzip " + zip + ": " + e);
        }
    }

    /** Downloads url into the file at localPath, in the background. */
    public static void downloadFile(String url, String localPath) {
        // Creates a new OkHttpClient for each call and has no callback, so the caller gets no
        // signal when or whether the file arrives.
        new Thread(() -> {
            File target = new File(localPath);
            File part = new File(localPath + ".part");
            Request request = new Request.Builder().url(url).build();
            try (Response response = new OkHttpClient().newCall(request).execute()) {
                if (!response.isSuccessful() || response.body() == null) {
                    return;
                }
                try (InputStream in = response.body().byteStream(); OutputStream os = new FileOutputStream(part)) {
                    copy(in, os);
                }
                // The body goes into the .part file first, so localPath receives a file only after
                // the whole body has been copied.
                part.renameTo(target);
            } catch (Exception e) {
                part.delete();
                LogUtils.e("FileUtils", "download " + url + ": " + e);
            }
        }).start();
    }
}
