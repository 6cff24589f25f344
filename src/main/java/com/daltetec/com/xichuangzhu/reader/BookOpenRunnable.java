/*
 * Runs on the UI thread after BookUnzipTask extracts a book, closing the loading dialog and
 * opening the extracted folder in the reader.
 */
package com.daltetec.com.xichuangzhu.reader;

import java.io.File;

class BookOpenRunnable implements Runnable {
    final BookUnzipTask unzipTask;
    final File trialDir;

    BookOpenRunnable(BookUnzipTask unzipTask, File trialDir) {
        this.unzipTask = unzipTask;
        this.trialDir = trialDir;
    }

    @Override
    public void run() {
        ReaderUtils.getProgressDialog(unzipTask.listener.reader).dismiss();
        // This path always marks the open as local; the collection paths set the flag to false.
        ReaderUtils.isLocalOpen = true;
        ReaderUtils.openReader(unzipTask.listener.reader, unzipTask.listener.activity, trialDir.getAbsolutePath(), unzipTask.listener.book, unzipTask.listener.hasBought);

    }
}
