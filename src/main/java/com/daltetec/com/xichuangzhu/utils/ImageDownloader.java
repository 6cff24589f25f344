/*
 * Saves a remote image to local storage in the background, once per URL for the life of the
 * process. download records the URL in a synchronized list that it shares with the background
 * task, builds a file name from the current time, and runs an AsyncTask. The task's doInBackground
 * fetches the bytes and hands them to ImageExt.saveImage, and its onPostExecute reports the
 * outcome with a toast on the UI thread. After a successful save the URL stays in the list, so
 * asking for it again only shows the "已下载" toast; any failure removes it so the user can retry.
 */
package com.daltetec.com.xichuangzhu.utils;

import android.os.AsyncTask;

import cn.leancloud.LCUser;

import com.daltetec.com.xichuangzhu.XichuangzhuApplication;
import com.daltetec.com.xichuangzhu.picturer.ImageExt;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ImageDownloader {
    /**
     * Created lazily on the first getInstance call; the same object and its pending list then
     * serve every later call.
     */
    private static ImageDownloader instance;
    /**
     * Holds URLs already saved or still in flight; it is synchronized because the calling thread
     * reads it and the background task also changes it.
     */
    private List<String> pendingUrls = Collections.synchronizedList(new ArrayList<String>());

    public static ImageDownloader getInstance() {
        if (instance == null) {
            instance = new ImageDownloader();
        }
        return instance;
    }

    public void download(final String url) {
        // The duplicate check compares whole strings, so the same image with a different query
        // string counts as new.
        if (pendingUrls.contains(url)) {
            ToastUtils.showMessage("已下载");
            return;
        }

        pendingUrls.add(url);

        // Only a lower-case "gif" suffix gives ".gif"; every other URL, PNG included, is saved
        // with ".jpg".
        String format = url.endsWith("gif") ? ".gif" : ".jpg";
        // The file name is the current time in milliseconds followed by the chosen extension.
        final String timestamp = System.currentTimeMillis() + format;

        AsyncTask<String, Integer, String> downloadTask = new AsyncTask<String, Integer, String>() {
            @Override
            protected String doInBackground(String... params) {
                HttpURLConnection connection = null;
                InputStream inputStream = null;
                try {
                    // Build URL with optional image parameters
                    String requestUrl = url;
                    // Non-members get the image-processing width parameter appended, using the
                    // screen width; a 1080 px screen turns url into url?imageView2/2/w/1080.
                    // Members fetch the URL unchanged.
                    if (!CommonUtils2.isMember(LCUser.getCurrentUser())) {
                        requestUrl = url + "?imageView2/2/w/" + ScreenUtils.getScreenWidth(XichuangzhuApplication.appContext);
                    }

                    URL urlObj = new URL(requestUrl);
                    connection = (HttpURLConnection) urlObj.openConnection();
                    connection.setConnectTimeout(5000);
                    connection.setRequestMethod("GET");
                    connection.setRequestProperty(
                            "Accept",
                            "image/gif, image/jpeg, image/pjpeg, image/pjpeg, application/x-shockwave-flash, "
                                    + "application/xaml+xml, application/vnd.ms-xpsdocument, application/x-ms-xbap, "
                                    + "application/x-ms-application, application/vnd.ms-excel, "
                                    + "application/vnd.ms-powerpoint, application/msword, */*");
                    connection.setRequestProperty("Accept-Language", "zh-CN");
                    // The Referer header is the request URL itself.
                    connection.setRequestProperty("Referer", requestUrl);
                    connection.setRequestProperty("Connection", "Keep-Alive");
                    connection.connect();

                    inputStream = connection.getInputStream();
                    int contentLength = connection.getContentLength();
                    // A length of 0 is treated as failure, and so is -1, which the connection
                    // reports when the server sends no length (for example with chunked
                    // responses); such images are never saved.
                    if (contentLength <= 0) {
                        throw new RuntimeException("无法获取文件");
                    }
                    if (inputStream == null) {
                        throw new RuntimeException("InputStream is null");
                    }

                    ImageExt.saveImage(inputStream, XichuangzhuApplication.appContext, timestamp, null);
                    // "1" and "0" are the only results, and onPostExecute branches on them.
                    return "1";

                } catch (Exception e) {
                    e.printStackTrace();
                    // The URL is removed here and again in onPostExecute; removing an entry that
                    // is no longer there does nothing.
                    pendingUrls.remove(url);
                    return "0";
                } finally {
                    // The stream and the connection are released on success and on failure alike.
                    if (inputStream != null) {
                        try {
                            inputStream.close();
                        } catch (IOException ignored) {
                        }
                    }
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }

            @Override
            protected void onPostExecute(String result) {
                if ("1".equals(result)) {
                    ToastUtils.showMessage("保存成功");
                } else {
                    pendingUrls.remove(url);
                    ToastUtils.showMessage("保存失败");
                }
            }
        };

        // execute() takes no parameters; the task reads url and timestamp from the enclosing final
        // locals instead.
        downloadTask.execute();
    }
}
