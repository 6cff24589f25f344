/*
 * Runs each download on a new thread, with one OkHttpClient shared by the singleton. The response
 * body is streamed into savePath plus ".part". Any existing target is then deleted and the part
 * file is renamed to savePath. Progress percentages reach the listener only when they change. A
 * non-success status, a missing body, a failed rename or any exception ends in onFailure.
 */
package com.daltetec.com.xichuangzhu.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Downloads a file on a background thread into a ".part" file, renamed to the target when
 * complete, telling the listener the progress (0-100) and the result. The listener is called on
 * the download thread.
 */
public class FileDownloader {

    /** Each method does nothing unless the listener overrides it. */
    public interface DownloadListener {
        default void onSuccess() {
        }

        default void onFailure() {
        }

        default void onDownloading(int progress) {
        }
    }

    /**
     * One instance for the whole app, so every download reuses the same OkHttpClient and its
     * connection pool.
     */
    private static final FileDownloader INSTANCE = new FileDownloader();
    private final OkHttpClient client = new OkHttpClient();

    public static FileDownloader getInstance() {
        return INSTANCE;
    }

    /**
     * Returns at once; the result arrives later through the listener.
     */
    public void download(String url, String savePath, DownloadListener listener) {
        new Thread(() -> {
            File target = new File(savePath);
            File part = new File(savePath + ".part");
            try {
                // getParentFile is null for a bare file name, so there is then no folder to
                // create.
                if (target.getParentFile() != null) {
                    target.getParentFile().mkdirs();
                }
                Request request = new Request.Builder().url(url).build();
                try (Response response = client.newCall(request).execute()) {
                    ResponseBody body = response.body();
                    if (!response.isSuccessful() || body == null) {
                        listener.onFailure();
                        return;
                    }
                    // contentLength is -1 when the server sends no length; total is then not above
                    // 0, so no progress is reported, though the file is still written in full.
                    long total = body.contentLength();
                    long done = 0;
                    int lastProgress = -1;
                    byte[] buffer = new byte[8192];
                    try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(part)) {
                        int n;
                        while ((n = in.read(buffer)) != -1) {
                            out.write(buffer, 0, n);
                            done += n;
                            if (total > 0) {
                                // Multiplying before dividing keeps whole percentages in long
                                // arithmetic: 5000 of 20000 bytes gives 500000 / 20000 = 25.
                                // Comparing with lastProgress means each percentage reaches the
                                // listener at most once.
                                int progress = (int) (done * 100 / total);
                                if (progress != lastProgress) {
                                    lastProgress = progress;
                                    listener.onDownloading(progress);
                                }
                            }
                        }
                    }
                }
                // How renameTo treats an existing destination depends on the file system, so the
                // old file is removed first.
                if (target.exists()) {
                    target.delete();
                }
                if (!part.renameTo(target)) {
                    listener.onFailure();
                    return;
                }
                listener.onSuccess();
            } catch (Exception e) {
                // Removes the partial file after an error, so only the log line remains.
                part.delete();
                LogUtils.e("FileDownloader", "download " + url + ": " + e);
                listener.onFailure();
            }
        }).start();
    }
}
