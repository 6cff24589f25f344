/*
 * Shows a paged feed of posts in a ListView inside a pull-to-refresh layout, fetched from a named
 * cloud function. initData stores the function name and its argument map and loads the first page.
 * onRefresh resets to page 1 and onLoad moves to the next page, and both go through getPosts,
 * whose callback replaces the list on page 1 and appends to it otherwise. Alongside postList the
 * class keeps userids, a list of author ids matched index for index to postList, which
 * updataFollow uses to mark every post by a newly followed author.
 */
package com.daltetec.com.xichuangzhu.utils;

import com.valdafen.commonlib.api.CloudApi;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import cn.jzvd.JZVideoPlayer;

import cn.leancloud.LCCloud;
import cn.leancloud.LCException;
import cn.leancloud.callback.FunctionCallback;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.adapter.PostAdapter;
import com.daltetec.com.xichuangzhu.adapter.PostItemView;
import com.daltetec.com.xichuangzhu.poetry.model.LikePost;
import com.daltetec.com.xichuangzhu.widget.SelectBannerPager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 功能描述：通用Feed列表
 */

public class MyPostListView implements PostItemView.OnFollowListener, SwipeRefreshLayout.OnLoadListener,
        android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener {
    private Context context;
    private View view;
    /**
     * Public flag set once initData has started a load, so an owner can tell whether the first
     * fetch was already requested.
     */
    public boolean isLoaded = false;
    /**
     * Page counter sent as "page"; 1 means a refresh that replaces the list, any higher value
     * means a page that is appended.
     */
    private int pageIndex = 1;
    private final int pageCount = 15;
    private ListView postListView;
    private List<Object> postList = new ArrayList<>();
    private SwipeRefreshLayout swipeRefreshLayout;
    private LoadingDialog dialog;
    private TextView empty;
    private PostAdapter postAdapter;
    private boolean showJing;
    private Map<String, Object> map;
    private String cloudMth;
    /**
     * Rebuilt after each non-empty load, one entry per postList item, with "" for items that are
     * not a LikePost or have no user.
     */
    private ArrayList<String> userids = new ArrayList<>();
    private String from;
    private boolean hasRecomm;

    public MyPostListView(Context context, boolean showWorks, boolean showChannel, boolean showJing) {
        // An empty from is not null, so this path still reaches the PostAdapter constructor that
        // takes from; only the full constructor can pass null.
        this(context, showWorks, showChannel, showJing, "");
    }

    public MyPostListView(Context context, boolean showWorks, boolean showChannel, boolean showJing, String from) {
        this(context, showWorks, showChannel, showJing, from, null, false);
    }

    public MyPostListView(Context context, boolean showWorks, boolean showChannel, boolean showJing, String from
            , View headView, boolean hasRecomm) {
        this.context = context;
        this.from = from;
        this.showJing = showJing;

        view = LayoutInflater.from(context).inflate(R.layout.post_list_view, null);
        this.hasRecomm = hasRecomm;
        empty = view.findViewById(R.id.empty);
        // The label reads "暂无" plus from plus "，点击重试", and tapping it reloads page 1 through
        // onRefresh.
        if (!TextUtils.isEmpty(from))
            empty.setText("暂无" + from + "，点击重试");
        empty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRefresh();
            }
        });
        postListView = view.findViewById(R.id.attention_list_view);
        swipeRefreshLayout = view.findViewById(R.id.swipe);
        swipeRefreshLayout.setOnLoadListener(this);
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColors();
        dialog = new LoadingDialog(context);
        if (headView != null)
            postListView.addHeaderView(headView);
        if (from != null)
            postAdapter = new PostAdapter(context, postList, true, showWorks, showChannel, showJing, from, this);
        else
            postAdapter = new PostAdapter(context, postList, true, showWorks, showChannel, showJing, this);
        postListView.setAdapter(postAdapter);
        postListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Passes every scroll to the video player library so players in rows outside the
                // visible range can be released.
                JZVideoPlayer.onScrollReleaseAllVideos(view, firstVisibleItem,
                        visibleItemCount, totalItemCount);
            }
        });
    }

    /**
     * 返回列表的view
     *
     * @return view
     */
    public View getView() {
        return view;
    }

    public void initData(int index, String cloudMth, Map<String, Object> map) {
        pageIndex = index;
        this.cloudMth = cloudMth;
        this.map = map;
        // Starts the pull spinner up front; getPosts shows the loading dialog only when index is
        // above 1, and the callback stops the spinner only on page 1.
        swipeRefreshLayout.setRefreshing(true);
        getPosts();
        isLoaded = true;
    }

    private void getPosts() {
        // Until initData supplies a map, no request is made and no state changes.
        if (map != null) {
            if (pageIndex != 1)
                dialog.show();
            // The caller's map is changed in place, so each call overwrites the previous "page"
            // and "perPage" values.
            map.put("page", pageIndex);
            map.put("perPage", pageCount);
            CloudApi.rpcFunction(cloudMth, map, new FunctionCallback<List<LikePost>>() {
                @Override
                public void done(List<LikePost> posts, LCException e) {
                    if (dialog != null)
                        dialog.dismiss();
                    // A failed call keeps the current list and steps back to the last loaded page.
                    if (e != null) {
                        if (pageIndex == 1)
                            swipeRefreshLayout.setRefreshing(false);
                        else {
                            // Example: onLoad raised the page from 2 to 3 and the call failed; the
                            // counter returns to 2, so the next onLoad asks for page 3 again.
                            pageIndex--;
                            swipeRefreshLayout.setLoading(false, false);
                        }
                        return;
                    }
                    if (posts == null || posts.isEmpty()) {
                        // An empty first page hides the list and shows the retry label; an empty
                        // later page ends loading with true as the second argument, the only place
                        // that value is passed.
                        if (pageIndex == 1) {
                            swipeRefreshLayout.setRefreshing(false);
                            swipeRefreshLayout.setVisibility(View.GONE);
                            empty.setVisibility(View.VISIBLE);
                        } else
                            swipeRefreshLayout.setLoading(false, true);
                    } else {
                        swipeRefreshLayout.setVisibility(View.VISIBLE);
                        empty.setVisibility(View.GONE);
                        if (pageIndex == 1) {
                            swipeRefreshLayout.setRefreshing(false);
                            // Old items are dropped only once a non-empty first page has arrived.
                            postList.clear();
                        } else
                            swipeRefreshLayout.setLoading(false, false);
                        postList.addAll(posts);
                        try {
                            // Inserts the "推荐用户" marker string as the fourth item when
                            // recommendations are on. Example: a first page of 15 posts becomes 16
                            // items with the marker at index 3; on later pages index 3 already
                            // holds that String, so no second marker is added. With three or fewer
                            // items get(3) throws, and the catch leaves the list unchanged.
                            if (hasRecomm && !(postList.get(3) instanceof String))
                                postList.add(3, "推荐用户");
                        } catch (Exception ignored) {

                        }
                        // Built from the whole list, marker included, so userids.get(i) always
                        // describes postList.get(i).
                        userids.clear();
                        for (Object p : postList) {
                            if (p instanceof LikePost) {
                                if (((LikePost) p).getUser() != null)
                                    userids.add(((LikePost) p).getUser().getObjectId());
                                else
                                    userids.add("");
                            } else
                                userids.add("");
                        }
                        postAdapter.notifyDataSetChanged();
                    }
                }
            });
        }
    }


    @Override
    public void onLoad() {
        pageIndex++;
        getPosts();
    }

    @Override
    public void onRefresh() {
        pageIndex = 1;
        getPosts();
    }


    @Override
    public void onFollow(String objectId) {
        updataFollow(objectId);
    }


    private void addHeader() {
        SelectBannerPager bannerPager = new SelectBannerPager(context);
        postListView.addHeaderView(bannerPager);
    }


    /**
     * Marks as followed every LikePost whose author id equals objectId, so all posts by that
     * author change together; "" entries for marker rows are skipped by the instanceof check. Then
     * it clears Constant.followedUser and redraws the list.
     */
    public void updataFollow(String objectId) {
        for (int i = 0; i < userids.size(); i++) {
            if (objectId.equals(userids.get(i))) {
                Object obj = postList.get(i);
                if (obj instanceof LikePost)
                    ((LikePost) obj).setFollowed(true);
            }
        }
        Constant.followedUser = "";
        postAdapter.notifyDataSetChanged();
    }

    public void scrollToTop() {
        postListView.setSelection(0);
    }

}
