/*
 * Turns a cloud-function reply of relation objects into the works they point to, reading each
 * object's "work" field and passing the gathered list to a paging listener.
 */
package com.daltetec.com.xichuangzhu.playback;

import cn.leancloud.LCException;
import cn.leancloud.LCObject;
import cn.leancloud.callback.FunctionCallback;

import com.daltetec.com.xichuangzhu.poetry.model.Works;

import java.util.ArrayList;
import java.util.List;

class LikedObjectsCallback extends FunctionCallback<List<LCObject>> {
    final PlaybackLauncher.WorksListener listener;

    LikedObjectsCallback(PlaybackLauncher.WorksListener listener) {
        this.listener = listener;
    }

    @Override
    public void done(List<LCObject> list, LCException e) {
        List<Works> result = new ArrayList<>();
        if (list != null) {
            for (LCObject obj : list) {
                Object worksObj = obj == null ? null : obj.get("work");
                // Only values that are already Works instances are kept; null objects, missing
                // fields or other types are dropped rather than failing the page.
                if (worksObj instanceof Works) {
                    result.add((Works) worksObj);
                }
            }
        }
        // A non-null list is passed even on error, so paging stops with whatever was gathered.
        listener.onWorks(result);
    }
}
