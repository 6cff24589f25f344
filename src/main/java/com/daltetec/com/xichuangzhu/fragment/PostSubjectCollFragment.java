/*
 * Shows the post collections the logged-in user has liked, ten per page, in a list that supports
 * pull-to-refresh and load-more. Refresh resets page to 1 and load-more increments it. Both then
 * call loadCollections, which asks the getLikedPostCollections cloud function for that page. A
 * page-1 result replaces items and later pages append to it; the adapter holds items by reference.
 */
package com.daltetec.com.xichuangzhu.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.leancloud.LCException;
import cn.leancloud.LCObject;
import cn.leancloud.callback.FunctionCallback;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.adapter.CollectionListAdapter;
import com.daltetec.com.xichuangzhu.utils.DividerDecoration;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.valdafen.commonlib.api.CloudApi;

import com.scwang.smart.refresh.layout.api.RefreshLayout;

import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PostSubjectCollFragment extends Fragment implements OnLoadMoreListener, OnRefreshListener {
    private View rootView;
    private CollectionListAdapter adapter;
    private RecyclerView recyclerView;
    private List<LCObject> items = new ArrayList<>();
    /**
     * A 1-based page number sent to the server, changed only by onRefresh and onLoadMore just
     * before each load.
     */
    private int page = 1;
    private SmartRefreshLayout refreshLayout;
    private TextView emptyView;

    private void initView() {
        emptyView = rootView.findViewById(R.id.empty_tv);
        refreshLayout = rootView.findViewById(R.id.user_post_srl);
        refreshLayout.setOnLoadMoreListener(this);
        refreshLayout.setOnRefreshListener(this);
        recyclerView = rootView.findViewById(R.id.user_post_rv);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.addItemDecoration(new DividerDecoration(getActivity(), 0, 1));
        adapter = new CollectionListAdapter(getActivity(), items);
        recyclerView.setAdapter(adapter);
        // Triggers onRefresh, so the first page loads as soon as the view is built.
        refreshLayout.autoRefresh();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_post_collection, container, false);

        initView();
        return rootView;
    }

    private void loadCollections() {
        Map<String, Integer> params = new HashMap<>();
        params.put("page", page);
        // The page size is fixed at 10.
        params.put("perPage", 10);
        CloudApi.callRpc("getLikedPostCollections", params, new FunctionCallback<List<LCObject>>() {
            @Override
            public void done(List<LCObject> lcObjects, LCException e) {
                // Any non-empty page counts as a success, so a short page of, say, 4 items does
                // not end load-more; only an empty or failed page does.
                if (e == null && lcObjects != null && lcObjects.size() > 0) {
                    refreshLayout.setVisibility(View.VISIBLE);
                    emptyView.setVisibility(View.GONE);
                    // Page 1 clears items only once data has arrived, so a refresh keeps the old
                    // rows until then.
                    if (page == 1) {
                        refreshLayout.finishRefresh();
                        items.clear();
                    } else {
                        refreshLayout.finishLoadMore();
                    }
                    for (LCObject object : lcObjects) {
                        // Each result is a like record, and its "postCollection" object is what
                        // the adapter shows.
                        LCObject love = object.getLCObject("postCollection");
                        items.add(love);
                    }
                    adapter.notifyDataSetChanged();
                } else {
                    // An empty or failed page 1 hides the list and shows the empty view. On later
                    // pages it ends load-more with no more data; for example, if page 3 comes back
                    // empty, the footer reports the end.
                    if (page == 1) {
                        refreshLayout.finishRefresh();
                        emptyView.setVisibility(View.VISIBLE);
                        refreshLayout.setVisibility(View.GONE);
                    } else {
                        refreshLayout.finishLoadMoreWithNoMoreData();
                    }
                }
            }
        });
    }

    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
        // Incremented before loading, so the request asks for the next page.
        page++;
        loadCollections();
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        // Resets to the first page, so the result replaces items instead of appending.
        page = 1;
        loadCollections();
    }
}
