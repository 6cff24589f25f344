/*
 * Handles one page of liked works coming back from the cloud function, merging it into the
 * activity's list, de-duplicating rows and updating the empty view. Afterwards it posts a
 * LoadCheckRunnable, which decides whether to chain another page or finish up.
 */
package com.daltetec.com.xichuangzhu.poetry;

import android.text.TextUtils;
import android.view.View;

import cn.leancloud.LCException;
import cn.leancloud.callback.FunctionCallback;

import com.daltetec.com.xichuangzhu.poetry.model.Works;

import java.util.ArrayList;
import java.util.List;

class LikedWorksCallback extends FunctionCallback<List<Works>> {
    final WorksCollectionActivity activity;
    final int requestNo;
    final int pageNo;
    final int loadToken;

    LikedWorksCallback(WorksCollectionActivity activity, int requestNo, int pageNo, int loadToken) {
        this.activity = activity;
        this.requestNo = requestNo;
        this.pageNo = pageNo;
        this.loadToken = loadToken;
    }

    @Override
    public void done(List<Works> list, LCException e) {
        // Any newer request has raised requestCount, so a late reply for an older page or filter
        // is dropped here without touching state.
        if (requestNo != activity.requestCount || activity.isFinishing()) return;
        activity.loading = false;
        if (e != null) {
            // Stepping page back makes the next bottom-of-list scroll ask for this same page
            // again.
            if (pageNo > 1) activity.page = pageNo - 1;
            if (activity.loadingDialog != null) activity.loadingDialog.dismiss();
            return;
        }
        List<Works> added = new ArrayList<>();
        if (list != null) {
            // Old rows, keys and date labels are cleared only once the first page has actually
            // arrived, so a failed reload keeps the previous list visible.
            if (pageNo == 1) {
                activity.works.clear();
                activity.seenIds.clear();
                activity.adapter.clearExtraLabels();
            }
            for (Works w : list) {
                String wid = activity.workKey(w);
                if (!TextUtils.isEmpty(wid) && activity.seenIds.add(wid)) {
                    added.add(w);
                }
            }
            // A full page with nothing new ends paging: 30 rows that are all already in seenIds
            // give hasMore false.
            activity.hasMore = list.size() >= activity.perPage && !added.isEmpty();
            if (!added.isEmpty()) {
                activity.emptyView.setVisibility(View.GONE);
                activity.recyclerView.setVisibility(View.VISIBLE);
                activity.works.addAll(added);
                activity.adapter.notifyDataSetChanged();
                activity.loadLikeDates(added, loadToken);
            }
        } else {
            activity.hasMore = false;
        }
        if (activity.works.isEmpty() && !activity.hasMore) {
            activity.emptyView.setVisibility(View.VISIBLE);
            activity.recyclerView.setVisibility(View.GONE);
        }
        // Posted so the check runs after the RecyclerView has laid out the new rows.
        activity.recyclerView.post(new LoadCheckRunnable(this));
    }
}
