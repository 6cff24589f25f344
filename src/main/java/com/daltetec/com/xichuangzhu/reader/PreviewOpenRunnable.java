/*
 * Runs on the UI thread after PreviewUnzipTask extracts a trial copy, closing the loading dialog
 * and opening the trial folder as a local book.
 */
package com.daltetec.com.xichuangzhu.reader;

import java.io.File;

class PreviewOpenRunnable implements Runnable {
    final PreviewUnzipTask unzipTask;
    final File trialDir;

    PreviewOpenRunnable(PreviewUnzipTask unzipTask, File trialDir) {
        this.unzipTask = unzipTask;
        this.trialDir = trialDir;
    }

    @Override
    public void run() {
        // The dialog is looked up at this point, so it is whichever one the reader currently
        // holds.
        ReaderUtils.getProgressDialog(unzipTask.listener.reader).dismiss();
        ReaderUtils.isLocalOpen = true;
        ReaderUtils.openReader(unzipTask.listener.reader, unzipTask.listener.activity, trialDir.getAbsolutePath(), unzipTask.listener.book, unzipTask.listener.hasBought);
    }
}
