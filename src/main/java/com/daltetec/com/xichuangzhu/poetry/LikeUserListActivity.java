/*
 * Lists the users who liked a post, liked a topic reply, or tipped a post, loading them page by
 * page from cloud functions into a SmartRefreshLayout. onCreate rebuilds the post or reply from
 * intent extras and settles likeType, and that value picks the loader. onRefresh resets page to 1
 * and onLoadMore increments it before calling that loader. Each callback replaces the shared users
 * list on page 1, appends on later pages, and ends the refresh or load-more state.
 */
package com.daltetec.com.xichuangzhu.poetry;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cn.leancloud.LCException;
import cn.leancloud.LCUser;
import cn.leancloud.callback.FunctionCallback;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.XCZBaseFragmentActivity;
import com.daltetec.com.xichuangzhu.adapter.FollowerAdapter;
import com.daltetec.com.xichuangzhu.model.TopicReply;
import com.daltetec.com.xichuangzhu.poetry.model.LikePost;
import com.daltetec.com.xichuangzhu.utils.IntentRouter;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.valdafen.commonlib.api.CloudApi;

import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LikeUserListActivity extends XCZBaseFragmentActivity implements OnLoadMoreListener, OnRefreshListener {

    private TopicReply topicReply;
    private LikePost post;
    private int likeType;  // 0点赞  1话题回复点赞  2赏

    /**
     * Shared with FollowerAdapter; callbacks change it in place and then notify the adapter.
     */
    private List<LCUser> users = new ArrayList<>();
    private FollowerAdapter userAdapter;

    private SmartRefreshLayout refreshLayout;
    private ListView listView;
    /**
     * Starts at 1; onRefresh resets it and onLoadMore increments it before the request is sent.
     */
    private int page = 1;
    /**
     * Only loadPostLikers sends this page size; the other two requests send only the page number.
     */
    private int perPage = 15;
    private TextView titleView;

    private void initView() {
        refreshLayout = findViewById(R.id.select_collection_refreshLayout);
        refreshLayout.setOnLoadMoreListener(this);
        refreshLayout.setOnRefreshListener(this);
        listView = findViewById(R.id.user_list_view);
        userAdapter = new FollowerAdapter(LikeUserListActivity.this, users, false);
        listView.setAdapter(userAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Guards the lookup while the list is still empty.
                if (users != null && users.size() > 0) {
                    IntentRouter.openUserHomePage(LikeUserListActivity.this, users.get(position));
                }
            }
        });
        // Starts the first load through onRefresh, so page 1 is fetched without a pull gesture.
        refreshLayout.autoRefresh();
    }

    private void loadPostLikers() {
        Map<String, String> params = new HashMap<>();
        // Cloud function parameters are passed as strings.
        params.put("page", page + "");
        params.put("perPage", perPage + "");
        params.put("postId", post.getObjectId());

        CloudApi.callFunction("getPostLikers", params, new FunctionCallback<List<LCUser>>() {
            @Override
            public void done(List<LCUser> postLikers, LCException e) {
                // Only the returned list decides the branch; the exception e is not read. An empty
                // first page just ends the refresh, while an empty later page marks the end of the
                // data.
                if (postLikers == null || postLikers.size() == 0) {
                    if (page == 1) {
                        refreshLayout.finishRefresh();
                    } else {
                        refreshLayout.finishLoadMoreWithNoMoreData();
                    }
                } else {
                    // Page 1 replaces the list contents, which matters on pull-to-refresh; later
                    // pages are appended.
                    if (page == 1) {
						users.clear();
                            refreshLayout.finishRefresh();
                    } else {
						refreshLayout.finishLoadMore();
                    }
                    users.addAll(postLikers);
                    userAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Follows the same callback rules as loadPostLikers but asks for the likers of a topic reply.
     */
    private void loadTopicReplyLikers() {
        Map<String, String> params = new HashMap<>();
        params.put("page", page + "");
        params.put("topicReplyId", topicReply.getObjectId());

        CloudApi.callFunction("getTopicReplyLikers", params, new FunctionCallback<List<LCUser>>() {
            @Override
            public void done(List<LCUser> postLikers, LCException e) {
                if (postLikers == null || postLikers.size() == 0) {
                    if (page == 1) {
                        refreshLayout.finishRefresh();
                    } else {
                        refreshLayout.finishLoadMoreWithNoMoreData();
                    }
                } else {
                    if (page == 1) {
						users.clear();
                            refreshLayout.finishRefresh();
                    } else {
						refreshLayout.finishLoadMore();
                    }
                    users.addAll(postLikers);
                    userAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Follows the same callback rules but fetches the users who tipped the post.
     */
    private void loadPostTippingUsers() {
        Map<String, String> params = new HashMap<>();
        params.put("page", page + "");
        params.put("postId", post.getObjectId());

        CloudApi.callFunction("getPostTippingUsers", params, new FunctionCallback<List<LCUser>>() {
            @Override
            public void done(List<LCUser> postTippingUsers, LCException e) {
                if (postTippingUsers == null || postTippingUsers.size() == 0) {
                    if (page == 1) {
                        refreshLayout.finishRefresh();
                    } else {
                        refreshLayout.finishLoadMoreWithNoMoreData();
                    }
                } else {
                    if (page == 1) {
						users.clear();
                            refreshLayout.finishRefresh();
                    } else {
						refreshLayout.finishLoadMore();
                    }
                    users.addAll(postTippingUsers);
                    userAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_like_users);

        // Both objects are rebuilt from string extras; either may be null depending on what the
        // caller passed.
        post = (LikePost) CloudApi.parseObject(getIntent().getStringExtra("post"));
        likeType = getIntent().getIntExtra("type", 0);
        topicReply = (TopicReply) CloudApi.parseObject(getIntent().getStringExtra("topicReply"));
        // With neither object present the layout is shown but no views are wired and nothing
        // loads.
        if (post == null && topicReply == null) {
            return;
        }
        titleView = findViewById(R.id.nav_title_poetry);
        // For type 0 a post takes priority. When only a topic reply is given, likeType becomes 1,
        // so onRefresh and onLoadMore call loadTopicReplyLikers.
        if (likeType == 0) {
            if (post != null) {
                titleView.setText(post.getLikesCount() + "人赞过");
                likeType = 0;
            } else if (topicReply != null) {
                titleView.setText(topicReply.getLikeCount() + "人赞过");
                likeType = 1;
            }
        } else {
            // Any nonzero type from the intent shows the post's reward count and, unless it is 1,
            // loads tipping users.
            titleView.setText(post.getRewardsCount() + "人赏过");
        }
        initView();
    }

    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
        // Example: after page 1 has loaded, pulling up requests page 2 from whichever loader
        // likeType selects.
        page++;
        if (likeType == 0) {
            loadPostLikers();
        } else if (likeType == 1) {
            loadTopicReplyLikers();
        } else {
            loadPostTippingUsers();
        }
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        // Resetting to 1 makes the callback clear the list before adding the fresh results.
        page = 1;
        if (likeType == 0) {
            loadPostLikers();
        } else if (likeType == 1) {
            loadTopicReplyLikers();
        } else {
            loadPostTippingUsers();
        }
    }
}
