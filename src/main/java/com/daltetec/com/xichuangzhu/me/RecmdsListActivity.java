/*
 * Shows a paged list of recommended works fetched from the "getAllRecommendWorks" cloud function,
 * with pull-to-refresh and load-more from SmartRefreshLayout. The activity is the listener for
 * both gestures, and the page field is their shared state. Refresh resets it to 1, load-more
 * increments it before the request, and the callback reads the field to decide whether to replace
 * or append rows. The adapter holds the same recmds list, so clearing or appending to it and then
 * notifying redraws the rows. The title-bar button opens AddRecmdActivity, and a successful return
 * triggers a refresh.
 */
package com.daltetec.com.xichuangzhu.me;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cn.leancloud.LCException;
import cn.leancloud.LCObject;
import cn.leancloud.LCUser;
import cn.leancloud.callback.FunctionCallback;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.XCZBaseFragmentActivity;
import com.daltetec.com.xichuangzhu.utils.CommonUtils2;
import com.daltetec.com.xichuangzhu.utils.ImageLoadUtils;
import com.daltetec.com.xichuangzhu.utils.IntentRouter;
import com.daltetec.com.xichuangzhu.widget.XCRoundRectImageView;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.valdafen.commonlib.api.CloudApi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RecmdsListActivity extends XCZBaseFragmentActivity implements OnLoadMoreListener, OnRefreshListener {

    private ListView listView;
    private TextView emptyView;
    /**
     * Shared by reference with the adapter, so it must be mutated in place, never reassigned.
     */
    private List<LCObject> recmds = new ArrayList<>();
    private RecmdsAdapter adapter;
    private SmartRefreshLayout refreshLayout;

    /**
     * One-based page number of the last page requested.
     */
    private int page = 1;
    /**
     * Fixed page size sent with every request.
     */
    private int perPage = 15;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recmds_list);
        // The shared layout has a create button that this screen hides.
        findViewById(R.id.createCollection).setVisibility(View.GONE);
        setupHeader();
        initViews();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 541 is the request code used for AddRecmdActivity; only a RESULT_OK return reloads from
        // page 1.
        if (requestCode == 541 && resultCode == RESULT_OK) {
            refreshLayout.autoRefresh();
        }
    }

    private void initViews() {
        listView = findViewById(R.id.recomlist);
        adapter = new RecmdsAdapter(recmds);
        listView.setAdapter(adapter);
        emptyView = findViewById(R.id.empty_img);

        refreshLayout = findViewById(R.id.refreshLayout);
        refreshLayout.setOnLoadMoreListener(this);
        refreshLayout.setOnRefreshListener(this);
        // Starts the first load: autoRefresh runs onRefresh, which requests page 1.
        refreshLayout.autoRefresh();
    }

    private void setupHeader() {
        TextView titleBack = findViewById(R.id.titleBack);
        titleBack.setText("我");
        TextView title = findViewById(R.id.titleView);
        title.setText(getString(R.string.recomms));
        TextView rightTv = findViewById(R.id.titleRight);
        rightTv.setTextSize(16);
        rightTv.setVisibility(View.VISIBLE);
        rightTv.setText(getString(R.string.collec_recoms));
        rightTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // AddRecmdActivity opens only when the login check passes.
                if (CommonUtils2.checkLoginOrRedirect(RecmdsListActivity.this)) {
                    startActivityForResult(new Intent(RecmdsListActivity.this, AddRecmdActivity.class), 541);
                }
            }
        });
    }

    private void loadRecmds(int page, int perPage) {
        Map<String, Object> param = new HashMap<>();
        param.put("page", page);
        param.put("perPage", perPage);
        CloudApi.callFunctionList("getAllRecommendWorks", param, new FunctionCallback<List<LCObject>>() {

            @Override
            public void done(List<LCObject> returnList, LCException e) {
                // An error ends the refresh or load-more as failed, and a failed later page is
                // requested again on the next load-more.
                if (e != null) {
                    // Uses the field, not the parameter, to tell a refresh from a load-more when
                    // the response arrives.
                    if (RecmdsListActivity.this.page == 1) {
                        refreshLayout.finishRefresh(false);
                    } else {
                        // Undoes the increment from onLoadMore. For example, if page 3 fails, page
                        // returns to 2, and the next load-more requests 3 again.
                        RecmdsListActivity.this.page--;
                        refreshLayout.finishLoadMore(false);
                    }
                    return;
                }
                // For an empty list, on page 1 the list is hidden and the empty view shown; on
                // later pages loading is ended.
                if (returnList == null || returnList.isEmpty()) {
                    if (RecmdsListActivity.this.page == 1) {
                        refreshLayout.finishRefresh();
                        emptyView.setVisibility(View.VISIBLE);
                        refreshLayout.setVisibility(View.GONE);
                    } else {
                        refreshLayout.finishLoadMoreWithNoMoreData();
                    }
                    return;
                }
                // A non-empty page restores the list if an earlier empty refresh had hidden it.
                refreshLayout.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);
                if (RecmdsListActivity.this.page == 1) {
                    refreshLayout.finishRefresh();
                    // Old rows are cleared only after a successful page-1 response, so a failed
                    // refresh keeps the current list on screen.
                    recmds.clear();
                } else {
                    refreshLayout.finishLoadMore();
                }
                recmds.addAll(returnList);
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
        // Pre-increment: from page 1 this requests page 2 and stores 2.
        loadRecmds(++page, perPage);
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        page = 1;
        loadRecmds(page, perPage);
    }

    class RecmdsAdapter extends BaseAdapter {

        /**
         * Raw list; getView casts each item to LCObject.
         */
        private List items;

        public RecmdsAdapter(List items) {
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
            // The row position serves as the id; items have no separate stable id here.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            RecmdsItemHolder holder;
            // New rows are inflated and tagged with a holder; recycled rows reuse the holder from
            // their tag.
            if (convertView == null) {

                convertView = LayoutInflater.from(RecmdsListActivity.this).inflate(R.layout.item_recmds_list, parent, false);
                holder = new RecmdsItemHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (RecmdsItemHolder) convertView.getTag();
            }

            final LCObject item = (LCObject) items.get(position);
            holder.titleView.setText(item.getString("title"));
            holder.authorView.setText(item.getString("author"));

            // "processing" takes precedence, so an item with both processing and passed set shows
            // as pending; items with neither flag show the failed-check text.
            if (item.getBoolean("processing")) {
                holder.statusView.setText("待处理");
                holder.statusView.setTextColor(android.graphics.Color.parseColor("#808080"));
                holder.statusView.setBackgroundResource(R.drawable.pill_grey);
            } else if (item.getBoolean("passed")) {
                holder.statusView.setText("已收录");
                holder.statusView.setTextColor(android.graphics.Color.parseColor("#4cae4c"));
                holder.statusView.setBackgroundResource(R.drawable.pill_green);
            } else {
                holder.statusView.setText(getString(R.string.check_fail));
                holder.statusView.setTextColor(android.graphics.Color.parseColor("#BBBBBB"));
                holder.statusView.setBackgroundResource(R.drawable.pill_empty);
            }

            final LCUser user = (LCUser) item.getLCObject("user");
            if (user != null) {
                // An error while reading the user's name or avatar shows the default avatar, and
                // the row is still bound.
                try {
                    holder.userNameView.setText(user.getUsername());
                    String qiniuURL = user.getLCFile("avatar").getUrl();
                    ImageLoadUtils.loadImageSimple(CommonUtils2.resizeImageUrl(qiniuURL, 200), holder.avatarView);
                } catch (Exception e) {
                    ImageLoadUtils.loadImageSimple(CommonUtils2.resizeImageUrl("http://files.example/c3b740afe0edc90abe7e.png", 200), holder.avatarView);
                }

                // Set on every bind because recycled rows would otherwise keep the click target of
                // the user they showed before.
                holder.userContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        IntentRouter.openUserHomePage(RecmdsListActivity.this, user);
                    }
                });
            } else {
                // Rows without a user show as a guest with the default avatar and have their click
                // listener cleared.
                holder.userNameView.setText("游客");
                holder.userContainer.setOnClickListener(null);
                String DEFAULT_IMAG = "http://files.example/c3b740afe0edc90abe7e.png";
                ImageLoadUtils.loadImageSimple(CommonUtils2.resizeImageUrl(DEFAULT_IMAG, 200), holder.avatarView);
            }
            return convertView;
        }

        class RecmdsItemHolder {
            TextView titleView;
            TextView authorView;
            TextView statusView;
            TextView userNameView;
            XCRoundRectImageView avatarView;
            LinearLayout userContainer;

            public RecmdsItemHolder(View convertView) {
                titleView = convertView.findViewById(R.id.title);
                authorView = convertView.findViewById(R.id.author);
                statusView = convertView.findViewById(R.id.status);
                userNameView = convertView.findViewById(R.id.user_name);
                avatarView = convertView.findViewById(R.id.avatar);
                userContainer = convertView.findViewById(R.id.user_container);
            }
        }
    }
}
