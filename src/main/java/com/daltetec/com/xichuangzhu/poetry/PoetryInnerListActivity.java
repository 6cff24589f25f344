/*
 * Shows a pull-to-refresh, paged list of poetry lists for the work id passed in the launching
 * intent, loaded 20 at a time from the cloud function "getWorkLists". A refresh resets the page to
 * 1 and asks for the work's lists. If that first page fails or comes back empty, the screen
 * switches to "getSelectedLists", and later load-more calls follow that switch. Both request
 * methods share the page counter, the row list shown by the adapter, and the refresh layout, whose
 * refresh or load-more state each callback must finish. The action button opens another list
 * screen with type 1.
 */
package com.daltetec.com.xichuangzhu.poetry;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.leancloud.LCException;
import cn.leancloud.LCObject;
import cn.leancloud.callback.FunctionCallback;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.XCZBaseFragmentActivity;
import com.daltetec.com.xichuangzhu.adapter.CollectionListAdapter;
import com.daltetec.com.xichuangzhu.model.PoetryList;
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

public class PoetryInnerListActivity extends XCZBaseFragmentActivity implements OnLoadMoreListener,
        OnRefreshListener, View.OnClickListener {


    private TextView titleView;
    private RecyclerView recyclerView;
    private CollectionListAdapter adapter;
    /**
     * Handed to the adapter at creation and only cleared or appended afterwards, never reassigned,
     * so each callback changes it and then notifies the adapter.
     */
    private List<LCObject> poetryList = new ArrayList<>();
    private LinearLayout emptyLayout;
    private SmartRefreshLayout refreshLayout;
    /**
     * One-based page number. A value of 1 tells the callbacks that a refresh is finishing and old
     * rows must be dropped; any higher value means a load-more.
     */
    private int page = 1;
    private TextView actionButton;
    private String workId;
    /**
     * Once set by an empty or failed first page of work lists, onLoadMore pages through the
     * selected lists instead.
     */
    private boolean useSelectedLists = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_poetry_inner_list);
        workId = getIntent().getStringExtra("workId");

        titleView = findViewById(R.id.tv_title);

        initView();
    }

    private void initView() {

        emptyLayout = findViewById(R.id.empty_view_linear);

        actionButton = findViewById(R.id.action_btn);
        actionButton.setOnClickListener(this);

        refreshLayout = findViewById(R.id.refresh_layout);
        refreshLayout.setOnLoadMoreListener(this);
        refreshLayout.setOnRefreshListener(this);

        recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new DividerDecoration(this, 0, 1));
        adapter = new CollectionListAdapter(this, poetryList);
        recyclerView.setAdapter(adapter);
        // Starting the refresh calls onRefresh, which makes the first request, so onCreate needs
        // no explicit load.
        refreshLayout.autoRefresh();
    }

    private void requestWorkLists() {
        Map<String, Object> params = new HashMap<>();
        params.put("workId", workId);
        params.put("page", page);
        params.put("perPage", 20);
        CloudApi.callFunction("getWorkLists", params, new FunctionCallback<List<PoetryList>>() {
            @Override
            public void done(List<PoetryList> object, LCException e) {
                // An empty result is treated like an error, so a work with no lists takes the
                // fallback path.
                if (e == null && (object != null && object.size() > 0)) {
                    refreshLayout.setVisibility(View.VISIBLE);
                    emptyLayout.setVisibility(View.GONE);
                    actionButton.setVisibility(View.VISIBLE);
                    // On page 1 the refresh spinner is finished and stale rows are cleared before
                    // appending. Otherwise only the load-more footer is finished.
                    if (page == 1) {
                        refreshLayout.finishRefresh();
                        poetryList.clear();
                    } else {
                        refreshLayout.finishLoadMore();
                    }
                    poetryList.addAll(object);
                    adapter.notifyDataSetChanged();
                } else {
                    if (page == 1) {
                        // No lists for this work: show the empty view and fall back to the selected lists
                        refreshLayout.finishRefresh();
                        emptyLayout.setVisibility(View.VISIBLE);
                        useSelectedLists = true;
                        requestSelectedLists();
                    } else {
                        // A later page that is empty or fails ends paging, so the footer stops
                        // asking for more.
                        refreshLayout.finishLoadMoreWithNoMoreData();
                    }
                }
            }
        });
    }

    private void requestSelectedLists() {
        Map<String, Object> params = new HashMap<>();
        params.put("page", page);
        params.put("perPage", 20);
        // Sends no workId. When reached from the fallback, page is still 1, so the first selected
        // page replaces the rows.
        CloudApi.callFunction("getSelectedLists", params, new FunctionCallback<List<PoetryList>>() {
            @Override
            public void done(List<PoetryList> object, LCException e) {
                // Visibility is left alone here, so the empty view shown by the fallback stays
                // visible.
                if (e == null && (object != null && object.size() > 0)) {
                    if (page == 1) {
                        refreshLayout.finishRefresh();
                        poetryList.clear();
                    } else {
                        refreshLayout.finishLoadMore();
                    }
                    poetryList.addAll(object);
                    adapter.notifyDataSetChanged();
                } else {
                    if (page == 1) {
                        refreshLayout.finishRefresh();
                    } else {
                        refreshLayout.finishLoadMoreWithNoMoreData();
                    }
                }
            }
        });
    }

    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
        // The page is advanced before the request. For example, after a refresh page is 1, so the
        // first load-more asks for page 2.
        page++;
        if (useSelectedLists) {
            requestSelectedLists();
        } else {
            requestWorkLists();
        }
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        page = 1;
        // A refresh always retries the work lists first, whatever source the previous pages came
        // from.
        requestWorkLists();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.action_btn:
                // Type 1 is passed as an extra to the opened screen.
                startActivity(new Intent(PoetryInnerListActivity.this, PostSubListActivity.class)
                        .putExtra("type", 1));
                break;
        }
    }
}
