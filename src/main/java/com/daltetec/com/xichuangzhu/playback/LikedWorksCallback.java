/*
 * Forwards a cloud-function reply that is already a list of works straight to a paging listener.
 */
package com.daltetec.com.xichuangzhu.playback;

import cn.leancloud.LCException;
import cn.leancloud.callback.FunctionCallback;

import com.daltetec.com.xichuangzhu.poetry.model.Works;

import java.util.List;

class LikedWorksCallback extends FunctionCallback<List<Works>> {
    final PlaybackLauncher.WorksListener listener;

    LikedWorksCallback(PlaybackLauncher.WorksListener listener) {
        this.listener = listener;
    }

    @Override
    public void done(List<Works> works, LCException e) {
        // Passed as is, possibly null on error; collectPages counts null as an empty page and
        // stops.
        listener.onWorks(works);
    }
}
