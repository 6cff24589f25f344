/*
 * Passes a cloud-function list of works straight to a paging listener, with no filtering or
 * conversion.
 */
package com.daltetec.com.xichuangzhu.playback;

import cn.leancloud.LCException;
import cn.leancloud.callback.FunctionCallback;

import com.daltetec.com.xichuangzhu.poetry.model.Works;

import java.util.List;

class WorksCallback extends FunctionCallback<List<Works>> {
    final PlaybackLauncher.WorksListener listener;

    WorksCallback(PlaybackLauncher.WorksListener listener) {
        this.listener = listener;
    }

    @Override
    public void done(List<Works> result, LCException e) {
        // A null result from a failed call is forwarded unchanged; collectPages treats it as size
        // zero and stops.
        listener.onWorks(result);
    }
}
