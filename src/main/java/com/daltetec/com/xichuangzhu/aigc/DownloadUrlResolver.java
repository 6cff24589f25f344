/*
 * Gives the unprocessed address of an http(s) image by removing the x-oss-process query parameter,
 * and fetches the bytes at an address with HttpURLConnection. resolve only parses strings.
 * download blocks on the network. Neither method throws: resolve returns "" and download returns
 * null when it cannot produce a result.
 */
package com.daltetec.com.xichuangzhu.aigc;

import android.net.Uri;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 生成图片的原图地址：网络图片去掉图片处理参数（x-oss-process，如加水印）后即为原图；
 * 本地文件没有原图地址。download 取回原图的字节。
 */
public final class DownloadUrlResolver {

    private DownloadUrlResolver() {}

    /** 原图地址；不是 http(s) 地址时返回 ""。 */
    public static String resolve(String pathOrUrl) {
        if (TextUtils.isEmpty(pathOrUrl)) {
            return "";
        }
        String s = pathOrUrl.trim();
        // Local paths and any other scheme have no original address, so they also give "".
        if (!s.startsWith("http://") && !s.startsWith("https://")) {
            return "";
        }
        Uri uri = Uri.parse(s);
        // Without the parameter, the trimmed string comes back unchanged, keeping its own query
        // order and encoding.
        if (uri.getQueryParameter("x-oss-process") == null) {
            return s;
        }
        // Rebuilds the query from the parsed names and keeps repeated values, e.g.
        // "a?x-oss-process=wm&b=1" becomes "a?b=1".
        Uri.Builder builder = uri.buildUpon().clearQuery();
        for (String name : uri.getQueryParameterNames()) {
            if (!"x-oss-process".equals(name)) {
                for (String value : uri.getQueryParameters(name)) {
                    builder.appendQueryParameter(name, value);
                }
            }
        }
        return builder.build().toString();
    }

    /** 下载地址的内容；失败时返回 null。 */
    public static byte[] download(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            // Any status outside 200–299 gives null, e.g. 404 / 100 = 4.
            if (conn.getResponseCode() / 100 != 2) {
                return null;
            }
            try (InputStream in = conn.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) > 0) {
                    out.write(buf, 0, n);
                }
                return out.toByteArray();
            }
        } catch (Exception e) {
            // Malformed URLs, timeouts and read errors all give null, and finally still
            // disconnects.
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
