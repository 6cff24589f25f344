/*
 * Drives a paged list of LikePost items inside an inflated layout, loading pages from a cloud RPC
 * and showing either the list or an empty-text view. setQuery must run first with a non-null map,
 * because loadData writes paging, text-mode and time-range keys straight into that map and calls
 * the function named in apiName. reload, loadNextPage, resetFilter and reloadWithTimeRange all
 * lead to loadData, whose reply finishes the SmartRefreshLayout's refresh or load-more and updates
 * the list the adapter was built on. A tapped work opens one of two detail screens chosen by a
 * preference.
 */
package com.daltetec.com.xichuangzhu.utils;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.leancloud.LCException;
import cn.leancloud.callback.FunctionCallback;

import com.daltetec.com.xichuangzhu.AppPrefs;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.XichuangzhuApplication;
import com.daltetec.com.xichuangzhu.adapter.LikePostAdapter;
import com.daltetec.com.xichuangzhu.adapter.PostViewHolder2;
import com.daltetec.com.xichuangzhu.model.PostCollection;
import com.daltetec.com.xichuangzhu.poetry.PoetryDetSecActivity;
import com.daltetec.com.xichuangzhu.poetry.PoetryDetailAct;
import com.daltetec.com.xichuangzhu.poetry.model.LikePost;
import com.daltetec.com.xichuangzhu.poetry.model.Works;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.valdafen.commonlib.api.CloudApi;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class WorkListLoader implements PostViewHolder2.OnWorksClickListener {
    private Context context;
    private RecyclerView recyclerView;
    private LikePostAdapter adapter;
    /**
     * Shared with the adapter from construction onward, so it must be changed in place and
     * followed by notifyDataSetChanged, never replaced.
     */
    private List<Object> items = new ArrayList<>();
    private String apiName;
    private Map<String, Object> queryParams;
    private boolean showCollectionHeader;
    /**
     * page is 1-based and is advanced before a load-more request is sent.
     */
    private int page = 1, pageSize = 15;
    private TextView emptyView;
    private SmartRefreshLayout refreshLayout;
    private LoadingDialog loadingDialog;
    private View rootView;
    /**
     * Optional time bounds; 0 means no bound, and only positive values are sent.
     */
    long startAt = 0, endAt = 0;

    public WorkListLoader(Context context, boolean canFavorite, boolean openDet, boolean poetryShare, SmartRefreshLayout refreshLayout) {
        this(context, canFavorite, openDet, poetryShare, refreshLayout, false);
    }

    public WorkListLoader(Context context, boolean canFavorite, boolean openDet, boolean poetryShare, SmartRefreshLayout refreshLayout, boolean showCollectionHeader) {
        this.context = context;
        this.showCollectionHeader = showCollectionHeader;
        loadingDialog = new LoadingDialog(context);
        rootView = LayoutInflater.from(context).inflate(R.layout.not_layout_loader, null);
        emptyView = rootView.findViewById(R.id.not_txt);
        // Tapping the empty text asks the refresh layout passed to this constructor to
        // auto-refresh.
        emptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshLayout.autoRefresh();
            }
        });
        recyclerView = rootView.findViewById(R.id.not_list);
        this.refreshLayout = refreshLayout;
        adapter = new LikePostAdapter(context, items, true, canFavorite, openDet, poetryShare);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setPreserveFocusAfterLayout(false);
        recyclerView.setAdapter(adapter);
        adapter.setPostListener(this);
    }

    @Override
    public void onWorksSelected(Works works) {
        if (works == null) return;
        Intent intent;
        // A TRANS_LAYOUT value of 2 opens the second detail screen and any other value the default
        // one; either way only the local work id is passed.
        if (AppPrefs.getDefaultedInt(context, "TRANS_LAYOUT") == 2) {
            intent = new Intent(context, PoetryDetSecActivity.class);
        } else {
            intent = new Intent(context, PoetryDetailAct.class);
        }
        intent.putExtra("workId", works.getLocalWorkId());
        context.startActivity(intent);
    }

    public void resetFilter() {
        startAt = 0;
        endAt = 0;
        reload();
    }

    public TextView getEmptyView() {
        return emptyView;
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    public View getRootView() {
        return rootView;
    }

    /**
     * startAt and endAt are taken from the map only when they are Numbers, otherwise reset to 0.
     * The map is kept by reference, so later loads modify the caller's own map.
     */
    public void setQuery(int page, String apiName, Map<String, Object> params, boolean withDialog) {
        this.page = page;
        this.apiName = apiName;
        this.queryParams = params;

        startAt = 0;
        endAt = 0;
        if (params != null) {
            Object s = params.get("startAt");
            Object e = params.get("endAt");

            if (s instanceof Number) {
                startAt = ((Number) s).longValue();
            }
            if (e instanceof Number) {
                endAt = ((Number) e).longValue();
            }
        }

        if (withDialog) {
            loadingDialog.show();
        }

        reload();
    }

    public void loadNextPage() {
        // If this page fails, the callback steps page back, so the next call asks for the same
        // page again.
        this.page = this.page + 1;
        loadData();
    }

    public void reload() {
        this.page = 1;
        loadData();
    }

    public void reloadWithTimeRange(long startAt, long endAt) {
        this.page = 1;
        this.startAt = startAt;
        this.endAt = endAt;
        loadData();
    }

    public void notifyAdapterChanged() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Only edits the stored map; the new channel applies from the next load, and nothing happens
     * before setQuery.
     */
    public void setChannelId(String id) {
        if (queryParams == null) {
            return;
        }
        if (TextUtils.isEmpty(id)) {
            queryParams.remove("channelId");
        } else {
            queryParams.put("channelId", id);
        }
    }

    private void loadData() {
        // Paging and filter keys are rewritten on every call so values from an earlier request do
        // not linger; tr is present only when the app text mode is 2.
        queryParams.put("page", page);
        queryParams.put("perPage", pageSize);
        if ("2".equals(XichuangzhuApplication.getInstance().getTextMode())) {
            queryParams.put("tr", true);
        } else {
            queryParams.remove("tr");
        }
        // A zero bound removes the key instead of sending 0.
        if (startAt > 0) {
            queryParams.put("startAt", startAt);
        } else {
            queryParams.remove("startAt");
        }
        if (endAt > 0) {
            queryParams.put("endAt", endAt);
        } else {
            queryParams.remove("endAt");
        }
        CloudApi.callRpc(apiName, queryParams, new FunctionCallback<List<LikePost>>() {
            @Override
            public void done(List<LikePost> list, LCException e) {
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                // An error on a later page restores the page number so the same page is retried.
                if (e != null && page > 1) {
                    page = page - 1;
                    refreshLayout.finishLoadMore(false);
                    return;
                }
                // On the first page an error arrives as a null list and is handled the same way
                // as an empty page.
                if (list == null || list.isEmpty()) {
                    // An empty first page hides the list and shows the empty text; an empty later
                    // page tells the layout that nothing more can be loaded.
                    if (page == 1) {
                        recyclerView.setVisibility(View.GONE);
                        emptyView.setVisibility(View.VISIBLE);
                        refreshLayout.finishRefresh();
                    } else {
                        refreshLayout.finishLoadMoreWithNoMoreData();
                    }
                } else {
                    recyclerView.setVisibility(View.VISIBLE);
                    emptyView.setVisibility(View.GONE);
                    if (page == 1) {
                        refreshLayout.finishRefresh();
                        // Items are cleared only once a non-empty first page arrives, so an empty
                        // refresh leaves the old items in the adapter behind the hidden list.
                        items.clear();
                    } else {
                        refreshLayout.finishLoadMore();
                    }
                    items.addAll(list);
                    // In header mode, the PostCollection marker string goes at index 1 unless that
                    // slot already holds a String. Example: three posts become [p0, marker, p1,
                    // p2]; the next page appends after p2 with no second marker; a single post
                    // becomes [p0, marker].
                    if (showCollectionHeader && (items.size() == 1 || (items.size() > 0 && !(items.get(1) instanceof String)))) {
                        items.add(1, PostCollection.class.getSimpleName());
                    }
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Hands the tag set and listener to the adapter and redraws; no new request is made.
     */
    public void setFilter(Set<String> tags, LikePostAdapter.OnLikeToggleListener listener) {
        if (adapter != null) {
            adapter.setTagFilter(tags, listener);
            adapter.notifyDataSetChanged();
        }
    }
}
