/*
 * Builds and drives a pull-to-refresh ListView of LikePost items fetched page by page from a
 * LeanCloud cloud function, and keeps a local cache of the first page. A caller sets the query
 * through bind(), which shows any cached posts and then calls refresh(). refresh() and
 * requestPage() send the query with page, perPage and an anchor timestamp, and the
 * SwipeRefreshLayout's onRefresh() and onLoad() move the page counter before calling requestPage()
 * again. The callback merges results into the shared items list, can sort it and insert
 * recommendation marker strings, rebuilds userIds index by index with items, and notifies the
 * MixedFeedAdapter. Page 1 is saved through ObjectPrefs under the key from getFeedKey() and read
 * back when page 1 fails.
 */
package com.daltetec.com.xichuangzhu.utils;

import android.content.Context;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import cn.jzvd.JZVideoPlayer;
import cn.leancloud.LCException;
import cn.leancloud.LCObject;
import cn.leancloud.callback.FunctionCallback;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.XichuangzhuApplication;
import com.daltetec.com.xichuangzhu.adapter.MixedFeedAdapter;
import com.daltetec.com.xichuangzhu.adapter.PostViewHolder;
import com.daltetec.com.xichuangzhu.poetry.model.LikePost;
import com.daltetec.com.xichuangzhu.poetry.model.Works;
import com.valdafen.commonlib.api.CloudApi;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * 公共内容和话题动态列表
 */
public class LikePostFeedView implements PostViewHolder.OnLikeAnimationListener,
        SwipeRefreshLayout.OnLoadListener, androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener {

    /**
     * Set to true by bind().
     */
    public boolean loaded = false;

    /**
     * Page shown or being requested, where 1 is the first page. onLoad() advances it, onRefresh()
     * and refresh() reset it to 1, and a failed later page steps it back.
     */
    private int page = 1;
    private final int perPage = 15;
    private Works work;
    /**
     * Holds one entry per element of items, at the same index: the post author's objectId, or an
     * empty string for marker strings and for posts without a user. markFollowed() relies on this
     * alignment.
     */
    private ArrayList<String> userIds = new ArrayList<>();

    /**
     * Shared with the adapter, which renders it. Holds LikePost objects plus the marker strings
     * inserted for recommendations.
     */
    private List<Object> items = new ArrayList<>();
    private ListView listView;
    private MixedFeedAdapter adapter;
    private Context context;
    private TextView emptyView;
    private View loadingView;
    private String queryApi;
    /**
     * Owned by the caller and changed in place by requestPage(), which writes page, perPage, tr
     * and lastItemCreatedAt into it.
     */
    private Map<String, Object> queryParams;
    private String emptyHint;
    private View rootView;
    private SwipeRefreshLayout refreshLayout;
    @SuppressWarnings("unused")
    private boolean flag;

    public LikePostFeedView(Context context, boolean showBottom,
                            boolean isMy, boolean flag) {
        this(context, showBottom, isMy, flag, "");
    }

    public LikePostFeedView(Context context, boolean showBottom,
                            boolean isMy, boolean flag, String emptyHint) {
        this(context, showBottom, isMy, flag, emptyHint, null, false, "");
    }

    public LikePostFeedView(Context context, boolean showBottom,
                            boolean isMy, boolean flag,
                            String emptyHint, View headerView, boolean showRecommend, String channelId) {
        this(context, showBottom, isMy, flag, emptyHint, headerView, showRecommend, channelId, false, "");
    }

    public LikePostFeedView(Context context, final boolean showBottom,
                            boolean isMy, boolean flag, final String emptyHint, View headerView, boolean showRecommend, String channelId,
                            boolean followFeed, String feedTag) {
        this.context = context;
        this.emptyHint = emptyHint;
        this.flag = flag;
        rootView = LayoutInflater.from(context).inflate(R.layout.fragment_love_post, null);

        this.showRecommend = showRecommend;
        this.channelId = channelId;
        followingFeed = followFeed;
        tag = feedTag;
        emptyView = rootView.findViewById(R.id.emptyView);
        loadingView = rootView.findViewById(R.id.progressBar);
        // With a hint such as X, the text reads 暂无X，点击重试. With an empty or null hint, the layout's
        // own text stays.
        if (!TextUtils.isEmpty(emptyHint)) {
            emptyView.setText("暂无" + emptyHint + "，点击重试");
        }
        // Tapping the empty view reloads page 1 unless setEmptyClickListener() installs another
        // listener.
        emptyView.setOnClickListener(retryListener);

        listView = rootView.findViewById(R.id.lv);
        refreshLayout = rootView.findViewById(R.id.swipe_container);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setOnLoadListener(this);
        refreshLayout.setColors();
        refreshLayout.setNestedScrollingEnabled(true);
        if (headerView != null) {
            listView.addHeaderView(headerView);
        }

        adapter = new MixedFeedAdapter(context, items,
                true, showBottom, isMy, flag, this, emptyHint, followFeed, channelId, feedTag);

        listView.setAdapter(adapter);
        listView.setNestedScrollingEnabled(true);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Lets the video player release any video scrolled out of view. This is skipped
                // while the list has no rows.
                if (totalItemCount > 0 && firstVisibleItem >= 0) {
                    JZVideoPlayer.onScrollReleaseAllVideos(view, firstVisibleItem, visibleItemCount, totalItemCount);
                }
            }
        });
    }

    /**
     * Saves the given page under getFeedKey(), storing each post as its toString() form, which
     * loadPostsFor() parses back with LCObject.parseLCObject(). Null posts are dropped, and a null
     * or empty list leaves the stored value untouched.
     */
    private void persistCachedPosts(List<LikePost> posts) {
        if (context == null || posts == null || posts.isEmpty()) {
            return;
        }
        List<String> items = new ArrayList<>();
        for (LikePost p : posts) {
            if (p != null) {
                items.add(p.toString());
            }
        }
        if (!items.isEmpty()) {
            ObjectPrefs.putObject(context, items, getFeedKey());
        }
    }

    /**
     * Returns the posts stored under the current key. If none are found, 'create_feed_selected'
     * falls back to 'channel_null' and then 'channel_', and 'create_feed_follow' falls back to
     * 'attention'. The result may be null or empty.
     */
    private List<LikePost> readCachedPosts() {
        List<LikePost> cached = loadPostsFor(getFeedKey());
        if (cached != null && !cached.isEmpty()) {
            return cached;
        }
        if (!TextUtils.isEmpty(feedType)) {
            if ("create_feed_selected".equals(feedType)) {
                cached = loadPostsFor("channel_null");
                if (cached == null || cached.isEmpty()) {
                    cached = loadPostsFor("channel_");
                }
            } else if ("create_feed_follow".equals(feedType)) {
                cached = loadPostsFor("attention");
            }
        }
        return cached;
    }

    /**
     * True when no channel filter is set: the parameters are missing, channelIds is absent or not
     * a List, the list is empty, or its first element is not a non-empty String. requestPage()
     * caches page 1 only in this case.
     */
    private boolean isChannelIdsEmpty() {
        if (queryParams == null) {
            return true;
        }
        Object ch = queryParams.get("channelIds");
        if (!(ch instanceof List)) {
            return true;
        }
        List<?> list = (List<?>) ch;
        if (list.isEmpty()) {
            return true;
        }
        Object first = list.get(0);
        return !(first instanceof String) || TextUtils.isEmpty((String) first);
    }

    /**
     * Showing the progress bar also hides the empty view. Hiding it leaves the empty view as it
     * is.
     */
    private void setProgressVisible(boolean visible) {
        if (loadingView != null) {
            loadingView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
        if (visible && emptyView != null) {
            emptyView.setVisibility(View.GONE);
        }
    }

    private final View.OnClickListener retryListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            refreshFirstPage();
        }
    };

    private void refreshFirstPage() {
        refresh(true);
    }

    /**
     * The pull-down spinner appears only when resetToPageOne is true and nothing is listed. A
     * retry on an empty list therefore shows it, while bind(), which passes false, does not.
     */
    private void refresh(boolean resetToPageOne) {
        if (refreshLayout == null) {
            return;
        }
        refreshLayout.setVisibility(View.VISIBLE);
        page = 1;
        refreshLayout.setRefreshing(resetToPageOne && items.isEmpty());
        requestPage();
    }

    /**
     * Replaces items with cached posts and shows the list. Returns false and leaves items
     * unchanged when nothing is cached.
     */
    private boolean showCachedPosts() {
        List<LikePost> cachedPosts = readCachedPosts();
        if (cachedPosts == null || cachedPosts.isEmpty()) {
            return false;
        }
        items.clear();
        items.addAll(cachedPosts);
        emptyView.setVisibility(View.GONE);
        refreshLayout.setVisibility(View.VISIBLE);
        adapter.notifyDataSetChanged();
        return true;
    }

    /**
     * The key is feedType if set, then 'attention' for a following feed, then 'channel_' plus
     * channelId, for example 'channel_42'. A null channelId gives 'channel_null'.
     */
    private String getFeedKey() {
        if (!TextUtils.isEmpty(feedType)) {
            return feedType;
        }
        if (followingFeed) {
            return "attention";
        }
        return "channel_" + channelId;
    }

    private String channelId;

    private boolean showRecommend;
    private boolean followingFeed;
    private String tag;

    private boolean sortByLikes;
    private String feedType;

    /**
     * 更新 page、queryApi 和 queryParams，并开始加载第一页
     */
    public void bind(int newPage, String newQueryApi, Map<String, Object> newQueryParams) {
        // Later onRefresh() and onLoad() calls reuse these values. requestPage() does nothing
        // until queryParams is set, so bind() must run before any paging.
        page = newPage;
        queryApi = newQueryApi;
        queryParams = newQueryParams;
        loaded = true;
        // The cache is read only when items is empty, so binding again keeps what is already on
        // screen.
        boolean hasCachedData = !items.isEmpty() || showCachedPosts();
        // 没有可显示的内容时才显示加载中
        setProgressVisible(!hasCachedData);
        refresh(false);
    }

    public void scrollToTop() {
        listView.setSelection(0);
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public void setEmptyText(CharSequence text) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        emptyView.setText(text);
        // LinkMovementMethod makes links and clickable spans in the text respond to taps.
        emptyView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    public void setEmptyClickListener(View.OnClickListener listener) {
        if (emptyView == null) {
            return;
        }
        // Passing null restores the default retry action.
        emptyView.setOnClickListener(listener != null ? listener : retryListener);
    }

    public void setPullUpEnabled(boolean enabled) {
        if (refreshLayout != null) {
            refreshLayout.setCanUp(enabled);
        }
    }

    public void setFeedType(String type) {
        this.feedType = type;
    }

    public void setSortByLikes(boolean sortByLikes) {
        this.sortByLikes = sortByLikes;
    }

    public void setWork(Works wk) {
        work = wk;
    }

    /**
     * Hides both the list and the progress bar so that only the empty view shows. The next
     * non-empty response makes the list visible again.
     */
    public void showEmptyState() {
        setProgressVisible(false);
        if (refreshLayout != null) {
            refreshLayout.setVisibility(View.GONE);
        }
        if (emptyView != null) {
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Uses userIds to find the indices of posts by objectId, flags each matching LikePost as
     * followed, then redraws the list. This depends on userIds having been built from the current
     * items.
     */
    public void markFollowed(String objectId) {
        for (int i = 0; i < userIds.size(); i++) {
            if (objectId.equals(userIds.get(i))) {
                Object o = items.get(i);
                if (o instanceof LikePost) {
                    ((LikePost) o).setFollowed(true);
                }
            }
        }
        AppConstants.cachedAvatarUrl = "";
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onLikeAnimationEnd(String objectId) {
        // Called through PostViewHolder.OnLikeAnimationListener when the like animation ends. It
        // marks that author as followed.
        markFollowed(objectId);
    }


    @Override
    public void onRefresh() {
        // On pull-down, restarts from page 1. The response then replaces the list.
        page = 1;
        requestPage();
    }

    @Override
    public void onLoad() {
        // On pull-up, requests the next page. A failed response steps page back, so the next
        // pull-up asks for the same page again.
        page++;
        requestPage();
    }

    @SuppressWarnings({"unchecked", "ConstantConditions"})
    private void requestPage() {
        if (queryParams == null) {
            return;
        }
        queryParams.put("page", page);
        queryParams.put("perPage", perPage);
        // Text mode "2" sends tr=true. Any other mode removes a tr flag left by an earlier
        // request.
        if ("2".equals(XichuangzhuApplication.getInstance().getTextMode())) {
            queryParams.put("tr", Boolean.TRUE);
        } else {
            queryParams.remove("tr");
        }
        // 翻页时以当前最后一条动态的创建时间为锚点
        if (page <= 1) {
            queryParams.remove("lastItemCreatedAt");
        } else {
            // The anchor is the createdAt of the last LikePost, skipping trailing marker strings.
            // With no such post, or no date, the anchor is removed.
            LCObject last = lastLikePost();
            if (last != null && last.getCreatedAt() != null) {
                queryParams.put("lastItemCreatedAt", last.getCreatedAt());
            } else {
                queryParams.remove("lastItemCreatedAt");
            }
        }
        // Captured so the callback can tell whether page changed while the call was in flight.
        final int requestedPage = page;
        CloudApi.callFunction(queryApi, queryParams, new FunctionCallback<List<LikePost>>() {
            @Override
            public void done(List<LikePost> result, LCException e) {
                // A response for a page that is no longer current is dropped.
                if (requestedPage != page) {
                    // For example, a pull-down sets page to 1 while page 3 is loading. The page 3
                    // response then only stops the load-more indicator and is otherwise ignored.
                    if (requestedPage == 1) {
                        refreshLayout.setRefreshing(false);
                    } else {
                        refreshLayout.setLoading(false, false);
                    }
                    return;
                }
                // 第一页请求失败时改用缓存的数据
                if (page == 1 && (e != null || result == null)) {
                    // When page 1 fails and posts are already listed, they stay as they are.
                    // Otherwise cached posts stand in as the result, which may still be null or
                    // empty.
                    if (hasLikePostItem()) {
                        refreshLayout.setRefreshing(false);
                        setProgressVisible(false);
                        return;
                    }
                    result = readCachedPosts();
                }
                if (result != null && !result.isEmpty()) {
                    refreshLayout.setVisibility(View.VISIBLE);
                    emptyView.setVisibility(View.GONE);
                    setProgressVisible(false);
                    if (page == 1) {
                        // Cached posts used as a fallback also pass through here and are written
                        // back under the current key.
                        if (isChannelIdsEmpty()) {
                            persistCachedPosts(result);
                        }
                        refreshLayout.setRefreshing(false);
                        // Page 1 replaces the list, and later pages append to it.
                        items.clear();
                    } else {
                        refreshLayout.setLoading(false, false);
                    }
                    items.addAll(result);
                    if (sortByLikes && page == 1) {
                        // Sorts in descending order of likes, with non-post entries counted as 0.
                        // The sort runs only for page 1 and before the markers go in, so later
                        // pages are appended unsorted.
                        Collections.sort(items, new Comparator<Object>() {
                            @Override
                            public int compare(Object o1, Object o2) {
                                int likes1 = o1 instanceof LikePost ? ((LikePost) o1).getLikesCount() : 0;
                                int likes2 = o2 instanceof LikePost ? ((LikePost) o2).getLikesCount() : 0;
                                return Integer.compare(likes2, likes1);
                            }
                        });
                    }
                    // Markers go at index 3 and then 7. The instanceof checks keep a second copy
                    // out on later pages, because items keeps the markers. With fewer than 4
                    // items, get(3) throws and nothing is inserted. With 5 items, the first marker
                    // makes 6 items, so get(7) throws and only that marker stays.
                    try {
                        if (showRecommend && !(items.get(3) instanceof String)) {
                            items.add(3, "推荐用户");
                        }
                        if (showRecommend && !(items.get(7) instanceof String)) {
                            items.add(7, "推荐话题");
                        }
                    } catch (Exception ex) {

                    }

                    // Rebuilt in full on each response so it stays index-aligned with items,
                    // markers included.
                    userIds.clear();
                    for (Object item : items) {
                        if (item instanceof LikePost) {
                            // Attaches the current work to every post, including posts from
                            // earlier pages.
                            if (work != null) {
                                ((LikePost) item).put("work", work);
                            }
                            LikePost post = (LikePost) item;
                            if (post.getUser() != null) {
                                userIds.add(post.getUser().getObjectId());
                            } else {
                                userIds.add("");
                            }
                        } else {
                            userIds.add("");
                        }

                    }
                    adapter.notifyDataSetChanged();
                } else {
                    // An empty or failed later page either steps page back (on an error) or calls
                    // setLoading(false, true) (on an empty success).
                    if (page != 1) {
                        if (e != null) {
                            page--;
                            refreshLayout.setLoading(false, false);
                            return;
                        }
                        refreshLayout.setLoading(false, true);
                        return;
                    }
                    // Reached when page 1 got nothing from either the server or the cache.
                    refreshLayout.setRefreshing(false);
                    setProgressVisible(false);
                    if (hasLikePostItem()) {
                        // 已有动态时不显示空视图
                        return;
                    }
                    emptyView.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    private boolean hasLikePostItem() {
        if (items == null) {
            return false;
        }
        for (Object item : items) {
            if (item instanceof LikePost) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the last LikePost in items, skipping trailing marker strings, or null if there is
     * none.
     */
    private LikePost lastLikePost() {
        if (items == null) {
            return null;
        }
        for (int i = items.size() - 1; i >= 0; i--) {
            Object o = items.get(i);
            if (o instanceof LikePost) {
                return (LikePost) o;
            }
        }
        return null;
    }

    /**
     * Parses each stored string into a LikePost and skips entries that are not strings or fail to
     * parse. Returns null when the stored value is not a List, and an empty list when no entry
     * parses.
     */
    private List<LikePost> loadPostsFor(String key) {
        Object obj = ObjectPrefs.getObject(context, key);
        if (!(obj instanceof List)) {
            return null;
        }
        List<LikePost> result = new ArrayList<>();
        for (Object raw : (List<?>) obj) {
            if (!(raw instanceof String)) {
                continue;
            }
            try {
                result.add((LikePost) LCObject.parseLCObject((String) raw));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Sets the same adapter again, which makes the ListView rebuild its rows from items.
     */
    public void attachAdapter() {
        if (listView != null) {
            listView.setAdapter(adapter);
        }
    }

    /**
     * Returns the live list, not a copy. Changes show once the adapter is next notified.
     */
    public List<Object> getItemsList() {
        return items;
    }

    public String getChannelKey() {
        return getFeedKey();
    }

    public View getRootView() {
        return rootView;
    }


}
