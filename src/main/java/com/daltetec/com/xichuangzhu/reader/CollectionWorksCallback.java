/*
 * Handles the cloud function result for an online collection; a non-empty list of works is passed
 * to WorksFetchTask, which writes them into the collection file and opens it.
 */
package com.daltetec.com.xichuangzhu.reader;

import android.annotation.SuppressLint;
import android.content.Context;

import cn.leancloud.LCException;
import cn.leancloud.callback.FunctionCallback;

import com.daltetec.com.xichuangzhu.poetry.model.Works;

import java.util.List;

class CollectionWorksCallback extends FunctionCallback<List<Works>> {
    final ReaderUtils reader;

    final Context context;

    CollectionWorksCallback(ReaderUtils reader, Context context) {
        this.reader = reader;
        this.context = context;
    }

    @Override
    @SuppressLint("StaticFieldLeak")
    public void done(List<Works> worksList, LCException e) {
        // A null or empty list, including one returned with an error, stops here: nothing is
        // written or opened.
        if (worksList != null && worksList.size() != 0) {
            new WorksFetchTask(this, worksList).execute();
        }
    }


}
