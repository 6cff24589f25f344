/*
 * Shows a paged post feed in a RecyclerView whose pull-to-refresh layout is owned by the caller
 * and linked by attachrec. initData sets the cloud function, its argument map and the start page.
 * onRefresh and onLoad, which the owner calls, reset or advance the page and go through getPosts,
 * whose callback replaces the list on page 1 and appends on later pages. Tapping a post's work
 * opens one of two detail screens, chosen by a stored setting.
 */
package com.daltetec.com.xichuangzhu.utils;

import com.valdafen.commonlib.api.CloudApi;

import android.content.Context;
import android.content.Intent;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import cn.leancloud.LCCloud;
import cn.leancloud.LCException;
import cn.leancloud.callback.FunctionCallback;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.SharedParametersService;
import com.daltetec.com.xichuangzhu.adapter.PostRecycleAdapter;
import com.daltetec.com.xichuangzhu.adapter.PostRecycleItemView;
import com.daltetec.com.xichuangzhu.poetry.PoetryDetSecActivity;
import com.daltetec.com.xichuangzhu.poetry.PoetryDetailAct;
import com.daltetec.com.xichuangzhu.poetry.model.LikePost;
import com.daltetec.com.xichuangzhu.poetry.model.Works;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 功能描述：post列表
 */

public class MyPostRecycleView implements PostRecycleItemView.OnPostClickListener {
    private Context context;
    private View view;

    private int pageIndex = 1;
    private final int pageCount = 15;
    private RecyclerView postListView;
    private List<Object> postList = new ArrayList<>();
    /**
     * Supplied by the constructor rather than inflated here, and no listeners are set on it, so
     * the owner has to route its refresh and load-more events to onRefresh and onLoad.
     */
    private SwipeRefreshLayout swipeRefreshLayout;
    private LoadingDialog dialog;
    private TextView empty;
    private PostRecycleAdapter postAdapter;
    private Map<String, Object> map;
    private String cloudMth;

    public MyPostRecycleView(Context context, boolean showWorks, boolean showChannel, boolean showJing, SwipeRefreshLayout refreshLayout) {
        this.context = context;
        view = LayoutInflater.from(context).inflate(R.layout.post_recycle_view, null);
        empty = view.findViewById(R.id.empty);
        empty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reloads page 1, which relies on initData having stored the map getPosts writes
                // into.
                onRefresh();
            }
        });
        postListView = view.findViewById(R.id.post_recycle_view);
        swipeRefreshLayout = refreshLayout;
        dialog = new LoadingDialog(context);
        postAdapter = new PostRecycleAdapter(context, postList, true, showWorks, showChannel, showJing);

        postListView.setLayoutManager(new LinearLayoutManager(context));
        postListView.addItemDecoration(new DividerDecoration(context, 0, 1));
        postListView.setPreserveFocusAfterLayout(false);
        postListView.setAdapter(postAdapter);
        postAdapter.setOnPostClickListener(this);
    }

    /**
     * 返回列表的view
     *
     * @return view
     */
    public View getView() {
        return view;
    }

    public void attachrec() {
        if (swipeRefreshLayout != null && postListView != null) {
            // Links the caller's refresh layout to this list; if either one is missing, nothing
            // happens.
            swipeRefreshLayout.attachRecycleView(postListView);
        }
    }

    public RecyclerView getPostListView() {
        return postListView;
    }

    public void initData(int index, String cloudMth, Map<String, Object> map) {
        pageIndex = index;
        this.cloudMth = cloudMth;
        this.map = map;
        // The spinner starts here for the first load; later pages get the loading dialog in
        // getPosts instead.
        swipeRefreshLayout.setRefreshing(true);
        getPosts();
    }

    private void getPosts() {
        if (pageIndex != 1)
            dialog.show();
        // Writes page and perPage (15) into the map given to initData, so initData has to run
        // before onLoad or onRefresh.
        map.put("page", pageIndex);
        map.put("perPage", pageCount);
        CloudApi.rpcFunction(cloudMth, map, new FunctionCallback<List<LikePost>>() {
            @Override
            public void done(List<LikePost> posts, LCException e) {
                if (dialog != null)
                    dialog.dismiss();
                if (e != null) {
                    if (pageIndex == 1) {
                        swipeRefreshLayout.setRefreshing(false);
                    } else {
                        // A failed later page steps the counter back: page 3 fails, the counter
                        // returns to 2, and the next onLoad requests 3 again.
                        pageIndex--;
                        swipeRefreshLayout.setLoading(false, false);
                    }
                    return;
                }
                if (posts == null || posts.isEmpty()) {
                    // An empty first page only stops the spinner; the current items stay, and the
                    // empty label is not shown on this path.
                    if (pageIndex == 1) {
                        swipeRefreshLayout.setRefreshing(false);
                    } else
                        swipeRefreshLayout.setLoading(false, true);
                } else {
                    swipeRefreshLayout.setVisibility(View.VISIBLE);
                    empty.setVisibility(View.GONE);
                    if (pageIndex == 1) {
                        swipeRefreshLayout.setRefreshing(false);
                        postList.clear();
                    } else
                        swipeRefreshLayout.setLoading(false, false);
                    postList.addAll(posts);
                    postAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public void onClick(Works work) {
        if (work != null) {
            Intent intent;
            /**
             * 根据配置选择 详情是 1.0 还是 2.0
             *
             * 1.0 PoetryDetailAct
             * 2.0 PoetryDetSecActivity
             */
            int v = SharedParametersService.getIntValue(context, "TRANS_LAYOUT");
            // Any stored value other than 2 opens PoetryDetailAct.
            if (v == 2) {
                intent = new Intent(context, PoetryDetSecActivity.class);
            } else
                intent = new Intent(context, PoetryDetailAct.class);
            // The work travels under the key "Works", its simple class name, so a detail screen
            // has to read it with that key.
            intent.putExtra(Works.class.getSimpleName(), work);
            context.startActivity(intent);
        }
    }

    public void onLoad() {
        pageIndex++;
        getPosts();
    }

    public void onRefresh() {
        pageIndex = 1;
        getPosts();
    }

}
