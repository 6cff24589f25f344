package com.daltetec.com.xichuangzhu.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * Lets a web page pick a file: the page's callback is kept in uploadMessageLollipop (or
 * uploadMessage for the old single-file form) and the picker is started with request code 1;
 * the activity answers the callback in onActivityResult.
 */
public class FileChooserClient extends WebChromeClient {
    public static final int REQUEST_CODE = 1;

    public ValueCallback<Uri> uploadMessage;
    public ValueCallback<Uri[]> uploadMessageLollipop;
    private final Activity activity;

    public FileChooserClient(Activity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                     FileChooserParams fileChooserParams) {
        if (uploadMessageLollipop != null) {
            uploadMessageLollipop.onReceiveValue(null);
        }
        uploadMessageLollipop = filePathCallback;
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*");
        activity.startActivityForResult(Intent.createChooser(intent, "选择文件"), REQUEST_CODE);
        return true;
    }
}
