/*
 * Shows one paged list of topics or quizzes, chosen by the kind and type arguments, and fills it
 * from cloud functions. A pull-down resets page to 1 and a pull-up raises it. Both then call
 * loadQuizzes when kind is 100 and loadTopics otherwise. The chosen loader maps type to a function
 * name, writes the results into items, which the adapter reads, and ends the refresh layout's
 * current action. On an empty first page it shows a tip with a tappable tail that posts an
 * EventBus event. The fragment stays subscribed from onCreate to onDestroy, so an event of type
 * 602 reloads the type 3 list.
 */
package com.daltetec.com.xichuangzhu.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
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
import com.daltetec.com.xichuangzhu.adapter.TopicListAdapter;
import com.daltetec.com.xichuangzhu.model.EventModel;
import com.daltetec.com.xichuangzhu.model.TopicModel;
import com.daltetec.com.xichuangzhu.question.Quiz;
import com.daltetec.com.xichuangzhu.utils.LogUtils;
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

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class GameListFragment extends Fragment implements OnLoadMoreListener, OnRefreshListener {

    private View rootView;
    private RecyclerView recyclerView;
    private TopicListAdapter adapter;
    private TextView emptyView;
    private int kind;    //2.接龙，3.飞花，100: Quiz
    private int type;   // 0.所有的, 1.热度，2.我参与的，3.我的
    /**
     * Holds the rows of every page loaded since the last refresh. The adapter is built on this
     * same list, so the loaders clear and refill it in place instead of replacing it. addAll of
     * TopicModel or Quiz lists compiles only because those are LCObject subtypes.
     */
    private List<LCObject> items = new ArrayList<>();
    private SmartRefreshLayout refreshLayout;
    /**
     * The page last requested, starting at 1. onRefresh sets it to 1 and onLoadMore raises it
     * before loading. A failed later page lowers it back.
     */
    private int page = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // EventBus throws if one subscriber registers twice, so registration is checked first.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        // Without arguments, kind and type both stay 0, so the list loads through the all-topics
        // function with kind 0.
        if (getArguments() != null) {
            kind = getArguments().getInt("kind");
            type = getArguments().getInt("type");
            LogUtils.e("kind==type=" + kind + "=" + type);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_game_list, container, false);
        initView();
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    private void initView() {
        emptyView = rootView.findViewById(R.id.empty_view);
        recyclerView = rootView.findViewById(R.id.recycler_view);
        refreshLayout = rootView.findViewById(R.id.refresh_layout);
        refreshLayout.setOnLoadMoreListener(this);
        refreshLayout.setOnRefreshListener(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.addItemDecoration(new DividerDecoration(getActivity(), 0, 1));

        // The adapter receives the items list itself, so later changes to items need only
        // notifyDataSetChanged.
        adapter = new TopicListAdapter(getActivity(), items);
        recyclerView.setAdapter(adapter);
        // autoRefresh fires onRefresh, so page 1 loads as soon as the view is built.
        refreshLayout.autoRefresh();
        // Only the list of the user's own creations, type 3, shows the edit button on its rows.
        if (type == 3) {
            adapter.setShowEditButton(true);
        }
    }

    private void loadTopics() {
        Map<String, Object> map = new HashMap<>();
        map.put("page", page);
        // Each request asks for 15 rows of the current page, filtered by kind.
        map.put("perPage", 15);
        map.put("kind", kind);
        String function = "";
        // type picks the cloud function: 0 all, 1 hot, 2 participated, 3 created.
        if (type == 0) {
            function = "getTopicsByKind";
        } else if (type == 1) {
            function = "getHotTopicsByKind";
        } else if (type == 2) {
            function = "getMyParticipatedTopicsByKind";
        } else if (type == 3) {
            function = "getMyCreatedTopicsByKind";
        }
        CloudApi.callFunction(function, map, new FunctionCallback<List<TopicModel>>() {
            @Override
            public void done(List<TopicModel> objects, LCException e) {
                // A null or empty list, and an error on page 1, count as no data. On page 1 this
                // shows the empty tip. On later pages the rows already shown are kept; after an
                // error there, the next pull asks for the same page again.
                if (e == null && objects != null && objects.size() > 0) {
                    emptyView.setVisibility(View.GONE);
                    // A first page replaces the shown rows, and a later page is appended after
                    // them.
                    if (page == 1) {
                        refreshLayout.finishRefresh();
                        items.clear();
                    } else {
                        refreshLayout.finishLoadMore();
                    }
                    items.addAll(objects);
                    adapter.notifyDataSetChanged();
                } else if (e != null && page > 1) {
                    page--;
                    refreshLayout.finishLoadMore(false);
                } else {
                    if (page == 1) {
                        // Types 0 and 1 use the default tip. Type 2 picks its tip by kind, keeping
                        // the default for kinds other than 3. Type 3 always uses its own tip.
                        String emptyTip = "暂无参与，前往接龙";
                        if (type == 2) {
                            if (kind == 2) {
                                emptyTip = "暂无参与，前往接龙";
                            } else if (kind == 3) {
                                emptyTip = "暂无参与，前往飞花";
                            }
                        } else if (type == 3) {
                            emptyTip = "暂无内容，立即创建";
                        }
                        SpannableStringBuilder str = new SpannableStringBuilder(emptyTip);
                        // Offsets 7 to 9 cover the last two characters of each nine-character tip,
                        // so only those are colored black and tappable.
                        str.setSpan(new ForegroundColorSpan(Color.BLACK), 7, 9, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                        str.setSpan(new ClickableSpan() {
                            @Override
                            public void onClick(@NonNull View widget) {
                                // Only types 2 and 3 post an event, EventModel type 600 or 601.
                                // For types 0 and 1 the tappable text does nothing.
                                if (type == 2) {
                                    EventBus.getDefault().post(new EventModel(600, null));
                                } else if (type == 3) {
                                    EventBus.getDefault().post(new EventModel(601, null));
                                }
                            }
                        }, 7, 9, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                        // Without LinkMovementMethod, a ClickableSpan in a TextView does not
                        // respond to taps.
                        emptyView.setMovementMethod(LinkMovementMethod.getInstance());
                        emptyView.setText(str);
                        emptyView.setVisibility(View.VISIBLE);
                        refreshLayout.finishRefresh();
                    } else {
                        // Reached only for a null or empty later page, since a later-page error is
                        // handled above. It stops further load-more until the next refresh.
                        refreshLayout.finishLoadMoreWithNoMoreData();
                    }
                }
            }
        });
    }

    private void loadQuizzes() {
        Map<String, Object> map = new HashMap<>();
        map.put("page", page);
        map.put("perPage", 15);
        // Quiz requests send no kind. type alone picks the function, in the same order as in
        // loadTopics.
        String function = "";
        if (type == 0) {
            function = "getQuizs";
        } else if (type == 1) {
            function = "getHotQuizs";
        } else if (type == 2) {
            function = "getMyParticipatedQuizs";
        } else if (type == 3) {
            function = "getMyCreatedQuizsByKind";
        }
        CloudApi.callFunction(function, map, new FunctionCallback<List<Quiz>>() {
            @Override
            public void done(List<Quiz> objects, LCException e) {
                // Same cases as loadTopics. On page 1, an error or an empty result shows the tip,
                // and a later-page error lowers page again.
                if (e == null && objects != null && objects.size() > 0) {
                    emptyView.setVisibility(View.GONE);
                    if (page == 1) {
                        refreshLayout.finishRefresh();
                        items.clear();
                    } else {
                        refreshLayout.finishLoadMore();
                    }
                    items.addAll(objects);
                    adapter.notifyDataSetChanged();
                } else if (e != null && page > 1) {
                    page--;
                    refreshLayout.finishLoadMore(false);
                } else {
                    if (page == 1) {
                        // Every type except 3 gets the same tip here.
                        String emptyTip = "暂无参与，前往答题";
                        if (type == 2) {
                            emptyTip = "暂无参与，前往答题";
                        } else if (type == 3) {
                            emptyTip = "暂无内容，立即创建";
                        }
                        SpannableStringBuilder str = new SpannableStringBuilder(emptyTip);
                        str.setSpan(new ForegroundColorSpan(Color.BLACK), 7, 9, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                        str.setSpan(new ClickableSpan() {
                            @Override
                            public void onClick(@NonNull View widget) {
                                if (type == 2) {
                                    EventBus.getDefault().post(new EventModel(600, null));
                                } else if (type == 3) {
                                    EventBus.getDefault().post(new EventModel(601, null));
                                }
                            }
                        }, 7, 9, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                        emptyView.setMovementMethod(LinkMovementMethod.getInstance());
                        emptyView.setText(str);
                        emptyView.setVisibility(View.VISIBLE);
                        refreshLayout.finishRefresh();
                    } else {
                        refreshLayout.finishLoadMoreWithNoMoreData();
                    }
                }
            }
        });
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        page = 1;
        if (kind == 100) {
            loadQuizzes();
        } else {
            loadTopics();
        }
    }

    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
        // page is raised before the call, so the loader fetches the next page. If that request
        // fails, the callback lowers page again.
        page++;
        if (kind == 100) {
            loadQuizzes();
        } else {
            loadTopics();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessage(EventModel msg) {
        // Only the type 3 list reloads, and only on events of type 602. Any other event, or null,
        // is ignored.
        if (msg != null && msg.type == 602 && type == 3) {
            refreshLayout.autoRefresh();
        }
    }
}
