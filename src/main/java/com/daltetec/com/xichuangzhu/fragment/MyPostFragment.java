/*
 * Lists the posts of the hosting MyHomePageActivity's user through a WorkListLoader that drives
 * the activity's refresh layout. On view creation, the user's posts privacy setting and whether
 * the two users follow each other decide the outcome. Either the "getUserPosts2" query runs, or
 * the list is hidden and a hint shown in its place. The loaded flag records that choice: the
 * channel and date filters and the paging hooks act only when the list was loaded.
 * buildQueryParams builds each query from the user and whichever filters are set.
 */
package com.daltetec.com.xichuangzhu.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.leancloud.LCUser;

import com.daltetec.com.xichuangzhu.me.MyHomePageActivity;
import com.daltetec.com.xichuangzhu.model.XczUser;
import com.daltetec.com.xichuangzhu.utils.LogUtils;
import com.daltetec.com.xichuangzhu.utils.WorkListLoader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import java.util.HashMap;
import java.util.Map;

public class MyPostFragment extends PostBaseFragment {
    private WorkListLoader postList;
    private View contentView;
    private LCUser currentUser;
    private String channelId;
    private long startAt;
    private long endAt;
    private SmartRefreshLayout refreshLayout;
    /**
     * True only when applyPrivacyState chose to load; every later query checks it.
     */
    private boolean loaded = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The casts require the host to be MyHomePageActivity.
        currentUser = ((MyHomePageActivity) getActivity()).user;
        refreshLayout = ((MyHomePageActivity) getActivity()).refreshLayout;
        postList = new WorkListLoader(getActivity(), true, true,
                true, ((MyHomePageActivity) getActivity()).refreshLayout, true);
        contentView = postList.getRootView();
        boolean followEachOther = ((MyHomePageActivity) getActivity()).followedEachOther;
        applyPrivacyState(followEachOther);
        return contentView;
    }

    private void applyPrivacyState(boolean followEachOther) {
        // 0 means the posts may be shown; any other value selects the hint text through
        // getHintTxt.
        int showState = XczUser.checkCanShow(currentUser, XczUser.KEY_POSTS_PRIVACY, followEachOther);
        LogUtils.logMessage("showState==" + showState);
        if (showState == 0) {
            loaded = true;
            postList.setQuery(1, "getUserPosts2", buildQueryParams(), true);
        } else {
            loaded = false;
            // The list is hidden and its empty view carries the hint instead.
            postList.getRecyclerView().setVisibility(View.GONE);
            TextView emptyView = postList.getEmptyView();
            emptyView.setVisibility(View.VISIBLE);
            emptyView.setText(XczUser.getHintTxt(showState));
        }
    }

    @Override
    public Map<String, Object> buildQueryParams() {
        Map<String, Object> params = new HashMap<>();
        params.put("userId", currentUser.getObjectId());
        // A bound of zero means unset and is left out. Example: startAt 0 and endAt 5000 give only
        // userId and endAt; a null or empty channel is also omitted.
        if (startAt != 0) {
            params.put("startAt", startAt);
        }
        if (endAt != 0) {
            params.put("endAt", endAt);
        }
        if (!TextUtils.isEmpty(channelId)) {
            params.put("channelId", channelId);
        }
        return params;
    }

    public void setChannel(String channelId) {
        // Ignored when the list was never loaded, so a hidden list is never queried.
        if (!loaded) {
            return;
        }
        // Only the channel changes; any date range set earlier stays in the query.
        this.channelId = channelId;
        if (postList != null && postList.getRecyclerView() != null) {
            postList.setQuery(1, "getUserPosts2", buildQueryParams(), true);
        }
    }

    public void setChannelAndDateRange(String channelId, long start, long end) {
        if (!loaded) {
            return;
        }
        // All three filters are replaced together, so passing 0 clears that bound.
        this.startAt = start;
        this.endAt = end;
        this.channelId = channelId;
        if (postList != null && postList.getRecyclerView() != null) {
            postList.setQuery(1, "getUserPosts2", buildQueryParams(), true);
        }
    }

    public void finishRefresh() {
        // When not loaded, the refresh layout is told there is no more data so its footer stops;
        // otherwise the next page is requested.
        if (!loaded) {
            if (refreshLayout != null) {
                refreshLayout.finishLoadMoreWithNoMoreData();
            }
            return;
        }
        if (postList != null && postList.getRecyclerView() != null) {
            postList.loadNextPage();
        }
    }

    public void finishLoadMore() {
        // When not loaded, the refresh animation is ended; otherwise the list reloads.
        if (!loaded) {
            if (refreshLayout != null) {
                refreshLayout.finishRefresh();
            }
            return;
        }
        if (postList != null && postList.getRecyclerView() != null) {
            postList.reload();
        }
    }
}
