/*
 * Saves byte arrays, bitmaps, remote images and remote videos to shared device storage and reports
 * the outcome with a toast. Each public entry point checks its arguments on the calling thread. It
 * then does the work on a new named background thread and posts a success or failure message to
 * the main looper. Byte content goes through runDownload and saveToDownloads into the Downloads
 * collection, while images go through AigcMetadata and ImageExt. Videos are watermarked and
 * checked with Mp4Metadata before being copied into the Video collection. On API 29+ MediaStore
 * rows are inserted as pending, written, then published by resetting IS_PENDING; older versions
 * write into the app-specific external files directory.
 */
package com.daltetec.com.xichuangzhu.aigc;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;

import cn.leancloud.LCUser;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.XichuangzhuApplication;
import com.daltetec.com.xichuangzhu.picturer.ImageExt;
import com.daltetec.com.xichuangzhu.utils.CommonUtils2;
import com.daltetec.com.xichuangzhu.utils.ScreenUtils;
import com.daltetec.com.xichuangzhu.utils.ToastUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Callable;

public final class AigcMediaSaver {
    /**
     * Ready-made MIME types for callers of saveBytes and downloadAndSave; on API 29+ the chosen
     * type becomes the MIME_TYPE column of the new Downloads row.
     */
    public static final String MIME_PDF = "application/pdf";
    public static final String MIME_DOCX = "application/vnd.openxmlformats-officedocument.wordprocessingml.document";
    public static final String MIME_TEXT_PLAIN = "text/plain";

    private AigcMediaSaver() {
    }

    /**
     * Wraps the array in a Callable so it shares downloadAndSave's checks and worker thread; a
     * null array passes the check here and is reported as a failure by runDownload.
     */
    public static void saveBytes(Context context, String fileName, String mimeType, byte[] bytes) {
        downloadAndSave(context, fileName, mimeType, () -> bytes);
    }

    /**
     * A null context or bitmap fails at once, using getStringOrEmpty because context may be the
     * null value. The bitmap is saved at quality 100 and is not recycled here; the toast depends
     * only on whether ImageExt returned a Uri.
     */
    public static void saveBitmap(Context context, Bitmap bitmap, String fileName) {
        if (context == null || bitmap == null) {
            ToastUtils.showMessage(getStringOrEmpty(context, R.string.aigc_download_failed));
            return;
        }
        new Thread(() -> {
            Uri uri = ImageExt.saveImage(bitmap, context, fileName, null, 100);
            // The result toast is posted to the main looper instead of being shown from this
            // worker thread.
            android.os.Handler handler = new android.os.Handler(android.os.Looper.getMainLooper());
            handler.post(() -> ToastUtils.showMessage(context.getString(
                    uri != null ? R.string.aigc_download_success : R.string.aigc_download_failed)));
        }, "aigc-download-image").start();
    }

    /**
     * skipCompress bypasses server-side scaling. The image is downloaded, written to a watermarked
     * temporary file, and the bitmap is recycled. The file is then streamed into the album and
     * deleted. Any exception on the way is reported as a failure.
     */
    public static void saveImageUrl(Context context, String url, boolean skipCompress) {
        if (context == null || TextUtils.isEmpty(url)) {
            ToastUtils.showMessage(getStringOrEmpty(context, R.string.aigc_download_failed));
            return;
        }
        new Thread(() -> {
            boolean ok = false;
            try {
                String imageUrl = url.trim();
                // Non-members get the image scaled down to the screen width by the server.
                boolean shouldCompress = !skipCompress && !CommonUtils2.isMember(LCUser.getCurrentUser());
                if (shouldCompress) {
                    int width = ScreenUtils.getScreenWidth(XichuangzhuApplication.n);
                    // For example, a 1080-pixel-wide screen turns the url into url +
                    // "?imageView2/2/w/1080".
                    imageUrl = imageUrl + "?imageView2/2/w/" + width;
                }
                Bitmap bitmap = AigcMetadata.downloadBitmap(imageUrl);
                if (bitmap != null) {
                    // The name is derived from the current time, as in aigc_<millis>.jpg.
                    String fileName = "aigc_" + System.currentTimeMillis() + ".jpg";
                    File file = AigcMetadata.saveWatermarkedFile(context, bitmap);
                    // Once the watermarked file exists only the file is read, so the bitmap can be
                    // released before the album copy.
                    bitmap.recycle();
                    try (InputStream stream = new java.io.FileInputStream(file)) {
                        Uri uri = ImageExt.saveToAlbum(stream, context, fileName, null);
                        ok = uri != null;
                    }
                    // Removes the temporary watermarked file after its contents were handed to the
                    // album.
                    file.delete();
                }
            } catch (Exception e) {
                ok = false;
            }
            // An effectively final copy of ok is needed for capture by the posted lambda.
            boolean success = ok;
            android.os.Handler handler = new android.os.Handler(android.os.Looper.getMainLooper());
            handler.post(() -> ToastUtils.showMessage(context.getString(
                    success ? R.string.aigc_download_success : R.string.aigc_download_failed)));
        }, "aigc-download-image-url").start();
    }

    public static void saveVideoUrl(Context context, String url) {
        if (context == null || TextUtils.isEmpty(url)) {
            ToastUtils.showMessage(getStringOrEmpty(context, R.string.aigc_download_failed));
            return;
        }
        new Thread(() -> {
            boolean ok = false;
            try {
                String fileName = "aigc_" + System.currentTimeMillis() + ".mp4";
                File watermarked = VideoWatermarkExporter.addWatermarkToVideo(context, url);
                // Only videos that carry the marker are saved.
                if (watermarked != null && !Mp4Metadata.hasMarker(watermarked)) {
                    watermarked = null;
                }
                // When watermarked is null, control falls to the else branch even on API 29+. That
                // branch writes nothing, so ok stays false and the failure toast is shown.
                if (watermarked != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    ContentValues values = new ContentValues();
                    values.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);
                    values.put(MediaStore.MediaColumns.MIME_TYPE, "video/mp4");
                    // IS_PENDING = 1 keeps the new row hidden from other apps until the copy
                    // finishes and the flag is reset below.
                    values.put(MediaStore.MediaColumns.IS_PENDING, 1);
                    // Lets AigcMetadata add its own columns to the row before it is inserted.
                    AigcMetadata.addDescription(values);
                    ContentResolver resolver = context.getContentResolver();
                    Uri itemUri = resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
                    if (itemUri != null) {
                        try (InputStream inputStream = new java.io.FileInputStream(watermarked);
                             OutputStream outputStream = resolver.openOutputStream(itemUri)) {
                            if (outputStream != null) {
                                ok = copyStream(inputStream, outputStream);
                            }
                        } catch (Exception e) {
                            // Removes the half-written row so no broken pending entry remains,
                            // then rethrows so the outer catch reports failure.
                            resolver.delete(itemUri, null, null);
                            throw e;
                        }
                        values.clear();
                        values.put(MediaStore.MediaColumns.IS_PENDING, 0);
                        resolver.update(itemUri, values, null, null);
                    }
                } else {
                    // Below API 29 the file goes into the app-specific Movies directory, which is
                    // created if missing.
                    File outDir = context.getExternalFilesDir(Environment.DIRECTORY_MOVIES);
                    if (outDir != null && (outDir.exists() || outDir.mkdirs())) {
                        File outFile = new File(outDir, fileName);
                        if (watermarked != null) {
                            try (InputStream inputStream = new java.io.FileInputStream(watermarked);
                                 FileOutputStream outputStream = new FileOutputStream(outFile)) {
                                ok = copyStream(inputStream, outputStream);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                ok = false;
            }
            boolean success = ok;
            android.os.Handler handler = new android.os.Handler(android.os.Looper.getMainLooper());
            handler.post(() -> ToastUtils.showMessage(context.getString(
                    success ? R.string.aigc_download_success : R.string.aigc_download_failed)));
        }, "aigc-download-video-url").start();
    }

    /**
     * The Callable is only invoked later on the worker thread, so it may block on network or disk.
     * fileName and mimeType are not validated here.
     */
    public static void downloadAndSave(Context context, String fileName, String mimeType, Callable<byte[]> dataSource) {
        if (context == null || dataSource == null) {
            ToastUtils.showMessage(getStringOrEmpty(context, R.string.aigc_download_failed));
            return;
        }
        runDownload(context, fileName, mimeType, dataSource);
    }

    /**
     * Returns true only after every byte is written and, on API 29+, the Downloads row is
     * published. Any exception, including the rethrow below, yields false. Below API 29 an
     * existing file with the same name in the app's Downloads directory is truncated and
     * overwritten.
     */
    private static boolean saveToDownloads(Context context, String fileName, String mimeType, byte[] data) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);
                values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);
                values.put(MediaStore.MediaColumns.IS_PENDING, 1);
                ContentResolver resolver = context.getContentResolver();
                Uri itemUri = resolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, values);
                if (itemUri == null) {
                    return false;
                }
                try (OutputStream outputStream = resolver.openOutputStream(itemUri)) {
                    if (outputStream == null) {
                        return false;
                    }
                    outputStream.write(data);
                } catch (Exception e) {
                    // Deletes the pending row on a write failure so nothing partial stays visible,
                    // then rethrows into the outer catch, which returns false.
                    resolver.delete(itemUri, null, null);
                    throw e;
                }
                values.clear();
                values.put(MediaStore.MediaColumns.IS_PENDING, 0);
                resolver.update(itemUri, values, null, null);
                return true;
            }
            File outDir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
            if (outDir == null || (!outDir.exists() && !outDir.mkdirs())) {
                return false;
            }
            File outFile = new File(outDir, fileName);
            try (FileOutputStream outputStream = new FileOutputStream(outFile)) {
                outputStream.write(data);
            }
            return true;
        } catch (Exception ignored) {
            return false;
        }
    }

    /**
     * Calls dataSource on a named worker thread. A null result or a thrown exception gives the
     * failure toast, otherwise the outcome of saveToDownloads decides it.
     */
    private static void runDownload(Context context, String fileName, String mimeType, Callable<byte[]> dataSource) {
        new Thread(() -> {
            boolean ok = false;
            try {
                byte[] data = dataSource.call();
                if (data != null) {
                    ok = saveToDownloads(context, fileName, mimeType, data);
                }
            } catch (Exception ignored) {
                ok = false;
            }
            boolean success = ok;
            android.os.Handler handler = new android.os.Handler(android.os.Looper.getMainLooper());
            handler.post(() -> ToastUtils.showMessage(context.getString(
                    success ? R.string.aigc_download_success : R.string.aigc_download_failed)));
        }, "aigc-download").start();
    }

    /**
     * Copies in 8 KiB chunks until read returns -1 and flushes. It returns true whenever it
     * completes, so failures surface only as exceptions. Neither stream is closed here; callers
     * close them with try-with-resources.
     */
    private static boolean copyStream(InputStream inputStream, OutputStream outputStream) throws Exception {
        byte[] buffer = new byte[1024 * 8];
        int len;
        while ((len = inputStream.read(buffer)) != -1) {
            outputStream.write(buffer, 0, len);
        }
        outputStream.flush();
        return true;
    }

    /**
     * Streams the url into cacheDir/aigc_video/fileName, replacing any file of that name. It
     * returns null if the directory cannot be created.
     */
    private static File downloadToCache(Context context, String url, String fileName) throws Exception {
        File dir = new File(context.getCacheDir(), "aigc_video");
        if (!dir.exists() && !dir.mkdirs()) {
            return null;
        }
        File outFile = new File(dir, fileName);
        try (InputStream inputStream = openUrlStream(url);
             FileOutputStream outputStream = new FileOutputStream(outFile)) {
            if (!copyStream(inputStream, outputStream)) {
                return null;
            }
        }
        return outFile;
    }

    /**
     * The url is trimmed and fetched with a 15 s connect timeout and a 120 s read timeout.
     * HttpURLConnection.getInputStream throws an IOException for error status codes, so callers
     * see HTTP failures as exceptions.
     */
    private static InputStream openUrlStream(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url.trim()).openConnection();
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(120000);
        connection.setRequestMethod("GET");
        connection.connect();
        return connection.getInputStream();
    }

    /**
     * Lets the early validation failures still build a toast when context is null; they show an
     * empty message in that case.
     */
    private static String getStringOrEmpty(Context context, int resId) {
        if (context == null) {
            return "";
        }
        return context.getString(resId);
    }
}
