/*
 * Shows the signed-in user's blocked accounts, newest first, and lets a swipe remove one. Rows are
 * BlockUser objects, queried 15 at a time with their targetUser included. A pull refresh resets
 * page to 1 and replaces the list, while load more appends rows older than the last one shown. The
 * list, adapter and page counter are shared by the refresh callbacks, the query callback and the
 * swipe handler. A swipe calls the unblockUser cloud function and removes the row locally at once,
 * whatever the call returns.
 */
package com.daltetec.com.xichuangzhu;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.leancloud.LCException;
import cn.leancloud.LCObject;
import cn.leancloud.LCQuery;
import cn.leancloud.LCUser;
import cn.leancloud.callback.FindCallback;
import cn.leancloud.callback.FunctionCallback;

import com.daltetec.com.xichuangzhu.adapter.UserAdapter;
import com.daltetec.com.xichuangzhu.me.MyBaseActivity;
import com.daltetec.com.xichuangzhu.utils.ToastUtils;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.valdafen.commonlib.api.CloudApi;

import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BlackListActivity extends MyBaseActivity implements OnLoadMoreListener, OnRefreshListener {
    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private UserAdapter adapter;
    /**
     * Backs the adapter directly; every change to it here is followed by a notify call.
     */
    private List<LCObject> items = new ArrayList<>();
    /**
     * Only tells a first page, which replaces the list, from a later one, which appends. The
     * query's starting point comes from the last row's createdAt, not from this number.
     */
    private int page = 1;
    private int pageSize = 15;
    private TextView emptyView;
    private ItemTouchHelper itemTouchHelper;

    /**
     * Swipe only: there are no drag flags and long-press drag is off, so a left or right swipe is
     * the only gesture.
     */
    ItemTouchHelper.Callback swipeCallback = new ItemTouchHelper.Callback() {
        @Override
        public boolean isLongPressDragEnabled() {
            return false;
        }

        @Override
        public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            final int dragFlags = 0;
            final int swipeFlags = ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
            return makeMovementFlags(dragFlags, swipeFlags);
        }

        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
            return false;
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int i) {
            // unblockUser must run before the removal, because it reads the row at this position.
            int position = viewHolder.getAdapterPosition();
            unblockUser(position);
            items.remove(position);
            adapter.notifyItemRemoved(position);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_black_list);
        TextView tvReturn = findViewById(R.id.ctv_return);
        tvReturn.setText("返回");
        TextView tvTitle=findViewById(R.id.tv_title);
        tvTitle.setText("黑名单");
        refreshLayout = findViewById(R.id.refreshLayout);
        recyclerView = findViewById(R.id.recyclerView);
        emptyView = findViewById(R.id.empty_view);
        refreshLayout.setOnLoadMoreListener(this);
        refreshLayout.setOnRefreshListener(this);
        adapter = new UserAdapter(this, items);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);

        itemTouchHelper = new ItemTouchHelper(swipeCallback);
        itemTouchHelper.attachToRecyclerView(recyclerView);

        // autoRefresh triggers onRefresh, so the first page loads without a separate call.
        refreshLayout.autoRefresh();
    }

    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
        // The page advances before the query runs, so the query starts after the rows already shown.
        page++;
        loadBlockedUsers();
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        page = 1;
        loadBlockedUsers();
    }

    private void loadBlockedUsers() {
        LCQuery query = LCQuery.getQuery("BlockUser");
        query.setLimit(pageSize);
        // Later pages start after the oldest row still shown, so rows removed by unblocking do not
        // shift the next page.
        if (page > 1 && !items.isEmpty()) {
            query.whereLessThan("createdAt", items.get(items.size() - 1).getCreatedAt());
        }
        // Limits rows to the signed-in user. Including targetUser lets unblockUser read its object
        // id without another fetch.
        query.whereEqualTo("user", LCUser.getCurrentUser());
        query.include("targetUser");
        query.addDescendingOrder("createdAt");
        CloudApi.find(query, new FindCallback() {
            @Override
            public void done(List list, LCException e) {
                // A failed query ends the refresh or load as failed and keeps the current page. A
                // null list is handled the same way as an empty page.
                if (e != null) {
                    if (page == 1) {
                        refreshLayout.finishRefresh(false);
                    } else {
                        page--;
                        refreshLayout.finishLoadMore(false);
                    }
                    return;
                }
                // A non-empty first page clears the old rows before adding; a non-empty later page
                // appends.
                if (list != null && list.size() != 0) {
                    refreshLayout.setVisibility(View.VISIBLE);
                    emptyView.setVisibility(View.GONE);
                    if (page == 1) {
                        items.clear();
                        refreshLayout.finishRefresh();
                    } else {
                        refreshLayout.finishLoadMore();
                    }
                    items.addAll(list);
                    adapter.notifyDataSetChanged();
                } else {
                    // An empty first page swaps the list for the empty view. An empty later page
                    // tells the layout that no more data remains.
                    if (page == 1) {
                        refreshLayout.finishRefresh(false);
                        emptyView.setVisibility(View.VISIBLE);
                        refreshLayout.setVisibility(View.GONE);
                    }else {
                        refreshLayout.finishLoadMoreWithNoMoreData();
                    }
                }
            }
        });
    }

    private void unblockUser(int position) {
        LCObject object = items.get(position);
        if (object == null) {
            return;
        }
        // Rows with no targetUser are skipped without a call, but onSwiped still removes them from
        // the list.
        LCUser targetUser = object.getLCObject("targetUser");
        if (targetUser == null) {
            return;
        }
        Map<String, Object> param = new HashMap<>();
        // Both ids go to the cloud function. The outcome only decides which toast is shown.
        param.put("userId", LCUser.getCurrentUser().getObjectId());
        param.put("targetUserId", targetUser.getObjectId());
        CloudApi.callFunction("unblockUser", param, new FunctionCallback() {
            @Override
            public void done(Object result, LCException e) {
                if (e == null) {
                    ToastUtils.showMessage("移除黑名单成功");
                } else {
                    ToastUtils.showMessage("移除黑名单失败");
                }
            }
        });
    }
}
