/*
 * Background task for an online collection: it appends every fetched work to the reader's output
 * file in list order, then on the UI thread closes the loading dialog and opens that file as a
 * non-local book.
 */
package com.daltetec.com.xichuangzhu.reader;

import android.os.AsyncTask;

import com.daltetec.com.xichuangzhu.poetry.model.Works;

import java.util.List;

class WorksFetchTask extends AsyncTask<String, Integer, String> {
    final List worksList;
    private final CollectionWorksCallback callback;

    WorksFetchTask(CollectionWorksCallback callback, List worksList) {
        this.callback = callback;
        this.worksList = worksList;
    }

    @Override
    protected String doInBackground(String... strings) {
        // Works are written one after another in the order the cloud function returned them, so
        // chapter numbers follow that order.
        for (Works works : (List<Works>) worksList) {
            ReaderUtils.saveWorkTo(callback.reader, works);
        }
        return "";
    }

    @Override
    protected void onPostExecute(String s) {
        // The dialog created by openCollection is closed only if present, before the reader is
        // launched.
        if (ReaderUtils.getProgressDialog(callback.reader) != null) {
            ReaderUtils.getProgressDialog(callback.reader).dismiss();
        }
        ReaderUtils.isLocalOpen = false;
        // The path comes from the outputFile set by openCollection; a null book keeps the reader's
        // previous book.
        ReaderUtils.openReader(callback.reader, callback.context, ReaderUtils.getOutputFile(callback.reader).getAbsolutePath(), null, true);
    }
}
