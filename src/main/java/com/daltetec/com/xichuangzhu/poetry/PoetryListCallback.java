/*
 * Takes the list returned by a LeanCloud cloud function and toggles the detail activity's
 * peScroll. A non-empty result is shown and handed to showTopics, and any other result hides it.
 */
package com.daltetec.com.xichuangzhu.poetry;

import android.view.View;

import cn.leancloud.LCException;
import cn.leancloud.callback.FunctionCallback;

import com.daltetec.com.xichuangzhu.model.PoetryList;

import java.util.List;

class PoetryListCallback extends FunctionCallback<List<PoetryList>> {
    final PoetryDetailAct activity;
    PoetryListCallback(PoetryDetailAct tArg) {
        this.activity = tArg;
    }

    @Override
    public void done(List<PoetryList> lists, LCException e) {
        if (e == null && lists != null && lists.size() > 0) {
            activity.peScroll.setVisibility(View.VISIBLE);
            activity.showTopics(lists);
        } else {
            // An error, a null list or an empty list all hide peScroll, which undoes any earlier
            // visible state.
            activity.peScroll.setVisibility(View.GONE);
        }
    }
}
