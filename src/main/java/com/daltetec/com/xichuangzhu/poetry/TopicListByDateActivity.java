/*
 * Lists the items created on one date, given as a long "date" extra, in a pull-to-refresh
 * RecyclerView titled with the "dateStr" extra. Kind 100 loads quizzes through
 * getUserCreatedQuizsByDate, and any other kind loads topics of that kind through
 * getUserCreatedTopicsByKindAndDate. A non-empty result replaces the whole list. There is no
 * paging: load-more is disabled and onLoadMore does nothing.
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
import com.daltetec.com.xichuangzhu.XCZBaseFragmentActivity;
import com.daltetec.com.xichuangzhu.adapter.TopicListAdapter;
import com.daltetec.com.xichuangzhu.model.TopicModel;
import com.daltetec.com.xichuangzhu.question.Quiz;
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

public class TopicListByDateActivity extends XCZBaseFragmentActivity implements OnLoadMoreListener, OnRefreshListener {
	private RecyclerView recyclerView;
	private SmartRefreshLayout refreshLayout;
	/**
	 * This list is shared with the adapter, so every change to it is followed by
	 * notifyDataSetChanged.
	 */
	private List<LCObject> items = new ArrayList<>();
	private TopicListAdapter adapter;
	private TextView dateView;
	private TextView titleView;
	/**
	 * Sent to the server unchanged, and 0 when the extra is missing.
	 */
	private long date;
	private String dateStr;
	private int kind;

	private void initView() {
		dateView = findViewById(R.id.tv_date);
		titleView = findViewById(R.id.title_topic);
		titleView.setText(dateStr);

		recyclerView = findViewById(R.id.rv_list);
		refreshLayout = findViewById(R.id.refresh_topic);
		refreshLayout.setOnLoadMoreListener(this);
		refreshLayout.setOnRefreshListener(this);
		recyclerView.setLayoutManager(new LinearLayoutManager(this));
		recyclerView.addItemDecoration(new DividerDecoration(this, 0, 1));
		adapter = new TopicListAdapter(this, items);
		recyclerView.setAdapter(adapter);
		// autoRefresh shows the refresh header and fires onRefresh, which loads the list for the
		// current kind.
		refreshLayout.autoRefresh();
		// Load-more is switched off because a single call returns the whole day.
		refreshLayout.setEnableLoadMore(false);
	}

	private void loadQuizzes() {
		Map<String, Object> params = new HashMap<>();
		params.put("date", date);
		// The quiz request always sends kind 1, whatever this activity's kind is.
		params.put("kind", 1);
		CloudApi.callFunction("getUserCreatedQuizsByDate", params, new FunctionCallback<List<Quiz>>() {
			@Override
			public void done(List<Quiz> result, LCException e) {
				// Only a non-empty successful result replaces the items. An error or an empty list
				// just ends the refresh and leaves the old items on screen.
				if (e == null && result != null && result.size() > 0) {
					refreshLayout.finishRefresh();
					items.clear();
					refreshLayout.finishLoadMore();
					// Quiz lists can be added here because List<LCObject>.addAll accepts
					// subclasses of LCObject.
					items.addAll(result);
					adapter.notifyDataSetChanged();
				} else {
					refreshLayout.finishRefresh();
				}
			}
		});
	}

	private void loadTopics() {
		Map<String, Object> params = new HashMap<>();
		params.put("date", date);
		params.put("kind", kind);
		CloudApi.callFunction("getUserCreatedTopicsByKindAndDate", params, new FunctionCallback<List<TopicModel>>() {
			@Override
			public void done(List<TopicModel> result, LCException e) {
				if (e == null && result != null && result.size() > 0) {
					refreshLayout.finishRefresh();
					items.clear();
					refreshLayout.finishLoadMore();
					items.addAll(result);
					adapter.notifyDataSetChanged();
				} else {
					refreshLayout.finishRefresh();
				}
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_topic_list_by_date);
		// The default kind is 0, and the value 100 switches loading to quizzes.
		kind = getIntent().getIntExtra("kind", 0);
		date = getIntent().getLongExtra("date",0);
		dateStr = getIntent().getStringExtra("dateStr");

		initView();
		if (kind == 100){
			loadQuizzes();
		} else {
			loadTopics();
		}
	}

	@Override
	public void onRefresh(@NonNull RefreshLayout refreshLayout) {
		// Uses the same kind dispatch as onCreate and reloads the whole day.
		if (kind == 100){
			loadQuizzes();
		}else{
			loadTopics();
		}
	}

	@Override
	public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
	}
}
