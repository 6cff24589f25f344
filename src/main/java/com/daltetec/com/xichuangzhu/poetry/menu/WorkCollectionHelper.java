/*
 * Treats the collection as the work ids kept by BrowsingHistory: reading returns its list of ids,
 * and saving adds a work's local id to it. A null context or work, or a local id of zero or less,
 * adds nothing.
 */
package com.daltetec.com.xichuangzhu.poetry.menu;

import android.content.Context;

import com.daltetec.com.xichuangzhu.poetry.model.Works;

import java.util.List;

public final class WorkCollectionHelper {

    private WorkCollectionHelper() {
    }

    public static List<Integer> getCollectedWorkIds(Context context) {
        return BrowsingHistory.getWorkIds(context);
    }

    public static void saveToCollection(Context context, Works works) {
        if (context == null || works == null) {
            return;
        }
        int localId = works.getLocalWorkId();
        // Only positive local ids are recorded; a work with no local id is skipped without any
        // error.
        if (localId > 0) {
            BrowsingHistory.addWork(context, localId);
        }
    }
}
