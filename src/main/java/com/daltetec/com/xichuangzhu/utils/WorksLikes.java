/*
 * Reads and updates the "likesCount" field of a Works object, never letting the count go below 0.
 * fetchLikesCount calls back at once, on the calling thread, when the field is already loaded.
 * Otherwise it asks the server for that single key and calls back when the server answers.
 */
package com.daltetec.com.xichuangzhu.utils;

import android.text.TextUtils;

import cn.leancloud.LCException;
import cn.leancloud.LCObject;
import cn.leancloud.LCQuery;
import cn.leancloud.callback.GetCallback;

import com.daltetec.com.xichuangzhu.poetry.model.Works;
import com.valdafen.commonlib.api.CloudApi;

import java.util.Arrays;

public final class WorksLikes {

    private WorksLikes() {
    }

    public interface LikesCallback {
        void onLikesCount(int likesCount);
    }

    public static boolean hasLikesCount(Works work) {
        return work != null && work.get("likesCount") != null;
    }

    public static int getLikesCount(Works work) {
        if (!hasLikesCount(work)) {
            return 0;
        }
        // A stored negative count is reported as 0.
        return Math.max(0, work.getInt("likesCount"));
    }

    public static int addLikes(Works work, int delta) {
        // Example: a count of 2 with delta -5 gives max(0, -3) = 0, which is stored and returned.
        // Only the in-memory object changes here.
        int next = Math.max(0, getLikesCount(work) + delta);
        if (work != null) {
            work.put("likesCount", next);
        }
        return next;
    }

    public static void fetchLikesCount(Works work, LikesCallback callback) {
        // When the work is null, the callback is null or the objectId is empty, no callback is
        // made.
        if (work == null || callback == null) {
            return;
        }
        if (hasLikesCount(work)) {
            callback.onLikesCount(getLikesCount(work));
            return;
        }
        String objectId = work.getObjectId();
        if (TextUtils.isEmpty(objectId)) {
            return;
        }

        LCQuery query = LCQuery.getQuery(Works.class);
        // Fetches only likesCount. The result is not written back to the work, so a later call
        // queries the server again. On failure, no callback is made.
        query.selectKeys(Arrays.asList("likesCount"));
        CloudApi.getObjectInBackground(query, objectId, new GetCallback<LCObject>() {
            @Override
            public void done(LCObject object, LCException exception) {
                if (exception == null && object != null) {
                    callback.onLikesCount(Math.max(0, object.getInt("likesCount")));
                }
            }
        });
    }
}
