package com.daltetec.com.xichuangzhu.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A file path for a picked Uri: a file Uri's own path; a content Uri is copied into the cache
 * folder under its display name, and that copy's path is returned (null when it cannot be read).
 */
public class UriPathUtils {

    public static String getFilePathFromUri(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        String name = "picked_" + System.currentTimeMillis();
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst() && cursor.getString(0) != null) {
                name = new File(cursor.getString(0)).getName();
            }
        } catch (Exception ignored) {
        }
        File out = new File(context.getCacheDir(), name);
        try (InputStream in = context.getContentResolver().openInputStream(uri); OutputStream os = new FileOutputStream(out)) {
            if (in == null) {
                return null;
            }
            FileUtils.copy(in, os);
            return out.getAbsolutePath();
        } catch (Exception e) {
            LogUtils.e("UriPathUtils", "copy " + uri + ": " + e);
            return null;
        }
    }

    public static String getFilePath(Context context, Uri uri) {
        return getFilePathFromUri(context, uri);
    }
}
