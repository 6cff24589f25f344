/*
 * Shows the replies of one topic in a RecyclerView and pages through them with cloud functions.
 * The function is chosen from the topic's kind and the sort mode. Paging follows the TaskCallback
 * hooks: onError reloads page 1 and invalidates any pending response, onSuccess loads the next
 * page, and onStart clears the no-more-data state. open(sortMode) must be called first: it sets
 * the mode, shows the loading dialog, starts a live query that adds newly created replies to the
 * top, and loads page 1. All loads and live events share the one replies list that the adapter
 * displays.
 */
package com.daltetec.com.xichuangzhu.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.leancloud.LCException;
import cn.leancloud.LCObject;
import cn.leancloud.LCQuery;
import cn.leancloud.callback.FunctionCallback;
import cn.leancloud.callback.GetCallback;
import cn.leancloud.livequery.LCLiveQuery;
import cn.leancloud.livequery.LCLiveQueryEventHandler;
import cn.leancloud.livequery.LCLiveQuerySubscribeCallback;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.XichuangzhuApplication;
import com.daltetec.com.xichuangzhu.adapter.TopicReplyAdapter2;
import com.daltetec.com.xichuangzhu.model.TopicModel;
import com.daltetec.com.xichuangzhu.model.TopicReply;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.valdafen.commonlib.api.CloudApi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 帖子详情-引言列表
 *
 */

public class TopicRepliesView extends TaskCallback {
    private RecyclerView recyclerView;//RecyclerView
    /**
     * One-based. onSuccess increments it before each request, and onError resets it to 1.
     */
    private int page = 1;//加载页数
    private final int pageSize = 15;//每页15条
    /**
     * The adapter holds this very list, so it is only changed in place (clear, add, addAll) and
     * never reassigned.
     */
    private List<TopicReply> replies = new ArrayList<>();//数据
    private TopicReplyAdapter2 adapter;//适配器
    private View rootView;
    private Context context;
    private LoadingDialog loadingDialog;
    /**
     * 0 requests the latest replies, and any other value requests hot replies.
     */
    private int sortMode;//模式
    /**
     * Generation counter. Each reload from page 1 increments it, and responses tagged with an
     * older value are dropped.
     */
    private int refreshCount;//刷新计数
    private SmartRefreshLayout refreshLayout;//上拉加载
    private TextView emptyView;
    private TopicModel topic;
    private LCLiveQuery liveQuery;

    public TopicRepliesView(Context context, TopicModel topic, SmartRefreshLayout refreshLayout){
        this.context = context;
        this.rootView = LayoutInflater.from(context).inflate(2131560585, null);
        this.loadingDialog = new LoadingDialog(context);
        this.topic = topic;
        this.recyclerView = rootView.findViewById(R.id.xcz_replieslist);
        this.refreshLayout = refreshLayout;
        this.emptyView = rootView.findViewById(R.id.xcz_empty);
        this.emptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the empty view retries from page 1.
                onError();
            }
        });
        this.adapter = new TopicReplyAdapter2(context, replies);
        this.recyclerView.setLayoutManager(new LinearLayoutManager(context));
        this.recyclerView.addItemDecoration(new DividerDecoration(context,0,1));
        this.recyclerView.setAdapter(adapter);
        // The live subscription that open() starts ends when the page leaves the window.
        this.rootView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                unsubscribeLiveQuery();
            }
        });
    }


    /**
     * 监听数据变化
     */
    private void subscribeLiveQuery(){
        // Only create events are handled, for visible replies of this topic.
        LCQuery<LCObject> liveQuery = LCQuery.getQuery("TopicReply");
        liveQuery.whereEqualTo("topic", topic);
        liveQuery.whereEqualTo("hide", false);
        this.liveQuery = LCLiveQuery.initWithQuery(liveQuery);
        this.liveQuery.setEventHandler(new LCLiveQueryEventHandler(){
            @Override
            public void onObjectCreated(LCObject object) {
                LogUtils.e("cre-----av");
                if (object != null && object instanceof TopicReply){
                    // The pushed object is fetched again with its user and work included before it
                    // is shown.
                    CloudApi.fetchWithIncludes((TopicReply) object, "user,work", new GetCallback<LCObject>() {
                        @Override
                        public void done(LCObject avObject, LCException e) {
                            if (e == null && avObject != null) {
                                // Matches by objectId, so a reply already brought in by a page
                                // load or an earlier event is not added twice.
                                if (!containsReply(avObject)) {
                                    // Inserted at the top whatever the sort mode is.
                                    replies.add(0, (TopicReply) avObject);
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        }
                    });
                }
            }
        });
        this.liveQuery.subscribeInBackground(new LCLiveQuerySubscribeCallback(){
            @Override
            public void done(LCException e) {
                // The result is only logged, and a failed subscription is not retried.
                LogUtils.e("cre------e" + e);
            }
        });
    }

    private boolean containsReply(LCObject object) {
        for (TopicReply reply : replies) {
            if (reply.getObjectId().equals(object.getObjectId())) {
                return true;
            }
        }
        return false;
    }

    /**
     * 加载数据
     */
    private void loadReplies(){
        Map<String, Object> params = new HashMap<>();
        params.put("page", page);
        params.put("topicId", topic.getObjectId());
        String apiName ;
        if (topic.getKind() == 3){
            //引言帖子
            apiName = sortMode == 0 ?"getLatestTopicReplies2":"getHotTopicReplies";
        }else{
            //接龙帖子
            apiName = sortMode == 0 ?"getLatestTopicReplies2":"getJielongHotTopicReplies";
        }

        if ("2".equals(XichuangzhuApplication.getInstance().getTextMode())){
            // Only text mode "2" adds the tr flag.
            params.put("tr",true);
        }

        // Snapshots taken when the request is sent. For example, if a request leaves with
        // refreshCount 4 and a refresh then raises the count to 5, that reply is dropped, and the
        // newer request is the one that closes the dialog.
        int finalRefreshCount = refreshCount;
        int finalPage = page;
        CloudApi.callFunction(apiName, params, new FunctionCallback<List<TopicReply>>() {
            @Override
            public void done(List<TopicReply> object, LCException e) {
                // 丢弃过期请求的结果
                if (finalRefreshCount != refreshCount){
                    return;
                }
                if (loadingDialog != null && loadingDialog.isShowing()){
                    loadingDialog.dismiss();
                }
                // On the first page finishRefresh() runs whatever the result. On later pages
                // finishLoadMore() runs only when rows came back.
                if (finalPage == 1){
                    refreshLayout.finishRefresh();
                }else{
                    if (e == null && object != null && !object.isEmpty()){
                        refreshLayout.finishLoadMore();
                    }
                }
                if (e == null && object != null && object.size()>0){
                    // Stops any fling before the data under it changes.
                    recyclerView.stopScroll();
                    recyclerView.setVisibility(View.VISIBLE);
                    emptyView.setVisibility(View.GONE);
                    if (finalPage == 1){
                        replies.clear();
                    }
                    replies.addAll(object);
                    adapter.notifyDataSetChanged();
                }else{

                    // An empty or failed first page clears the list and shows the empty view. An
                    // empty or failed later page keeps the loaded rows and calls
                    // finishLoadMoreWithNoMoreData().
                    if(finalPage == 1){
                        recyclerView.stopScroll();
                        replies.clear();
                        adapter.notifyDataSetChanged();
                        recyclerView.setVisibility(View.GONE);
                        emptyView.setVisibility(View.VISIBLE);
                    }else{
                        refreshLayout.finishLoadMoreWithNoMoreData();
                    }

                }
            }
        });
    }


    @Override
    public void onStart() {
        this.refreshLayout.setNoMoreData(false);
    }

    /**
     * 加载更多
     */
    @Override
    public void onSuccess() {
        // The page advances before the request is made. If that page comes back empty or fails,
        // load-more is marked finished, and only onError and onStart restart paging.
        page++;
        loadReplies();
    }

    /**
     * 从第一页重新加载
     */
    @Override
    public void onError() {
        page = 1;
        // Makes every pending response stale, so only this request updates the list.
        refreshCount++;
        loadReplies();
    }

    /**
     * 获取BaseView
     */
    public View getRootView(){
        return rootView;
    }



    /**
     * 开启
     */
    public void open(int sortMode){
        this.sortMode = sortMode;
        loadingDialog.show();
        // Subscribes once per attachment. Calling open again with another sort mode reuses the
        // same live query.
        if (liveQuery == null){
            subscribeLiveQuery();
        }
        // Loading goes through onError, so the refresh counter advances and page 1 is fetched.
        onError();
    }

    /**
     * 关闭实时监听
     */
    public void unsubscribeLiveQuery(){
        if (liveQuery != null){
            liveQuery.unsubscribeInBackground(new LCLiveQuerySubscribeCallback(){
                @Override
                public void done(LCException e) {
                    LogUtils.e("cre-----un"+ e);
                }
            });
            // Cleared so that a later open can subscribe again after the view is detached.
            liveQuery = null;
        }
    }

}
