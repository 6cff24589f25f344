/*
 * Shows one topic reply followed by its comments, fetched page by page from the
 * "getTopicReplyComments" cloud function. The reply comes in as a JSON string extra, is parsed and
 * kept as item 0 of the list that backs the adapter, and comment pages are appended after it.
 * Pull-to-refresh and load-more set the page and call loadComments, whose callback rebuilds or
 * extends that list. Writing a comment opens TopicCommentActivity for a result, and a RESULT_OK
 * return reloads from page 1. While the screen is visible, notifications keyed "topicReply:<id>"
 * are marked handled and cancelled.
 */
package com.daltetec.com.xichuangzhu.poetry;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.leancloud.LCException;
import cn.leancloud.LCUser;
import cn.leancloud.callback.FunctionCallback;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.XCZBaseFragmentActivity;
import com.daltetec.com.xichuangzhu.adapter.TopicReplyAdapter;
import com.daltetec.com.xichuangzhu.login.LoginActivity;
import com.daltetec.com.xichuangzhu.model.TopicReply;
import com.daltetec.com.xichuangzhu.model.TopicReplyComment;
import com.daltetec.com.xichuangzhu.push.SocialNotifier;
import com.daltetec.com.xichuangzhu.utils.CommonUtils2;
import com.daltetec.com.xichuangzhu.utils.DividerDecoration;
import com.daltetec.com.xichuangzhu.utils.SystemUtils;
import com.daltetec.com.xichuangzhu.utils.ToastUtils;
import com.daltetec.com.xichuangzhu.widget.PickerBottomSheet;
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
 * 评论区
 */

public class TopicCommListActivity extends XCZBaseFragmentActivity implements View.OnClickListener, OnLoadMoreListener, OnRefreshListener {
    private RelativeLayout topicLayout;
    private TextView titleView;
    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private TopicReplyAdapter adapter;

    /**
     * Parsed from the "topicReply" extra; its object id drives comment loading and the
     * notification key.
     */
    private TopicReply topicReply;
    /**
     * Value of the "from" extra; only "notify" makes the topic header visible.
     */
    private String source;
    private RelativeLayout replyLayout;

    /**
     * onActivityResult checks the literal 33, so it must stay equal to this value.
     */
    private final int requestCode = 33;
    /**
     * Backing list shared with the adapter: index 0 is always the reply, then comments in page
     * order.
     */
    private List<Object> items = new ArrayList<>();
    /**
     * One-based page sent to the cloud function; onRefresh resets it to 1 and onLoadMore
     * increments it before loading.
     */
    private int page = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.topic_comm_list_layout);
        String replyJson = getIntent().getStringExtra("topicReply");
        source = getIntent().getStringExtra("from");
        topicReply = (TopicReply) CloudApi.parseObject(replyJson);
        // A failed parse returns before initView, so no views or listeners are set up; the
        // lifecycle callbacks check topicReply for null.
        if (topicReply==null)return;
        TextView cancelView = findViewById(R.id.text_comm_cancel);
        cancelView.setText("返回");
        initView();
    }

    private void initView() {
        topicLayout = findViewById(R.id.topic_layout);
        // The header is hidden unless the screen was opened from a notification, though its click
        // listener is attached either way.
        if ("notify".equals(source)){
            topicLayout.setVisibility(View.VISIBLE);
        }
        topicLayout.setOnClickListener(this);
        titleView = findViewById(R.id.text_desc);
        titleView.setText("活动："+topicReply.getTopic().getTitle());
        refreshLayout = findViewById(R.id.refresh_layout);
        refreshLayout.setOnLoadMoreListener(this);
        refreshLayout.setOnRefreshListener(this);
        recyclerView = findViewById(R.id.rv_content);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new DividerDecoration(this, CommonUtils2.dp2px(this,20.0F),1).setSkipFirst(true));

        // Seeding the reply shows it before the first page of comments arrives.
        items.add(topicReply);
        adapter = new TopicReplyAdapter(this, items);
        recyclerView.setAdapter(adapter);
        adapter.setListener(new TopicReplyAdapter.ReplyActionListener() {
            @Override
            public void onReplyClick(TopicReplyComment comment) {
                // This local list holds menu labels and shadows the field; position 0 replies,
                // position 1 copies.
                List<String> items = new ArrayList<>();
                items.add("回复");
                items.add("复制");
                PickerBottomSheet.Builder builder = new PickerBottomSheet.Builder(TopicCommListActivity.this);
                builder.showItems(items, new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Login is checked only after an entry is picked, and the return skips
                        // builder.dismiss, so the sheet is still showing when the login screen
                        // opens.
                        if (LCUser.getCurrentUser() == null) {
                            startActivity(new Intent(TopicCommListActivity.this, LoginActivity.class));
                            return;
                        }
                        switch (position){
                            case 0:
                                Intent intent = new Intent(TopicCommListActivity.this, TopicCommentActivity.class);
                                intent.putExtra("topicReply", topicReply.toString());
                                // Sending the tapped comment targets the reply at it, unlike the
                                // bottom reply bar, which sends only the topic reply.
                                intent.putExtra("topicReplyComment", comment.toString());
                                startActivityForResult(intent,requestCode);
                                break;
                            case 1:
                                SystemUtils.copyToClipboard(TopicCommListActivity.this,comment.getContent());
                                ToastUtils.showMessage("复制成功");
                                break;
                        }
                        builder.dismiss();
                    }
                });
            }
        });

        replyLayout = findViewById(R.id.rl_describe);
        replyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (LCUser.getCurrentUser() == null) {
                    startActivity(new Intent(TopicCommListActivity.this, LoginActivity.class));
                    return;
                }
                Intent intent = new Intent(TopicCommListActivity.this, TopicCommentActivity.class);
                intent.putExtra("topicReply", topicReply.toString());
                startActivityForResult(intent,requestCode);
            }
        });

        // autoRefresh calls onRefresh, which loads page 1.
        refreshLayout.autoRefresh();
    }

    //加载评论
    private void loadComments() {
        Map<String, Object> map = new HashMap<>();
        map.put("page", page);
        map.put("topicReplyId", topicReply.getObjectId());
        CloudApi.callFunction("getTopicReplyComments", map, new FunctionCallback<List<TopicReplyComment>>() {
            @Override
            public void done(List<TopicReplyComment> list, LCException e) {
                // An error, null or empty result stops the spinner and leaves items unchanged. On
                // page 1 only the refresh ends; on a later page load-more is closed. For example,
                // if page 3 comes back empty, page stays 3 until a refresh resets it to 1.
                if (e != null || list == null || list.size() <= 0) {
                    if (page==1){
                        refreshLayout.finishRefresh();
                    }else {
                        refreshLayout.finishLoadMoreWithNoMoreData();
                    }
                    return;
                }
                if (page == 1) {
                    // Page 1 replaces the whole list but puts the reply back at index 0, so
                    // repeated refreshes never duplicate comments.
                    items.clear();
                    items.add(topicReply);
                    refreshLayout.finishRefresh();
                } else {
                    refreshLayout.finishLoadMore();
                }
                // Later pages are appended after what is already shown.
                items.addAll(list);
                adapter.notifyDataSetChanged();

            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with onPause: the key is marked handled only while this screen is in the
        // foreground.
        if (topicReply!=null&&!TextUtils.isEmpty(topicReply.getObjectId())){
            SocialNotifier.markHandled("topicReply:"+topicReply.getObjectId());
            SocialNotifier.cancelNotification(this,"topicReply:"+topicReply.getObjectId());
        }
    }

    @Override
    protected void onPause() {
        if (topicReply!=null&&!TextUtils.isEmpty(topicReply.getObjectId())){
            SocialNotifier.unmarkHandled("topicReply:"+topicReply.getObjectId());
        }
        super.onPause();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode==33&&resultCode==Activity.RESULT_OK){
            // Reloading from page 1 shows the comment just posted.
            refreshLayout.autoRefresh();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.topic_layout:
                // Opens the topic's detail screen, passing the topic as a string extra.
                startActivity(new Intent(this, TopicGameDetActivity.class)
                        .putExtra("topic",topicReply.getTopic().toString()));
                break;
        }
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        page = 1;
        loadComments();
    }

    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
        page ++;
        loadComments();
    }
}
