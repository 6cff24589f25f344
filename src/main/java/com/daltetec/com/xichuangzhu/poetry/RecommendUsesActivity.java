/*
 * Shows a pull-to-refresh, paged list of recommended users fetched from the "getRecommendUsers"
 * cloud function, filtered by an optional channelId extra, with a follow button on each row.
 * autoRefresh in onCreate starts the first load through onRefresh at page 1, and load-more raises
 * the page. The callback replaces the list for page 1 and appends for later pages. The users list
 * is shared by the item click listener, the adapter and the follow callbacks, which change the
 * "followed" flag on the LCUser and redraw the rows.
 */
package com.daltetec.com.xichuangzhu.poetry;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import cn.leancloud.LCException;
import cn.leancloud.LCUser;
import cn.leancloud.callback.FunctionCallback;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.XCZBaseFragmentActivity;
import com.daltetec.com.xichuangzhu.login.LoginActivity;
import com.daltetec.com.xichuangzhu.utils.CommonUtils2;
import com.daltetec.com.xichuangzhu.utils.DialogBuilders;
import com.daltetec.com.xichuangzhu.utils.ImageLoadUtils;
import com.daltetec.com.xichuangzhu.utils.AppConstants;
import com.daltetec.com.xichuangzhu.utils.IntentRouter;
import com.daltetec.com.xichuangzhu.utils.ToastUtils;
import com.daltetec.com.xichuangzhu.widget.XCRoundRectImageView;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.valdafen.commonlib.api.CloudApi;

import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RecommendUsesActivity extends XCZBaseFragmentActivity implements OnLoadMoreListener, OnRefreshListener {
    private List<LCUser> users = new ArrayList<>();
    private ListView listView;
    private SmartRefreshLayout refreshLayout;
    private RecommendUsesActivity.UserAdapter adapter;
    /**
     * Starts at 0; onRefresh sets it to 1 before any request, and onLoadMore raises it.
     */
    private int page;
    private String channelId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recommend_uses);
        channelId = getIntent().getStringExtra("channelId");
        ((TextView)findViewById(R.id.leftButton)).setText("返回");
        ((TextView)findViewById(R.id.title_textview)).setText(R.string.recommnd_users);
        refreshLayout = findViewById(R.id.refreshLayout);
        refreshLayout.setOnLoadMoreListener(this);
        refreshLayout.setOnRefreshListener(this);
        listView = findViewById(R.id.list_view);
        adapter = new UserAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position maps straight into users because the list has no header rows.
                LCUser user = users.get(position);
                IntentRouter.openUserPage(RecommendUsesActivity.this, user);
            }
        });
        refreshLayout.autoRefresh();
    }

    @Override
    public void onLoadMore(@androidx.annotation.NonNull RefreshLayout refreshLayout) {
        // Raised before the request, so the callback reads the page it is handling.
        page++;
        loadUsers();
    }

    @Override
    public void onRefresh(@androidx.annotation.NonNull RefreshLayout refreshLayout) {
        page = 1;
        loadUsers();
    }

    private void loadUsers () {
        Map<String, String> params = new HashMap<>();
        params.put("page", ""+page);
        if(!TextUtils.isEmpty(channelId)) {
            params.put("channelId", channelId);
        }
        CloudApi.callFunction("getRecommendUsers", params, new FunctionCallback<List<LCUser>>() {
            @Override
            public void done(List<LCUser> objects, LCException e) {
                // Handling looks only at objects; a null or empty result ends the refresh on page
                // 1, and on later pages marks that no more data exists, which stops further
                // load-more.
                if(objects == null || objects.size() == 0) {
                    if(page == 1) {
                        refreshLayout.finishRefresh();
                    } else
                        refreshLayout.finishLoadMoreWithNoMoreData();
                    return;
                }
                // The old rows are cleared only once page 1 data has arrived, so they stay visible
                // while the refresh runs.
                if(page == 1) {
                    users.clear();
                    refreshLayout.finishRefresh();
                } else
                    refreshLayout.finishLoadMore();
                users.addAll(objects);
                adapter.notifyDataSetChanged();
            }
        });
    }

    class UserAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return users == null ? 0 : users.size();
        }

        @Override
        public Object getItem(int i) {
            return users.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // Each call inflates a fresh row and fills a new holder for it.
            final LCUser user = users.get(i);
            final RecommendUsesActivity.UserAdapter.ViewHolder holder = new RecommendUsesActivity.UserAdapter.ViewHolder();
            view = LayoutInflater.from(RecommendUsesActivity.this).inflate(R.layout.user_item_adapter, null);
            holder.avatarView = view.findViewById(R.id.work_avatar);
            holder.nameView = view.findViewById(R.id.user_name);
            holder.statsView = view.findViewById(R.id.user_stats);
            holder.followView = view.findViewById(R.id.followBtn);
            holder.badgeView = view.findViewById(R.id.badgeView);
            view.setTag(holder);
            // The avatar URL is resized to 200 first; any exception, such as a missing avatar
            // file, is swallowed so the row still shows without an image.
            try {
                ImageLoadUtils.loadImageSimple(CommonUtils2.resizeImageUrl(user.getLCFile("avatar").getUrl(), 200), holder.avatarView);
            } catch (Exception ex){}
            holder.nameView.setText(user.getUsername());
            // Example: 12 posts and 30 followers show as "12 创作     30 关注".
            holder.statsView.setText(user.getInt("postsCount")+" 创作"+"     "+user.getInt("followersCount")+" 关注");
            // The label comes from the "followed" flag sent by the server; the follow callbacks
            // below change it locally.
            if(!user.getBoolean("followed")) {
                holder.followView.setText(" + 关注");
            }
            else {
                holder.followView.setText(" √ 已关注");
            }
            // The badge shows only for users that CommonUtils2.isMember accepts.
            if(CommonUtils2.isMember(user))
                holder.badgeView.setVisibility(View.VISIBLE);
            else
                holder.badgeView.setVisibility(View.GONE);

            holder.followView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A signed-out user is sent to the login screen and nothing is followed.
                    if(LCUser.getCurrentUser() == null) {
                        startActivity(new Intent(RecommendUsesActivity.this, LoginActivity.class));
                        return;
                    }
                    if(!user.getBoolean("followed")) {
                        // Following needs no confirmation; on success the flag flips, the rows
                        // redraw and the followed user's object id is stored in
                        // AppConstants.cachedAvatarUrl.
                        CloudApi.followUser(user.getObjectId(), new FunctionCallback() {
                            @Override
                            public void done(Object o, LCException e) {
                                if (e == null) {
                                    user.put("followed", true);
                                    ToastUtils.showMessage("关注成功");
                                    notifyDataSetChanged();
                                    AppConstants.cachedAvatarUrl = user.getObjectId();
                                }
                            }
                        });
                    } else {
                        // Unfollowing asks for confirmation first; "不取消" only closes the dialog.
                        AlertDialog.Builder builder = DialogBuilders.createDialogBuilder(RecommendUsesActivity.this);
                        builder.setMessage("确定取消关注吗？");
                        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // On failure the flag and label stay as they were and no message
                                // is shown.
                                CloudApi.unfollowUser(user.getObjectId(), new FunctionCallback() {
                                    @Override
                                    public void done(Object o, LCException e) {
                                        if (e == null) {
                                            ToastUtils.showMessage("取消关注成功");
                                            user.put("followed", false);
                                            notifyDataSetChanged();
                                        }
                                    }
                                });
                            }
                        }).setNegativeButton("不取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).show();
                    }

                }
            });
            return view;
        }
        /**
         * Holds one row's views; it is set as the row's tag after the views are found.
         */
        class ViewHolder {
            XCRoundRectImageView avatarView;
            TextView nameView;
            TextView statsView;
            TextView followView;
            ImageView badgeView;

        }
    }
}
