/*
 * Builds a paged, pull-to-refresh list of the accounts a user follows (mode 0) or that follow that
 * user (any other mode), fetched through a cloud function, and hands back its root view for a host
 * to attach. The constructor inflates the layout and starts an automatic refresh. The refresh
 * layout then calls onRefresh or onLoadMore, which set page and call loadPage. The loadPage
 * callback reads that same page field to decide whether to replace or append to the shared users
 * list, and whether to show the empty view. Tapping a row opens that user's home page.
 */
package com.daltetec.com.xichuangzhu.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cn.leancloud.LCException;
import cn.leancloud.LCUser;
import cn.leancloud.callback.FunctionCallback;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.adapter.FollowerAdapter;
import com.daltetec.com.xichuangzhu.utils.IntentRouter;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.valdafen.commonlib.api.CloudApi;

import com.scwang.smart.refresh.layout.api.RefreshLayout;

import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FollowListView implements OnLoadMoreListener, OnRefreshListener {
    private View rootView;
    private ListView listView;
    private TextView emptyView;
    private SmartRefreshLayout refreshLayout;
    private FollowerAdapter adapter;
    private Context context;
    /**
     * Shared with the adapter by reference: loadPage changes this list in place and then calls
     * notifyDataSetChanged, so it must not be reassigned.
     */
    private List<LCUser> users = new ArrayList<>();
    private int mode;//0关注,1粉丝
    /**
     * One-based page number sent to the cloud function; 1 means a refresh that replaces the list,
     * and higher values append to it.
     */
    private int page = 1;
    private int pageSize = 15;
    private LCUser user;
    private boolean isOwnProfile = true;

    public FollowListView(Context context, int mode, LCUser user) {
        this.context = context;
        this.mode = mode;
        this.user = user;
        initViews();
    }

    private void loadPage() {
        // With no user, no request is sent and no callback runs.
        if (user == null) return;
        Map<String, String> params = new HashMap<>();
        params.put("page", "" + page);
        params.put("userId", user.getObjectId());
        // Mode 0 calls getFollowees; every other mode value calls getFollowers.
        CloudApi.callFunctionForList(mode == 0 ? "getFollowees" : "getFollowers", params, new FunctionCallback<List<LCUser>>() {
            @Override
            public void done(List<LCUser> objects, LCException e) {
                if (e != null) {
                    // A failed refresh only reports failure. A failed load-more steps page back,
                    // so the next scroll asks for the same page again; for example, page 3 fails,
                    // page becomes 2, and the next load-more requests 3 again.
                    if (page == 1) {
                        refreshLayout.finishRefresh(false);
                    } else {
                        page--;
                        refreshLayout.finishLoadMore(false);
                    }
                    return;
                }
                // An empty first page hides the list and shows the empty text. An empty later page
                // tells the layout there is no more data, which stops further load-more calls.
                if (objects == null || objects.size() == 0) {
                    if (page == 1) {
                        refreshLayout.finishRefresh();
                        emptyView.setVisibility(View.VISIBLE);
                        refreshLayout.setVisibility(View.GONE);
                    } else {
                        refreshLayout.finishLoadMoreWithNoMoreData();
                    }
                    return;
                }
                // Non-empty data restores the list, in case an earlier empty first page had hidden
                // it.
                refreshLayout.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);
                if (page == 1) {
                    // The list is cleared only for page 1, so a refresh replaces the rows rather
                    // than duplicating them.
                    users.clear();
                    refreshLayout.finishRefresh();
                } else {
                    refreshLayout.finishLoadMore();
                }
                users.addAll(objects);
                adapter.notifyDataSetChanged();

            }
        });

    }

    private void initViews() {
        // Inflated with no parent; the host attaches it through getView.
        rootView = LayoutInflater.from(context).inflate(R.layout.list_empty_layout, null);
        emptyView = rootView.findViewById(R.id.empty);
        // Tapping the empty text shows the list again and starts a refresh, which resets page to 1
        // through onRefresh.
        emptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshLayout.setVisibility(View.VISIBLE);
                refreshLayout.autoRefresh();
            }
        });
        // Compares object identity with the current user to choose first-person or third-person
        // empty texts. It also sets isOwnProfile, which the adapter receives below.
        if (user == LCUser.getCurrentUser()) {
            if (mode == 0) {
                emptyView.setText("你还未关注任何人哦");
            } else {
                emptyView.setText("还没有人关注你哦");
            }
            isOwnProfile = true;
        } else {
            if (mode == 0) {
                emptyView.setText("TA还未关注任何人哦");
            } else {
                emptyView.setText("还没有人关注TA哦");
            }
            isOwnProfile = false;
        }
        refreshLayout = rootView.findViewById(R.id.refresh_layout);
        refreshLayout.setOnLoadMoreListener(this);
        refreshLayout.setOnRefreshListener(this);
        listView = rootView.findViewById(R.id.listview);
        // Must come after isOwnProfile is set, because the adapter gets that flag and the live
        // users list here.
        adapter = new FollowerAdapter(context, users, isOwnProfile);
        listView.setAdapter(adapter);
        // Placed after the listeners are registered, so the refresh it starts reaches onRefresh
        // and loads page 1.
        refreshLayout.autoRefresh();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView1, View v, int position, long id) {
                // Ignores clicks while the list holds no users.
                if (users != null && users.size() > 0) {
                    IntentRouter.openUserHomePage(context, users.get(position));
                }
            }
        });

    }

    public View getView() {
        return rootView;
    }

    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
        // The page is advanced before the request. An empty page is not rolled back.
        page++;
        loadPage();
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        page = 1;
        loadPage();
    }

}
