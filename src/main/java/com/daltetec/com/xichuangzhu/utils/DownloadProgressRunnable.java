/*
 * Posted to the UI thread on each progress report; replaces the download dialog's text with the
 * latest percentage, so a progress of 42 shows as "下载中...    42 %".
 */
package com.daltetec.com.xichuangzhu.utils;

class DownloadProgressRunnable implements Runnable {
    final FontDownloadCallback owner;
    final int progress;

    DownloadProgressRunnable(FontDownloadCallback owner, int progress) {
        this.owner = owner;
        this.progress = progress;
    }

    @Override
    public void run() {
        this.owner.progressDialog.setMessage("下载中...    " + this.progress + " %");
    }
}
