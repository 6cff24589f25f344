/*
 * Background step of a full-book download: it extracts the temp zip into a folder named by the
 * encoded title, posts BookOpenRunnable to the UI thread, then stores the book's version so
 * openBookAt treats the local copy as current.
 */
package com.daltetec.com.xichuangzhu.reader;

import com.daltetec.com.xichuangzhu.AppPrefs;
import com.daltetec.com.xichuangzhu.utils.FileUtils;

import java.io.File;

class BookUnzipTask implements Runnable {
    final BookDownloadListener listener;

    BookUnzipTask(BookDownloadListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        File trialDir = new File(ReaderUtils.getBookDir(), ReaderUtils.encodeFileName(listener.book.getTitle()));
        // Clearing the folder first keeps files from an older edition out of the new extraction.
        FileUtils.deleteDirectory(trialDir.getAbsolutePath());
        FileUtils.unzip(trialDir, listener.file);
        listener.activity.runOnUiThread(new BookOpenRunnable(this, trialDir));
        AppPrefs.putInt(listener.activity, listener.book.getObjectId(), listener.book.getVersion());
    }
}
