/*
 * Lists the replies to one topic page by page in a RecyclerView tied to a refresh layout supplied
 * by the caller. initData picks latest or hot order and loads page 1. onRefresh and onLoad,
 * overriding BaseRecyView, reset or advance the page and call loadDataFromSer, which picks one of
 * four cloud functions from the topic kind and the order, then replaces or extends datas. A
 * live-query subscription can put replies created on the server at the top, skipping any whose id
 * is already listed, and unSub ends it.
 */
package com.daltetec.com.xichuangzhu.utils;

import com.valdafen.commonlib.api.CloudApi;

import android.content.Context;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import cn.leancloud.LCCloud;
import cn.leancloud.LCException;
import cn.leancloud.livequery.LCLiveQuery;
import cn.leancloud.livequery.LCLiveQueryEventHandler;
import cn.leancloud.livequery.LCLiveQuerySubscribeCallback;
import cn.leancloud.LCObject;
import cn.leancloud.LCQuery;
import cn.leancloud.callback.FunctionCallback;
import cn.leancloud.callback.GetCallback;
import cn.leancloud.convertor.ObserverBuilder;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.adapter.TopicGameAdapter;
import com.daltetec.com.xichuangzhu.model.TopicModel;
import com.daltetec.com.xichuangzhu.model.TopicReply;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 功能描述：话题回复列表
 */

public class MyTopicGameRecView extends BaseRecyView {
    private Context context;
    private View view;
    private SwipeRefreshLayout swipeRefreshLayout;
    private TopicModel topicModel;
    private RecyclerView topicRecycleView;
    private int pageIndex = 1;
    private final int pageCount = 15;
    private List<TopicReply> datas = new ArrayList<>();
    private TopicGameAdapter topAdapter;
    private LoadingDialog dialog;
    private TextView empty;
    /**
     * 0 asks for the newest replies; any other value asks for hot ones.
     */
    private int type;

    public MyTopicGameRecView(Context context, TopicModel topicModel, SwipeRefreshLayout refreshLayout) {
        this.context = context;
        view = LayoutInflater.from(context).inflate(R.layout.topic_recycle_view, null);
        this.topicModel = topicModel;
        topicRecycleView = view.findViewById(R.id.topic_rec_view);
        swipeRefreshLayout = refreshLayout;
        this.dialog = new LoadingDialog(this.context);

        empty = view.findViewById(R.id.empty);
        empty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRefresh();
            }
        });
        topAdapter = new TopicGameAdapter(context, datas);
        topicRecycleView.setLayoutManager(new LinearLayoutManager(context));
        topicRecycleView.addItemDecoration(new DividerDecoration(context, 0, 1));
        topicRecycleView.setAdapter(topAdapter);
    }

    public View getView() {
        return view;
    }

    @Override
    public void attachrec() {
        if (swipeRefreshLayout != null && topicRecycleView != null) {
            swipeRefreshLayout.attachRecycleView(topicRecycleView);
        }
    }

    public void initData(int type) {
        this.type = type;
        // Changing the order always starts again from page 1.
        pageIndex = 1;
        loadDataFromSer();
    }

    @Override
    public void onLoad() {
        pageIndex++;
        loadDataFromSer();
    }

    @Override
    public void onRefresh() {
        pageIndex = 1;
        loadDataFromSer();
    }

    private void loadDataFromSer() {
        // Page 1 uses the pull spinner and later pages use the loading dialog; the callback
        // dismisses the dialog in both cases.
        if (pageIndex == 1) {
            swipeRefreshLayout.setRefreshing(true);
        } else {
            dialog.show();
        }
        // Only page and topicId are sent; no page size goes with the request.
        Map<String, Object> map = new HashMap<>();
        map.put("page", pageIndex);
        map.put("topicId", topicModel.getObjectId());
        String method;
        // Every kind other than 3 uses the Jielong functions: kind 3 with type 1 calls
        // getHotTopicReplies, while any other kind with type 0 calls getJielongLatestTopicReplies.
        if (topicModel.getKind() == 3) {//正常话题
            if (type == 0) {
                method = "getLatestTopicReplies";
            } else {
                method = "getHotTopicReplies";
            }
        } else {
            if (type == 0) {
                method = "getJielongLatestTopicReplies";
            } else {
                method = "getJielongHotTopicReplies";
            }
        }
        CloudApi.rpcFunction(method, map, new FunctionCallback<List<TopicReply>>() {
            @Override
            public void done(List<TopicReply> repls, LCException e) {
                dialog.dismiss();
                // An error, a null result and an empty list all take the else branch, and there
                // the page counter is left as it was.
                if (e == null && repls != null && repls.size() > 0) {
                    topicRecycleView.setVisibility(View.VISIBLE);
                    empty.setVisibility(View.GONE);
                    if (pageIndex == 1) {
                        swipeRefreshLayout.setRefreshing(false);
                        // Old replies are dropped only when a non-empty first page arrives.
                        datas.clear();
                    } else
                        swipeRefreshLayout.setLoading(false, false);
                    datas.addAll(repls);
                    topAdapter.notifyDataSetChanged();
                } else {
                    // On page 1 the list is hidden and the retry label shown; on later pages
                    // loading ends with true as the second argument.
                    if (pageIndex == 1) {
                        swipeRefreshLayout.setRefreshing(false);
                        topicRecycleView.setVisibility(View.GONE);
                        empty.setVisibility(View.VISIBLE);
                    } else
                        swipeRefreshLayout.setLoading(false, true);
                }
            }
        });
    }

    private LCLiveQuery doingLiveQuery;

    private void doLiveQuery() {
        // Watches TopicReply objects that point at this topic and are not hidden; only creation
        // events are handled.
        LCQuery<TopicReply> query = LCQuery.getQuery("TopicReply");
        query.whereEqualTo("topic", topicModel);
        query.whereEqualTo("hide", false);
        doingLiveQuery = LCLiveQuery.initWithQuery(query);
        doingLiveQuery.setEventHandler(new LCLiveQueryEventHandler() {
            @Override
            public void onObjectCreated(LCObject avObject) {
                LogUtils.i("cre-----av");
                if (avObject != null && avObject instanceof TopicReply) {
                    // The pushed reply is fetched again with its user and work fields before it is
                    // shown. It goes to the top only if checkExist finds no listed reply with the
                    // same objectId, so a reply already loaded by a page request is not shown
                    // twice.
                    avObject.fetchInBackground("user,work").subscribe(ObserverBuilder.buildSingleObserver(new GetCallback<LCObject>() {
                        @Override
                        public void done(LCObject avObject, LCException e) {
                            if (e == null && avObject != null) {
                                if (!checkExist(avObject)) {
                                    datas.add(0, (TopicReply) avObject);
                                    topAdapter.notifyDataSetChanged();
                                }
                            }
                        }
                    }));
                }
            }
        });
        doingLiveQuery.subscribeInBackground(new LCLiveQuerySubscribeCallback() {
            @Override
            public void done(LCException e) {
                LogUtils.i("cre------e" + e);
            }
        });
    }

    public void unSub() {
        // Does nothing if no subscription was ever created.
        if (doingLiveQuery != null)
            doingLiveQuery.unsubscribeInBackground(new LCLiveQuerySubscribeCallback() {
                @Override
                public void done(LCException e) {
                    LogUtils.i("cre-----un" + e);
                }
            });
    }

    //检测新回复是否已经存在列表中
    private boolean checkExist(LCObject p) {
        // Linear scan comparing objectId strings; returns false when the list is empty.
        boolean isExist = false;
        for (TopicReply rp : datas) {
            if (rp.getObjectId().equals(p.getObjectId())) {
                isExist = true;
                break;
            }
        }
        return isExist;
    }

}
