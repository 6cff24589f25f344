package com.daltetec.com.xichuangzhu.picturer;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 把图片写入系统相册（Pictures/relativePath）。成功时返回图片的 Uri，失败时返回 null。
 */
public final class ImageExt {

    private ImageExt() {}

    /** 保存位图，按文件名后缀选择 PNG 或 JPEG。 */
    public static Uri saveImage(Bitmap bitmap, Context context, String fileName, String relativePath, int quality) {
        if (bitmap == null || context == null) {
            return null;
        }
        Bitmap.CompressFormat format = isPng(fileName) ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
        Uri uri = insert(context, fileName, relativePath);
        if (uri == null) {
            return null;
        }
        boolean ok;
        try (OutputStream out = openOutput(context, uri)) {
            ok = out != null && bitmap.compress(format, quality, out);
        } catch (Exception e) {
            ok = false;
        }
        if (!ok) {
            discard(context, uri);
            return null;
        }
        scanIfFile(context, uri);
        return uri;
    }

    /** 把输入流中的图片原样写入相册。 */
    public static Uri saveImage(InputStream input, Context context, String fileName, String relativePath) {
        return saveToAlbum(input, context, fileName, relativePath);
    }

    /** 把输入流中的图片原样写入相册。 */
    public static Uri saveToAlbum(InputStream input, Context context, String fileName, String relativePath) {
        if (input == null || context == null) {
            return null;
        }
        Uri uri = insert(context, fileName, relativePath);
        if (uri == null) {
            return null;
        }
        try (OutputStream out = openOutput(context, uri)) {
            if (out == null) {
                discard(context, uri);
                return null;
            }
            byte[] buf = new byte[8192];
            int n;
            while ((n = input.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            scanIfFile(context, uri);
            return uri;
        } catch (Exception e) {
            discard(context, uri);
            return null;
        }
    }

    private static boolean isPng(String fileName) {
        return fileName != null && fileName.toLowerCase().endsWith(".png");
    }

    private static void discard(Context context, Uri uri) {
        try {
            if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
                new File(uri.getPath()).delete();
            } else {
                context.getContentResolver().delete(uri, null, null);
            }
        } catch (Exception ignored) {
        }
    }

    private static void scanIfFile(Context context, Uri uri) {
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            MediaScannerConnection.scanFile(context, new String[]{uri.getPath()}, null, null);
        }
    }

    private static Uri insert(Context context, String fileName, String relativePath) {
        String name = TextUtils.isEmpty(fileName) ? System.currentTimeMillis() + ".jpg" : fileName;
        String dir = Environment.DIRECTORY_PICTURES + (TextUtils.isEmpty(relativePath) ? "" : "/" + relativePath);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
            values.put(MediaStore.Images.Media.MIME_TYPE, isPng(name) ? "image/png" : "image/jpeg");
            values.put(MediaStore.Images.Media.RELATIVE_PATH, dir);
            try {
                return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            } catch (Exception e) {
                return null;
            }
        }
        File folder = Environment.getExternalStoragePublicDirectory(dir);
        if (!folder.exists() && !folder.mkdirs()) {
            return null;
        }
        return Uri.fromFile(new File(folder, name));
    }

    private static OutputStream openOutput(Context context, Uri uri) throws java.io.IOException {
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return new FileOutputStream(uri.getPath());
        }
        return context.getContentResolver().openOutputStream(uri);
    }
}
