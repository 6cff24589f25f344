/*
 * Shows a pageable grid of agents fetched from a cloud function, by category alone or by category
 * and tag, both read from the fragment arguments. excludeIds acts as the paging cursor. Each
 * successful fetch appends the returned object ids, the next load-more sends them so those agents
 * are skipped, and pull-to-refresh clears them so the next result replaces the grid. agents is the
 * list AgentGridAdapter shows, so the callbacks change it in place and then call
 * notifyDataSetChanged. The column count follows device type and orientation.
 */
package com.daltetec.com.xichuangzhu.fragment;

import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import cn.leancloud.LCException;
import cn.leancloud.callback.FunctionCallback;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.adapter.AgentGridAdapter;
import com.daltetec.com.xichuangzhu.model.Agent;
import com.daltetec.com.xichuangzhu.utils.ScreenUtils2;
import com.daltetec.com.xichuangzhu.utils.ScreenUtils;
import com.daltetec.com.xichuangzhu.utils.ToastUtils;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.valdafen.commonlib.api.CloudApi;

import com.scwang.smart.refresh.layout.api.RefreshLayout;

import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Agent 列表
 */
public class FragmentAgentList extends Fragment {

    /**
     * Backing list for the grid adapter. It is only cleared and appended to, never reassigned,
     * because the adapter holds this same instance.
     */
    private List<Agent> agents = new ArrayList<>();
    /**
     * Object ids of every agent loaded since the last refresh; an empty list means the next result
     * is treated as a first page.
     */
    private List<String> excludeIds = new ArrayList<>();

    private SmartRefreshLayout refreshLayout;
    private GridView gridView;

    private AgentGridAdapter adapter;

    private String categoryId;
    private String tagId;

    /**
     * 加载 Agent
     */
    public void loadAgents() {
        // A null or empty tagId loads by category only; otherwise tagId is sent as well.
        if (TextUtils.isEmpty(tagId)) {
            loadRandomAgents();
        } else {
            loadRandomAgentsByTag();
        }
    }

    /**
     * Creates the adapter that the load callbacks notify, and registers the same refresh and
     * load-more handlers that onCreateView also sets.
     */
    private void setupList() {
        adapter = new AgentGridAdapter(getActivity(), agents);
        gridView.setAdapter(adapter);

        // 加载下一页
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // Load-more keeps excludeIds, so the next page skips agents already shown.
                loadAgents();
            }
        });
        // 从头加载
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // With excludeIds cleared, the callback clears agents before adding the new page.
                excludeIds.clear();
                loadAgents();
            }
        });
    }

    /**
     * 按分类随机加载 Agent
     */
    private void loadRandomAgents() {
        // Without a category no call is made; only a message is shown.
        if (TextUtils.isEmpty(categoryId)) {
            ToastUtils.showMessage("categoryId\u4e0d\u80fd\u4e3a\u7a7a");
            return;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("categoryId", categoryId);
        // At most 20 agents are requested per call.
        params.put("limit", 20);
        params.put("excludeIds", excludeIds);

        CloudApi.callFunction("getRandomAgentsByCategory", params, new FunctionCallback<List<Agent>>() {
            @Override
            public void done(List<Agent> result, LCException e) {
                // Runs on success and on failure. A failed call shows the error and keeps the
                // current list. An empty excludeIds means a first page or a refresh.
                if (e != null) {
                    ToastUtils.showMessage(e.getMessage());
                    refreshLayout.finishLoadMore();
                    refreshLayout.finishRefresh();
                    return;
                }
                // excludeIds is empty here only on a first page or right after a refresh, so the
                // grid is replaced; otherwise results are appended. An empty result after a
                // refresh therefore leaves the grid empty.
                if (excludeIds.size() == 0) {
                    agents.clear();
                }

                if (result != null && result.size() > 0) {
                    agents.addAll(result);
                    // Example: a first page of 20 leaves 20 ids here; the next load-more sends
                    // those 20, and if 20 more arrive the list ends at 40.
                    for (int i = 0; i < result.size(); i++) {
                        excludeIds.add(result.get(i).getObjectId());
                    }

                }
                adapter.notifyDataSetChanged();
                // Both spinners are stopped because one callback serves both refresh and
                // load-more.
                refreshLayout.finishLoadMore();
                refreshLayout.finishRefresh();
            }
        });
    }

    /**
     * 按分类和标签随机加载 Agent
     */
    private void loadRandomAgentsByTag() {

        // Sends the same parameters as loadRandomAgents plus tagId, to the same cloud function
        // name, without the categoryId check.
        Map<String, Object> params = new HashMap<>();
        params.put("categoryId", categoryId);
        params.put("tagId", tagId);
        params.put("limit", 20);
        params.put("excludeIds", excludeIds);

        CloudApi.callFunction("getRandomAgentsByCategory", params, new FunctionCallback<List<Agent>>() {
            @Override
            public void done(List<Agent> result, LCException e) {
                if (e != null) {
                    ToastUtils.showMessage(e.getMessage());
                    refreshLayout.finishLoadMore();
                    refreshLayout.finishRefresh();
                    return;
                }
                // Same replace-or-append rule as in loadRandomAgents.
                if (excludeIds.size() == 0) {
                    agents.clear();
                }

                if (result != null && result.size() > 0) {
                    agents.addAll(result);
                    for (int i = 0; i < result.size(); i++) {
                        excludeIds.add(result.get(i).getObjectId());
                    }

                }
                adapter.notifyDataSetChanged();
                refreshLayout.finishLoadMore();
                refreshLayout.finishRefresh();
            }
        });
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Tablets use 4 columns in portrait and 6 in landscape; phones keep the 2 columns set in
        // onCreateView. The adapter is then notified so the cells are rebound.
        if (ScreenUtils2.isTablet(getActivity())) {
            if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
                gridView.setNumColumns(4);
            } else {
                gridView.setNumColumns(6);
            }
        }
        adapter.notifyDataSetChanged();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_agent_list, container, false);

        // The refresh and load-more listeners set below are registered again by setupList later in
        // this method.
        refreshLayout = view.findViewById(R.id.refreshLayout);
        // 刷新：清空已加载的 id 后重新加载
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                excludeIds.clear();
                loadAgents();
            }
        });
        // 加载更多
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                loadAgents();
            }
        });

        gridView = view.findViewById(R.id.gridView);

        // Here orientation is judged by comparing screen width with height, while
        // onConfigurationChanged reads the reported orientation. On tablets both give 6 columns
        // when wider and 4 otherwise.
        if (ScreenUtils2.isTablet(getActivity())) {
            int width = ScreenUtils.getScreenWidth(getActivity());
            int height = ScreenUtils.getScreenHeight(getActivity());
            if (width > height) {
                gridView.setNumColumns(6);
            } else {
                gridView.setNumColumns(4);
            }
        } else {
            gridView.setNumColumns(2);
        }

        // The arguments must be set, since getString is called on them directly; FragmentAgentTag
        // supplies both keys.
        Bundle args = getArguments();
        categoryId = args.getString("categoryId");
        tagId = args.getString("tagId");

        // Requests the first page; setupList then creates the adapter that the callback notifies.
        loadAgents();
        setupList();
        return view;
    }
}
