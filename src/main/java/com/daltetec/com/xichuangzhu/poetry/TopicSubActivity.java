/*
 * Shows a paged list of topics of one kind, or of quizzes when the kind is 100, in a
 * pull-to-refresh RecyclerView. The kind comes from the intent (default 1) and is overridden by a
 * scheme "kind" above -1; the title is chosen from the kind. onRefresh and onLoadMore set the
 * shared page counter before loading, and the load callbacks use page == 1 to decide whether to
 * replace the list or append to it. When "from" equals "create", the adapter runs in select mode.
 */
package com.daltetec.com.xichuangzhu.poetry;

import android.os.Bundle;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.leancloud.LCException;
import cn.leancloud.LCObject;
import cn.leancloud.callback.FunctionCallback;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.adapter.TopicListAdapter;
import com.daltetec.com.xichuangzhu.me.MyBaseActivity;
import com.daltetec.com.xichuangzhu.model.TopicModel;
import com.daltetec.com.xichuangzhu.question.Quiz;
import com.daltetec.com.xichuangzhu.utils.DividerDecoration;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.valdafen.commonlib.api.CloudApi;
import com.valdafen.commonlib.utils.AppUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TopicSubActivity extends MyBaseActivity implements OnLoadMoreListener, OnRefreshListener {
	private RecyclerView recyclerView;
	private SmartRefreshLayout refreshLayout;
	/**
	 * Owned here and handed to the adapter, which renders from it, so each change is followed by
	 * notifyDataSetChanged.
	 */
	private List<LCObject> items = new ArrayList<>();
	private TopicListAdapter adapter;
	private TextView titleView;
	private int kind;
	/**
	 * Page numbers start at 1. Refresh resets to 1 and load-more increments before the call. The
	 * counter is rolled back after a failed load.
	 */
	private int page = 1;
	private String from = "";

	private void initView() {
		refreshLayout = findViewById(R.id.refresh_topic);
		refreshLayout.setOnLoadMoreListener(this);
		refreshLayout.setOnRefreshListener(this);
		recyclerView = findViewById(R.id.rv_list);
		recyclerView.setLayoutManager(new LinearLayoutManager(this));
		recyclerView.addItemDecoration(new DividerDecoration(this, 0, 1));
		adapter = new TopicListAdapter(this, items);
		// from can be null because getStringExtra returns null for a missing extra, which is why
		// it is checked before equals.
		if(from!=null && from.equals("create")){
			adapter.setSelectMode(true);
		}
		recyclerView.setAdapter(adapter);
		// autoRefresh fires onRefresh, which performs the first load for page 1.
		refreshLayout.autoRefresh();
	}

	private void loadQuizzes() {
		Map<String, Object> params = new HashMap<>();
		params.put("page", page);
		// With 15 per page, a refresh followed by two load-mores requests pages 1, 2 and 3,
		// covering up to 45 items.
		params.put("perPage", 15);

		CloudApi.callFunction("getQuizs", params, new FunctionCallback<List<Quiz>>() {
			@Override
			public void done(List<Quiz> result, LCException e) {
				if (e == null && result != null && result.size() > 0) {
					// The callback reads page when the response arrives: page 1 replaces the list,
					// and any later page appends to it.
					if(page == 1){
						refreshLayout.finishRefresh();
						items.clear();
					}else{
						refreshLayout.finishLoadMore();
					}
					items.addAll(result);
					adapter.notifyDataSetChanged();
				} else {
					// An empty or failed first page only ends the refresh and keeps the old items.
					// A later page that fails marks load-more as failed, and a later page with an
					// empty result ends paging with no more data.
					if(page == 1){
						refreshLayout.finishRefresh();
					}else if(e != null){
						page -= 1;
						refreshLayout.finishLoadMore(false);
					}else{
						refreshLayout.finishLoadMoreWithNoMoreData();
					}
				}
			}
		});
	}

	private void loadTopics() {
		Map<String, Object> params = new HashMap<>();
		params.put("page", page);
		params.put("perPage", 15);
		// The same paging parameters as loadQuizzes, plus the kind filter.
		params.put("kind", kind);

		CloudApi.callFunction("getTopicsByKind", params, new FunctionCallback<List<TopicModel>>() {
			@Override
			public void done(List<TopicModel> result, LCException e) {
				if (e == null && result != null && result.size() > 0) {
					if(page == 1){
						refreshLayout.finishRefresh();
						items.clear();
					}else{
						refreshLayout.finishLoadMore();
					}
					items.addAll(result);
					adapter.notifyDataSetChanged();
				} else {
					// Same outcome table as loadQuizzes, so the two callbacks must be changed
					// together.
					if(page == 1){
						refreshLayout.finishRefresh();
					}else if(e != null){
						page -= 1;
						refreshLayout.finishLoadMore(false);
					}else{
						refreshLayout.finishLoadMoreWithNoMoreData();
					}
				}
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_topic_sub);
		kind = getIntent().getIntExtra("kind", 1);
		from = getIntent().getStringExtra("from");

		int _kind = AppUtils.getSchemeInt(getIntent(), "kind");
		// Only scheme values above -1 replace the kind from the intent extra.
		if (_kind > -1) {
			kind = _kind;
		}
		titleView = findViewById(R.id.title_topic);
		// Kinds not listed here leave the title from the layout.
		switch (kind) {
			case 100:
				titleView.setText(getResources().getString(R.string.auther_topic));
				break;
			case 3:
				titleView.setText(getResources().getString(R.string.select_game));
				break;
			case 2:
				titleView.setText(getResources().getString(R.string.interact_game));
				break;
			case 1:
				titleView.setText(getResources().getString(R.string.select_quiz));
				break;
		}
		initView();
	}

	@Override
	public void onRefresh(@NonNull RefreshLayout refreshLayout) {
		// Resetting to 1 makes the callback replace the list instead of appending.
		page = 1;
		if(kind == 100){
			loadQuizzes();
		}else {
			loadTopics();
		}
	}

	@Override
	public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
		// The page is incremented before the request, and the callback rolls it back if the load
		// fails.
		page += 1;
		if(kind == 100){
			loadQuizzes();
		}else {
			loadTopics();
		}
	}
}
