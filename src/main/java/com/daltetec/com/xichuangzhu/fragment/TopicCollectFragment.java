/*
 * Lists the topics returned by the "getLikedTopics" cloud function, ten per page, in a
 * pull-to-refresh RecyclerView. The page field is shared state: pull-down resets it to 1, pull-up
 * increments it before loadTopics runs, and loadTopics rolls it back when a later page fails. Page
 * 1 replaces the list and later pages append to it. An empty first page hides the list and shows
 * the empty-state text instead.
 */
package com.daltetec.com.xichuangzhu.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.leancloud.LCException;
import cn.leancloud.LCObject;
import cn.leancloud.callback.FunctionCallback;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.adapter.TopicListAdapter;
import com.daltetec.com.xichuangzhu.model.TopicModel;
import com.daltetec.com.xichuangzhu.utils.DividerDecoration;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.valdafen.commonlib.api.CloudApi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TopicCollectFragment extends Fragment implements OnLoadMoreListener, OnRefreshListener {
    private View rootView;
    private TextView emptyView;
    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private TopicListAdapter adapter;
    /**
     * Given to the adapter at creation and afterwards only changed in place, by clear and add,
     * before notifyDataSetChanged. The field is never reassigned.
     */
    private List<LCObject> topics = new ArrayList<>();
    /**
     * 1-based page number of the most recent request.
     */
    private int page = 1;

    private void initView() {
        emptyView = rootView.findViewById(R.id.collect_empty_tv);
        refreshLayout = rootView.findViewById(R.id.refresh_layout_topic);
        refreshLayout.setOnLoadMoreListener(this);
        refreshLayout.setOnRefreshListener(this);
        recyclerView = rootView.findViewById(R.id.recyclerview_topic);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.addItemDecoration(new DividerDecoration(getActivity(), 0, 1));
        adapter = new TopicListAdapter(getActivity(), topics);
        recyclerView.setAdapter(adapter);
        // The first load runs at page 1 without a pull gesture, so the finishRefresh calls in the
        // callback close a refresh that never started.
        loadTopics();
    }

    private void loadTopics() {
        Map<String, Object> params = new HashMap<>();
        params.put("page", page);
        params.put("perPage", 10);
        CloudApi.callFunction("getLikedTopics", params, new FunctionCallback<List<LCObject>>() {
            @Override
            public void done(List<LCObject> list, LCException e) {
                // A null list and an empty list are handled the same way here; an error is reported
                // and leaves the current list in place.
                if (e != null) {
                    Toast.makeText(refreshLayout.getContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
                    if (page == 1) {
                        refreshLayout.finishRefresh(false);
                    } else {
                        // Undoes the increment from onLoadMore so the same page is retried next
                        // time. For example, page 3 fails, page returns to 2, and the next pull-up
                        // asks for 3 again.
                        page--;
                        refreshLayout.finishLoadMore(false);
                    }
                } else if (list != null && list.size() > 0) {
                    refreshLayout.setVisibility(View.VISIBLE);
                    emptyView.setVisibility(View.GONE);
                    if (page == 1) {
                        refreshLayout.finishRefresh();
                        topics.clear();
                    } else {
                        refreshLayout.finishLoadMore();
                    }
                    for (LCObject obj : list) {
                        // Each returned object carries its topic under "topic", and only that
                        // topic goes into the list.
                        topics.add((TopicModel) obj.getLCObject("topic"));
                    }
                    adapter.notifyDataSetChanged();
                } else {
                    if (page == 1) {
                        refreshLayout.finishRefresh();
                        emptyView.setVisibility(View.VISIBLE);
                        refreshLayout.setVisibility(View.GONE);
                    } else {
                        // An empty later page ends paging. page keeps that empty page's number
                        // until a refresh resets it to 1.
                        refreshLayout.finishLoadMoreWithNoMoreData();
                    }
                }
            }
        });

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_topic_collect, container, false);
        initView();
        return rootView;
    }

    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
        // The increment must come before loadTopics, which reads page when it builds its params.
        page++;
        loadTopics();
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        page = 1;
        loadTopics();
    }
}
