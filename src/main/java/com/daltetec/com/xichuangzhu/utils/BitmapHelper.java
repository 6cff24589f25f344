/*
 * Writes a bitmap as a JPEG into the shared image store through MediaStore, tells the user the
 * outcome with a toast, and returns the new item's Uri or null. The row is inserted first so the
 * resolver hands back a Uri to write into, and a failed write deletes that row again.
 */
package com.daltetec.com.xichuangzhu.utils;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.OutputStream;

/**
 * Saves a picture into the phone's gallery (Pictures/xcz) and tells the user.
 */
public class BitmapHelper {

    public static Uri saveBitmap(Context context, Bitmap bitmap) {
        if (context == null || bitmap == null) {
            return null;
        }
        ContentResolver resolver = context.getContentResolver();
        ContentValues values = new ContentValues();
        // The millisecond timestamp in the name keeps files from separate saves apart.
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "xcz_" + System.currentTimeMillis() + ".jpg");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + "/xcz");
        Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        if (uri == null) {
            ToastUtils.showToast("保存失败");
            return null;
        }
        try (OutputStream out = resolver.openOutputStream(uri)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
            ToastUtils.showToast("已保存到相册");
            return uri;
        } catch (Exception e) {
            // Removes the row inserted above so that a failed write does not leave an empty
            // gallery entry behind.
            resolver.delete(uri, null, null);
            ToastUtils.showToast("保存失败");
            return null;
        }
    }
}
