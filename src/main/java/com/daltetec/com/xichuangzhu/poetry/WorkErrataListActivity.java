/*
 * Shows the errata records for one work, read page by page from the "WorkErrata" cloud class and
 * filtered by the "workId" extra, which defaults to -1. Pull to refresh sets pageIndex to 1 and
 * load more adds one, and both call loadErrata. Its callback checks the pageIndex field to either
 * replace or append rows in errata, the same list the adapter wraps. The header add button sends
 * signed-out users to LoginActivity, otherwise it opens AddWorkErrataActivity for a result, and a
 * successful add refreshes from the first page.
 */
package com.daltetec.com.xichuangzhu.poetry;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cn.leancloud.LCException;
import cn.leancloud.LCObject;
import cn.leancloud.LCQuery;
import cn.leancloud.LCUser;
import cn.leancloud.callback.FindCallback;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.XCZBaseFragmentActivity;
import com.daltetec.com.xichuangzhu.login.LoginActivity;
import com.daltetec.com.xichuangzhu.utils.Constant;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.valdafen.commonlib.api.CloudApi;

import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

public class WorkErrataListActivity extends XCZBaseFragmentActivity implements OnLoadMoreListener, OnRefreshListener {
    private ListView listView;
    private ErrataAdapter errataAdapter;
    private List<LCObject> errata = new ArrayList<>();
    /**
     * One-based page number. The load callback reads this field rather than its argument, so it
     * must still hold the page being loaded when the result arrives.
     */
    private int pageIndex = 1;
    private int pageSize = 30;
    private SmartRefreshLayout refreshLayout;
    private TextView emptyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_errata);
        // The shared layout's bottom bar is not used on this screen.
        findViewById(R.id.bottom_layout).setVisibility(View.GONE);
        setupHeader();
        initViews();
    }

    private void initViews() {
        listView = findViewById(R.id.list_view);
        errataAdapter = new ErrataAdapter(errata);
        listView.setAdapter(errataAdapter);
        emptyView = findViewById(R.id.empty_view);
        refreshLayout = findViewById(R.id.refresh_layout);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setOnLoadMoreListener(this);
        // Starts the first load by firing onRefresh, which loads page 1.
        refreshLayout.autoRefresh();
    }

    private void setupHeader() {
        ((TextView) findViewById(R.id.header_title)).setText("勘误记录");
        TextView addBtn  = findViewById(R.id.header_action_btn);
        addBtn.setVisibility(View.VISIBLE);
        addBtn.setText("添加");
        addBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (LCUser.getCurrentUser() == null) {
                    startActivity(new Intent(WorkErrataListActivity.this, LoginActivity.class));
                    return;
                }
                Intent intent = new Intent(WorkErrataListActivity.this, AddWorkErrataActivity.class);
                // Forwards this screen's workId, or -1 if none was given, so the new record refers
                // to the same work.
                intent.putExtra("workId", getIntent().getIntExtra("workId", -1));
                startActivityForResult(intent, Constant.REQ_CODE_ADD_ERRATA);
            }
        });
    }

    private void loadErrata(int pageIndex, int pageSize) {
        LCQuery<LCObject> query = LCQuery.getQuery("WorkErrata");
        query.setCachePolicy(LCQuery.CachePolicy.NETWORK_ELSE_CACHE);

        query.limit(pageSize);
        // Pages are one-based: page 3 with size 30 skips 60 rows and returns rows 61 to 90.
        query.skip((pageIndex-1)*pageSize);

        query.whereEqualTo("workId", getIntent().getIntExtra("workId", -1));
        // Sorted by processing descending, then newest first by createdAt.
        query.orderByDescending("processing");
        query.addDescendingOrder("createdAt");
        CloudApi.findObjects(query, new FindCallback<LCObject>() {
            @Override
            public void done(List<LCObject> list, LCException ex) {
                if (ex != null) {
                    // A failed load keeps the current rows so the user can pull again.
                    if (WorkErrataListActivity.this.pageIndex == 1) {
                        refreshLayout.finishRefresh(false);
                    } else {
                        // Undoes the increment from onLoadMore so the next load more asks for the
                        // same page again.
                        WorkErrataListActivity.this.pageIndex--;
                        refreshLayout.finishLoadMore(false);
                    }
                    return;
                }
                // An empty first page hides the list and shows the empty view; an empty later page
                // ends paging with no more data.
                if (list == null || list.isEmpty()) {
                    if (WorkErrataListActivity.this.pageIndex == 1){
                        refreshLayout.finishRefresh();
                        emptyView.setVisibility(View.VISIBLE);
                        refreshLayout.setVisibility(View.GONE);
                    } else{
                        refreshLayout.finishLoadMoreWithNoMoreData();
                    }
                } else {
                    // Shows the list again in case an earlier empty first page hid it.
                    refreshLayout.setVisibility(View.VISIBLE);
                    emptyView.setVisibility(View.GONE);
                    if(WorkErrataListActivity.this.pageIndex == 1){
                        refreshLayout.finishRefresh();
                        // Old rows are cleared only once a first page has arrived, so they stay on
                        // screen while a refresh is pending.
                        errata.clear();
                    } else{
                        refreshLayout.finishLoadMore();
                    }
                    errata.addAll(list);
                    errataAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == Constant.REQ_CODE_ADD_ERRATA && resultCode == RESULT_OK) {
            // Reloads from page 1 so the list includes records added since the last load.
            refreshLayout.autoRefresh();
        }
    }

    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
        // Advanced before the call; the load callback steps it back if the request fails.
        ++pageIndex;
        loadErrata(pageIndex, pageSize);
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        pageIndex = 1;
        loadErrata(pageIndex, pageSize);
    }

    class ErrataAdapter extends BaseAdapter {
        /**
         * The very list the activity fills, so it shows changes after notifyDataSetChanged; each
         * item is cast to LCObject in getView.
         */
        private List items;

        public ErrataAdapter(List items) {
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ErrataViewHolder holder;
            if (convertView == null){
                convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.item_errata, parent, false);
                holder = new ErrataViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ErrataViewHolder) convertView.getTag();
            }
            LCObject errata = (LCObject)items.get(position);
            holder.contentView.setText(errata.getString("content"));
            // Three states: a processing record shows as pending; otherwise passed shows as
            // accepted, and anything else as rejected, each with its own text colour and
            // background.
            if (errata.getBoolean("processing")) {
                holder.statusView.setText("待处理");
                holder.statusView.setTextColor(Color.parseColor("#808080"));
                holder.statusView.setBackgroundResource(R.drawable.shape_errata_status_processing);
            } else {
                if (errata.getBoolean("passed")) {
                    holder.statusView.setText("已收录");
                    holder.statusView.setTextColor(Color.parseColor("#4cae4c"));
                    holder.statusView.setBackgroundResource(R.drawable.shape_errata_status_passed);
                } else {
                    holder.statusView.setText(getString(R.string.rejected));
                    holder.statusView.setTextColor(Color.parseColor("#BBBBBB"));
                    holder.statusView.setBackgroundResource(R.drawable.shape_errata_status_rejected);
                }
            }
            return convertView;
        }

        class ErrataViewHolder {
            TextView contentView;
            TextView statusView;
            public ErrataViewHolder(View convertView){
                contentView = convertView.findViewById(R.id.content);
                statusView = convertView.findViewById(R.id.status);
            }
        }
    }
}
