/*
 * Adapts the file downloader's listener events to the UI thread. Each event creates a runnable
 * that holds this object, so the dialog, mode, font and save path fixed when downloadAndApply
 * started the download reach the fail, progress and success handlers unchanged.
 */
package com.daltetec.com.xichuangzhu.utils;

import android.app.Activity;
import android.content.Context;

import com.daltetec.com.xichuangzhu.model.Font;

class FontDownloadCallback implements FileDownloader.DownloadListener {
    final Context context;
    final FontManager manager;
    final int mode;
    final Font font;
    final String localPath;
    final LoadingDialog2 progressDialog;

    FontDownloadCallback(FontManager manager, Context context, LoadingDialog2 progressDialog, int mode, Font font, String localPath) {
        this.manager = manager;
        this.context = context;
        this.progressDialog = progressDialog;
        this.mode = mode;
        this.font = font;
        this.localPath = localPath;
    }

    /**
     * The context is cast to Activity, so this callback only works when the download was started
     * from an Activity; runOnUiThread keeps the dialog and toast work on the main thread whichever
     * thread the downloader reports from.
     */
    @Override
    public void onFailure() {
        ((Activity) this.context).runOnUiThread(new DownloadFailRunnable(this));
    }

    @Override
    public void onSuccess() {
        ((Activity) this.context).runOnUiThread(new DownloadSuccessRunnable(this));
    }

    @Override
    public void onDownloading(int progress) {
        ((Activity) this.context).runOnUiThread(new DownloadProgressRunnable(this, progress));
    }
}
