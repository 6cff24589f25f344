/*
 * Runs on the UI thread after a font download fails: dismisses the progress dialog, shows a
 * failure toast, logs, and deletes whatever was written at the download's local path.
 */
package com.daltetec.com.xichuangzhu.utils;

class DownloadFailRunnable implements Runnable {
    final FontDownloadCallback owner;

    DownloadFailRunnable(FontDownloadCallback owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        this.owner.progressDialog.dismiss();
        ToastUtils.showMessage("下载失败");
        LogUtils.e("fail---");
        FileUtils.deleteFile(this.owner.localPath);
    }
}
