/*
 * Handles the download result for a full book zip: success queues a BookUnzipTask on the reader's
 * single-thread executor, and failure closes the loading dialog and deletes the partial temp file.
 */
package com.daltetec.com.xichuangzhu.reader;

import android.app.Activity;

import com.daltetec.com.xichuangzhu.model.Book;
import com.daltetec.com.xichuangzhu.utils.FileDownloader;

import java.io.File;

class BookDownloadListener implements FileDownloader.DownloadListener {
    final ReaderUtils reader;
    final Book book;
    final File file;
    final Activity activity;
    final boolean hasBought;

    BookDownloadListener(ReaderUtils reader, Book book, File file, Activity activity, boolean hasBought) {
        this.reader = reader;
        this.book = book;
        this.file = file;
        this.activity = activity;
        this.hasBought = hasBought;
    }

    @Override
    public void onSuccess() {
        // Unzipping runs off the callback on the single-thread executor, so extractions run one at
        // a time in the order queued.
        ReaderUtils.getExecutor(reader).execute(new BookUnzipTask(this));
    }

    @Override
    public void onFailure() {
        ReaderUtils.getProgressDialog(reader).dismiss();
        // The shared temp.zip is removed so a failed download leaves no broken archive behind.
        file.delete();
    }

    @Override
    public void onDownloading(int progress) {

    }
}
