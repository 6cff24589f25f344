/*
 * Runs on the UI thread after a font download succeeds: closes the progress dialog, shows a
 * completion toast, then hands the font on according to the mode stored in the owning download
 * callback.
 */
package com.daltetec.com.xichuangzhu.utils;

class DownloadSuccessRunnable implements Runnable {
    final FontDownloadCallback owner;

    DownloadSuccessRunnable(FontDownloadCallback owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        this.owner.progressDialog.dismiss();
        ToastUtils.showMessage("下载完成");
        LogUtils.e("succ---");
        // Callback mode only passes the font to the one-shot pending callback and saves nothing;
        // every other mode persists the choice under that mode's keys before telling the load
        // listener.
        if (this.owner.mode == FontManager.MODE_CALLBACK) {
            this.owner.manager.notifyPendingCallback(this.owner.font);
        } else {
            this.owner.manager.saveFontSelection(this.owner.context, this.owner.font, this.owner.mode);
            if (this.owner.manager.loadListener != null) {
                this.owner.manager.loadListener.loadComplete();
            }
        }
    }
}
