/*
 * Fills the detail screen's horizontal row of poem lists from a cloud result. A non-empty list
 * shows the row and binds the items; an error, null or empty list hides it.
 */
package com.daltetec.com.xichuangzhu.poetry;

import android.view.View;

import cn.leancloud.LCException;
import cn.leancloud.callback.FunctionCallback;

import com.daltetec.com.xichuangzhu.model.PoetryList;

import java.util.List;

class PoetryListsCallback extends FunctionCallback<List<PoetryList>> {

    final PoetryDetailAct act;

    PoetryListsCallback(PoetryDetailAct poetryDetailAct) {
        this.act = poetryDetailAct;
    }

    @Override
    public void done(List<PoetryList> objects, LCException e) {
        // Any failure and an empty result both end up hiding the row.
        if (e == null && objects != null && objects.size() > 0) {
            PoetryDetailAct.getListsScroll(act).setVisibility(View.VISIBLE);
            PoetryDetailAct.bindPoetryLists(act, objects);
        } else {
            PoetryDetailAct.getListsScroll(act).setVisibility(View.GONE);
        }
    }
}
