/*
 * Background step of a trial download: it extracts the temp zip into a trial folder beside the
 * full book's folder, posts PreviewOpenRunnable to the UI thread, then stores a version number for
 * the book.
 */
package com.daltetec.com.xichuangzhu.reader;

import com.daltetec.com.xichuangzhu.AppPrefs;
import com.daltetec.com.xichuangzhu.utils.FileUtils;

import java.io.File;

class PreviewUnzipTask implements Runnable {
    final PreviewDownloadListener listener;

    PreviewUnzipTask(PreviewDownloadListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        // The "_试读" suffix keeps the trial folder apart from the full book folder; openTrialBook
        // looks for this exact name.
        File trialDir = new File(ReaderUtils.getBookDir(), ReaderUtils.encodeFileName(listener.book.getTitle()) + "_试读");
        // The old copy is removed first, so nothing of it lingers.
        FileUtils.deleteDirectory(trialDir.getAbsolutePath());
        FileUtils.unzip(trialDir, listener.file);
        listener.activity.runOnUiThread(new PreviewOpenRunnable(this, trialDir));
        // The version is stored under the same objectId key that openBookAt and openEpubOrDownload
        // compare against.
        AppPrefs.putInt(listener.activity, listener.book.getObjectId(), listener.book.getVersion());
    }
}
