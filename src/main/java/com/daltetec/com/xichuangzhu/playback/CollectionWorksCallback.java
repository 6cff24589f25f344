/*
 * Turns a cloud-function reply of remote collection entries into a list of works and hands it to a
 * paging listener, so collection pages reach the pager in the same shape as the other callbacks.
 */
package com.daltetec.com.xichuangzhu.playback;

import cn.leancloud.LCException;
import cn.leancloud.callback.FunctionCallback;

import com.daltetec.com.xichuangzhu.model.CollectionWorkRemote;
import com.daltetec.com.xichuangzhu.poetry.model.Works;

import java.util.ArrayList;
import java.util.List;

class CollectionWorksCallback extends FunctionCallback<List<CollectionWorkRemote>> {
    final PlaybackLauncher.WorksListener listener;

    CollectionWorksCallback(PlaybackLauncher.WorksListener listener) {
        this.listener = listener;
    }

    @Override
    public void done(List<CollectionWorkRemote> result, LCException e) {
        List<Works> works = new ArrayList<>();
        if (result != null) {
            for (CollectionWorkRemote remote : result) {
                // toWorks() is called once to test and again to add; null entries and null
                // conversions are skipped, so the list never holds null elements.
                if (remote != null && remote.toWorks() != null) {
                    works.add(remote.toWorks());
                }
            }
        }
        // The listener always gets a non-null list, even when the call failed (e is not read), so
        // a failure ends paging with a short page.
        listener.onWorks(works);
    }
}
