/*
 * Shows groups of topics, or groups of quizzes when kind is 100, loaded page by page from a cloud
 * function that returns each group as a map. initView builds only the adapter for the current
 * kind. onRefresh and onLoadMore branch on kind the same way, so each loader touches only the
 * adapter that exists. Each loader turns every returned map into one list of its values, appends
 * those lists to its group list, and ends the refresh layout's current action. Errors go through
 * endFailedPage.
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
import cn.leancloud.callback.FunctionCallback;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.adapter.TopicGroupAdapter;
import com.daltetec.com.xichuangzhu.adapter.QuizDateListAdapter;
import com.daltetec.com.xichuangzhu.model.TopicModel;
import com.daltetec.com.xichuangzhu.question.Quiz;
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

public class GameSquareFragment extends Fragment implements OnLoadMoreListener, OnRefreshListener {

    private View rootView;
    private RecyclerView recyclerView;
    private TopicGroupAdapter topicAdapter;
    private QuizDateListAdapter quizAdapter;
    private TextView emptyView;
    /**
     * One inner list per group. The matching adapter is built on this outer list and reads it in
     * place.
     */
    private List<List<TopicModel>> topicGroups = new ArrayList<>();
    private List<List<Quiz>> quizGroups = new ArrayList<>();
    private SmartRefreshLayout refreshLayout;
    /**
     * The page last requested, starting at 1. onRefresh sets it to 1, onLoadMore raises it, and
     * endFailedPage lowers it after a failed later page.
     */
    private int page = 1;
    private int kind;    //100.Quiz

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            kind = getArguments().getInt("kind");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Reuses the list layout that holds the empty view, the list and the refresh layout.
        rootView = inflater.inflate(R.layout.fragment_game_list, container, false);
        initView();
        return rootView;
    }

    private void initView() {
        emptyView = rootView.findViewById(R.id.empty_view);
        recyclerView = rootView.findViewById(R.id.recycler_view);
        refreshLayout = rootView.findViewById(R.id.refresh_layout);
        refreshLayout.setOnLoadMoreListener(this);
        refreshLayout.setOnRefreshListener(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.addItemDecoration(new DividerDecoration(getActivity(), 0, 1));

        // kind is fixed in onCreate, so only one of the two adapters is ever created for this
        // instance.
        if (kind == 100) {
            quizAdapter = new QuizDateListAdapter(getActivity(), quizGroups, kind);
            recyclerView.setAdapter(quizAdapter);
        } else {
            topicAdapter = new TopicGroupAdapter(getActivity(), topicGroups, kind);
            recyclerView.setAdapter(topicAdapter);
        }

        refreshLayout.autoRefresh();
    }

    private void loadTopicGroups() {
        Map<String, Object> map = new HashMap<>();
        map.put("page", page);
        // Each request asks for 15 groups of the current page, filtered by kind.
        map.put("perPage", 15);
        map.put("kind", kind);
        CloudApi.callFunction("getUserCreatedTopicsByKind", map, new FunctionCallback<List<HashMap<String, TopicModel>>>() {
            @Override
            public void done(List<HashMap<String, TopicModel>> object, LCException e) {
                if (e == null && object != null && object.size() > 0) {
                    emptyView.setVisibility(View.GONE);
                    // A first page replaces the shown groups, and a later page is appended after
                    // them.
                    if (page == 1) {
                        refreshLayout.finishRefresh();
                        topicGroups.clear();
                    } else {
                        refreshLayout.finishLoadMore();
                    }

                    // Each map becomes one group. The order inside a group is the HashMap's
                    // iteration order, which need not match the order the server sent.
                    for (HashMap<String, TopicModel> map : object) {
                        List<TopicModel> items = new ArrayList<>();
                        for (Map.Entry<String, TopicModel> item : map.entrySet()) {
                            items.add(item.getValue());
                        }
                        topicGroups.add(items);
                    }
                    topicAdapter.notifyDataSetChanged();
                } else if (e != null) {
                    endFailedPage();
                } else {
                    if (page == 1) {
                        // An empty first page shows the empty view but does not clear topicGroups.
                        // An empty later page stops further load-more.
                        emptyView.setVisibility(View.VISIBLE);
                        refreshLayout.finishRefresh();
                    } else {
                        refreshLayout.finishLoadMoreWithNoMoreData();
                    }
                }
            }
        });
    }

    /** A failed page ends its refresh or load as failed; a later page is asked for again on the next pull. */
    private void endFailedPage() {
        if (page == 1) {
            refreshLayout.finishRefresh(false);
        } else {
            page--;
            refreshLayout.finishLoadMore(false);
        }
    }

    private void loadQuizGroups() {
        Map<String, Object> map = new HashMap<>();
        map.put("page", page);
        map.put("perPage", 15);
        // The quiz request sends a fixed kind of 1, not the fragment's kind of 100.
        map.put("kind", 1);
        CloudApi.callFunction("getUserCreatedQuizsByKind", map, new FunctionCallback<List<HashMap<String, Quiz>>>() {
            @Override
            public void done(List<HashMap<String, Quiz>> object, LCException e) {
                // Unlike the topic path, this path never changes the empty view.
                if (e == null && object != null && object.size() > 0) {
                    if (page == 1) {
                        refreshLayout.finishRefresh();
                        quizGroups.clear();
                    } else {
                        refreshLayout.finishLoadMore();
                    }

                    for (HashMap<String, Quiz> map : object) {
                        List<Quiz> items = new ArrayList<>();
                        for (Map.Entry<String, Quiz> item : map.entrySet()) {
                            items.add(item.getValue());
                        }
                        quizGroups.add(items);
                    }
                    quizAdapter.notifyDataSetChanged();
                } else if (e != null) {
                    endFailedPage();
                } else {
                    // An empty first page only ends the refresh. quizGroups is not cleared, so
                    // earlier groups stay shown.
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
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        page = 1;
        if (kind == 100) {
            loadQuizGroups();
        } else {
            loadTopicGroups();
        }
    }

    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
        // page is raised before the call. If that request fails, endFailedPage lowers it again.
        page++;
        if (kind == 100) {
            loadQuizGroups();
        } else {
            loadTopicGroups();
        }
    }

}
