/*
 * Shows the signed-in user's own posts in a paged list split into channel tabs. Each post can be
 * toggled into or out of a post collection, or, in pick mode, one post's text is returned as a
 * prompt. In collection mode, onCreate first pages through the collection's current post ids into
 * addedPostIds while loadChannels queries the user's channel statistics. loadPostsIfReady builds
 * the list once channelsLoaded is set and at least one tab exists. Tab changes, the month filter
 * and pull-to-refresh all act on the single WorkListLoader.
 */
package com.daltetec.com.xichuangzhu.me;

import com.bigkoo.pickerview.TimePickerView;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cn.leancloud.LCException;
import cn.leancloud.LCObject;
import cn.leancloud.LCQuery;
import cn.leancloud.LCUser;
import cn.leancloud.callback.FindCallback;
import cn.leancloud.callback.FunctionCallback;

import com.google.android.material.tabs.TabLayout;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.XCZBaseFragmentActivity;
import com.daltetec.com.xichuangzhu.adapter.LikePostAdapter;
import com.daltetec.com.xichuangzhu.poetry.model.LikePost;
import com.daltetec.com.xichuangzhu.utils.CommonUtils2;
import com.daltetec.com.xichuangzhu.utils.DensityUtils;
import com.daltetec.com.xichuangzhu.utils.ErrorMessageUtils;
import com.daltetec.com.xichuangzhu.utils.MonthTimeUtils;
import com.daltetec.com.xichuangzhu.utils.ToastUtils;
import com.daltetec.com.xichuangzhu.utils.WorkListLoader;
import com.daltetec.com.xichuangzhu.widget.PickerBottomSheet;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.valdafen.commonlib.api.CloudApi;

import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Lets the current user add their posts to a post collection, or pick one of them as a prompt.
 */
public class AddPostToCollectionActivity extends XCZBaseFragmentActivity
        implements OnRefreshListener, OnLoadMoreListener {

    /**
     * Intent extras: the collection id (required unless in pick mode), the boolean that switches
     * on pick mode, and the result key that carries the picked text.
     */
    public static final String EXTRA_POST_COLLECTION_ID = "postCollectionId";
    public static final String EXTRA_PICK_FOR_PROMPT = "pickForPrompt";
    public static final String EXTRA_RESULT_PROMPT = "resultPrompt";

    /**
     * Page size for reading the collection's existing posts; a page this full triggers another
     * request.
     */
    private static final int PAGE_SIZE = 50;

    private TabLayout tabLayout;
    private SmartRefreshLayout refreshLayout;
    private WorkListLoader postList;
    private TextView promptView;
    private String collectionId;
    /**
     * Index into channels; tabs are built from channels in the same order, so a tab position is
     * also a channels index.
     */
    private int selectedTab;
    private boolean pickMode;
    /**
     * In collection mode this is set only after every page of collection ids has loaded; in pick
     * mode it starts true because no ids are needed.
     */
    private boolean channelsLoaded;
    /**
     * Makes loadPostsIfReady build the list at most once, since both setupTabs and loadPostPage
     * call it.
     */
    private boolean listRequested;
    /**
     * Selected month filter; year and month are both 0 when no month is chosen, and month is
     * 1-based, so 1 is January.
     */
    private int year;
    private int month;

    /**
     * Ids of posts already in the collection, filled by loadPostPage, updated only after add or
     * remove calls succeed, and handed to the list loader.
     */
    private final Set<String> addedPostIds = new HashSet<>();
    private final List<ChannelTab> channels = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_post_to_collection);
        // Stops before any view setup or cloud work when there is no logged-in user.
        if (!CommonUtils2.ensureLoggedIn(this)) {
            finish();
            return;
        }
        collectionId = getIntent().getStringExtra(EXTRA_POST_COLLECTION_ID);
        pickMode = getIntent().getBooleanExtra(EXTRA_PICK_FOR_PROMPT, false);
        // Collection mode cannot work without a target collection id, so the screen closes at
        // once.
        if (!pickMode && TextUtils.isEmpty(collectionId)) {
            finish();
            return;
        }

        tabLayout = findViewById(R.id.tabLayout);
        refreshLayout = findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setOnLoadMoreListener(this);
        promptView = findViewById(R.id.prompt_text);
        styleDatePrompt();
        promptView.setOnClickListener(v -> showAddMenu());

        // Pick mode needs no collection ids, so the list can start as soon as tabs exist;
        // collection mode starts id paging first and the list waits for it.
        if (pickMode) {
            channelsLoaded = true;
        } else {
            loadPostPage(1);
        }
        loadChannels();
    }

    /**
     * Creates the list loader, attaches it to the content frame and starts page 1 of the
     * getUserPosts2 function for the current user. A channel id is sent only in pick mode and only
     * when it is non-empty.
     */
    private void initPostList() {
        FrameLayout contentLayout = findViewById(R.id.fRoot);
        postList = new WorkListLoader(this, true, false, true, refreshLayout);
        contentLayout.addView(postList.getRootView());
        // Every row's like toggle goes to togglePostInCollection, which adds, removes or picks
        // depending on the mode.
        postList.setFilter(addedPostIds, new LikePostAdapter.OnLikeToggleListener() {
            @Override
            public void onLikeToggled(LikePost post, boolean liked) {
                togglePostInCollection(post, liked);
            }
        });

        Map<String, Object> options = new HashMap<>();
        options.put("userId", LCUser.getCurrentUser().getObjectId());
        if (pickMode && selectedTab < channels.size()) {
            String channelId = channels.get(selectedTab).channelId;
            if (!TextUtils.isEmpty(channelId)) {
                options.put("channelId", channelId);
            }
        }
        postList.setQuery(1, "getUserPosts2", options, true);
    }

    private void loadChannels() {
        channels.clear();
        if (pickMode) {
            // Pick mode uses a fixed set of three channel tabs and skips the statistics query.
            channels.add(new ChannelTab("原创", "56ebdbaf731956005c24be9a"));
            channels.add(new ChannelTab("新诗", "5aefccf8fb4ffe0068c149d3"));
            channels.add(new ChannelTab("随笔", "5a25149b0b616000459af427"));
            setupTabs();
            return;
        }
        // The first collection-mode tab is added synchronously with a null channel id, so channels
        // is never empty when setupTabs runs.
        channels.add(new ChannelTab(getString(R.string.post_collection_add_posts), null));
        LCUser user = LCUser.getCurrentUser();
        if (user == null) {
            setupTabs();
            return;
        }
        // Reads the user's per-channel statistics that have at least one post, most posts first,
        // including the channel object so its name and id can be read below.
        LCQuery<LCObject> query = new LCQuery<>("UserChannelStatistic");
        query.whereEqualTo("user", user);
        query.whereGreaterThan("postsCount", 0);
        query.addDescendingOrder("postsCount");
        query.include("channel");
        CloudApi.findObjects(query, new FindCallback<LCObject>() {
            @Override
            public void done(List<LCObject> stats, LCException e) {
                // When no list comes back, only the default tab remains; entries lacking a channel
                // or a channel name are skipped.
                if (stats != null) {
                    for (LCObject stat : stats) {
                        LCObject channel = stat.getLCObject("channel");
                        if (channel == null) {
                            continue;
                        }
                        String name = channel.getString("name");
                        if (TextUtils.isEmpty(name)) {
                            continue;
                        }
                        channels.add(new ChannelTab(name, channel.getObjectId()));
                    }
                }
                // setupTabs runs whatever the query returned, so loadPostsIfReady still gets its
                // chance.
                setupTabs();
            }
        });
    }

    private void setupTabs() {
        // Rebuilds the tab strip from channels in order, keeping tab positions equal to channels
        // indexes.
        tabLayout.removeAllTabs();
        for (ChannelTab channel : channels) {
            tabLayout.addTab(tabLayout.newTab().setText(channel.name));
        }
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Ignores selection of the tab already recorded in selectedTab.
                if (tab.getPosition() == selectedTab) {
                    return;
                }
                selectedTab = tab.getPosition();
                applySelectedChannel();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        loadPostsIfReady();
    }

    private void applySelectedChannel() {
        // Tab changes made before the list exists are only recorded; initPostList reads
        // selectedTab when it runs.
        if (postList == null || selectedTab >= channels.size()) {
            return;
        }
        ChannelTab channel = channels.get(selectedTab);
        postList.setChannelId(channel.channelId);
        // Reapplying the date filter reloads the list with the new channel and any chosen month.
        updateDateFilter();
    }

    // Collects the ids of all posts already in the collection, page by page.
    private void loadPostPage(final int page) {
        Map<String, Object> params = new HashMap<>();
        params.put("postCollectionId", collectionId);
        params.put("page", page);
        params.put("perPage", PAGE_SIZE);
        CloudApi.callFunction("getPostCollectionPosts", params, new FunctionCallback<List<LikePost>>() {
            @Override
            public void done(List<LikePost> posts, LCException e) {
                // A failed page shows the error and closes the screen rather than continuing with
                // a partial id set.
                if (e != null) {
                    ToastUtils.showMessage(ErrorMessageUtils.getErrorMessage(AddPostToCollectionActivity.this, e, R.string.post_collection_load_failed));
                    finish();
                    return;
                }
                if (posts != null) {
                    for (LikePost post : posts) {
                        if (post != null && !TextUtils.isEmpty(post.getObjectId())) {
                            addedPostIds.add(post.getObjectId());
                        }
                    }
                    // A full page means more may follow. With 120 posts, pages 1 and 2 return 50
                    // each and page 3 returns 20, which ends paging; exactly 100 posts costs one
                    // extra, empty request.
                    if (posts.size() >= PAGE_SIZE) {
                        loadPostPage(page + 1);
                        return;
                    }
                }
                // Reached only once paging ends, including when the function returns no list.
                channelsLoaded = true;
                loadPostsIfReady();
            }
        });
    }

    private void loadPostsIfReady() {
        // Requires the collection ids (or pick mode), at least one channel, and no list built
        // earlier.
        if (!channelsLoaded || channels.isEmpty() || listRequested) {
            return;
        }
        listRequested = true;
        initPostList();
    }

    private void togglePostInCollection(final LikePost post, boolean liked) {
        if (post == null || TextUtils.isEmpty(post.getObjectId())) {
            return;
        }
        // In pick mode a tap hands the post's text back to the caller and closes, without touching
        // any collection.
        if (pickMode) {
            String prompt = buildPostText(post);
            if (TextUtils.isEmpty(prompt)) {
                ToastUtils.showMessage("这条创作没有可添加的文字");
                return;
            }
            Intent data = new Intent();
            data.putExtra(EXTRA_RESULT_PROMPT, prompt);
            setResult(RESULT_OK, data);
            finish();
            return;
        }
        // Adds only when the row reports not liked and the id is not yet in addedPostIds; every
        // other case goes to removal. For example, a row with liked false whose id is already in
        // the set is removed.
        if (!liked && !addedPostIds.contains(post.getObjectId())) {
            Map<String, Object> params = new HashMap<>();
            params.put("postId", post.getObjectId());
            params.put("postCollectionId", collectionId);
            CloudApi.runFunction("addPostToPostCollection", params, new FunctionCallback<Object>() {
                @Override
                public void done(Object result, LCException e) {
                    if (e == null) {
                        // The id is recorded only after the server accepts it, and then the list
                        // adapter is refreshed.
                        addedPostIds.add(post.getObjectId());
                        if (postList != null) {
                            postList.notifyAdapterChanged();
                        }
                        ToastUtils.showMessage(getString(R.string.post_collection_post_added));
                        // RESULT_OK is set without finishing, so the caller learns of the change
                        // when the user leaves.
                        setResult(RESULT_OK);
                        return;
                    }
                    ToastUtils.showMessage(ErrorMessageUtils.getErrorMessage(AddPostToCollectionActivity.this, e, R.string.post_collection_load_failed));
                }
            });
            return;
        }
        removePostFromCollection(post);
    }

    /**
     * Joins the trimmed title and quote. Title T with quote Q gives T, a line break, then Q; title
     * T with an empty quote gives T. An empty title, or a title already contained in the quote,
     * gives the quote alone, which may be empty.
     */
    private static String buildPostText(LikePost post) {
        if (post == null) {
            return "";
        }
        String quote = post.getQuote() == null ? "" : post.getQuote().trim();
        String title = post.getTitle() == null ? "" : post.getTitle().trim();
        if (!TextUtils.isEmpty(title) && !quote.contains(title)) {
            return TextUtils.isEmpty(quote) ? title : title + "\n" + quote;
        }
        return quote;
    }

    /**
     * Styles the prompt as a centred, padded pill; its sizes go through dpToPx so they scale with
     * screen density.
     */
    private void styleDatePrompt() {
        if (promptView == null) {
            return;
        }
        promptView.setText(R.string.post_collection_pick_date);
        promptView.setTextColor(getResources().getColor(R.color.poetry_title_font1));
        promptView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        promptView.setIncludeFontPadding(false);
        promptView.setGravity(Gravity.CENTER);
        promptView.setBackgroundResource(R.drawable.post_collection_date_prompt);
        int horizontal = DensityUtils.dpToPx(this, 14);
        int vertical = DensityUtils.dpToPx(this, 6);
        promptView.setPadding(horizontal, vertical, horizontal, vertical);
        promptView.setMinHeight(DensityUtils.dpToPx(this, 32));
    }

    private void showDatePicker() {
        // Month picker that shows only the year and month columns.
        TimePickerView timePicker = new TimePickerView.Builder(this, new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(date);
                year = calendar.get(Calendar.YEAR);
                // Calendar months are 0-based, so 1 is added to store January as 1.
                month = calendar.get(Calendar.MONTH) + 1;
                updateDateFilter();
            }
        })
                .setType(new boolean[]{true, true, false, false, false, false})
                .setTitleText("选择年月")
                .setSubmitText("确定")
                .setCancelText("取消")
                .setTitleSize(16)
                .setTitleColor(getResources().getColor(android.R.color.black))
                .setSubmitColor(getResources().getColor(android.R.color.holo_blue_dark))
                .setCancelColor(getResources().getColor(android.R.color.holo_red_dark))
                .build();
        Calendar selectedDate = Calendar.getInstance();
        if (year > 0 && month > 0) {
            // Day 1 is set before the month so a current day such as the 31st cannot roll a short
            // month like February into the next one.
            selectedDate.set(Calendar.DAY_OF_MONTH, 1);
            selectedDate.set(Calendar.YEAR, year);
            selectedDate.set(Calendar.MONTH, month - 1);
        } else {
            selectedDate.setTime(new Date());
        }
        timePicker.setDate(selectedDate);
        timePicker.show();
    }

    private void showAddMenu() {
        // The first menu entry shows the user's postsCount field, or 0 when there is no user.
        int count = LCUser.getCurrentUser() != null
                ? LCUser.getCurrentUser().getInt("postsCount")
                : 0;
        final boolean hasYearMonth = year > 0 && month > 0;

        // Menu items: position 0 is the add-posts entry, and position 1 clears the month and
        // exists only when a month is set. Any item click reloads the list with the resulting
        // filter.
        PickerBottomSheet.Builder builder = new PickerBottomSheet.Builder(this, 0, 0, year, month);
        List<String> options = new ArrayList<>();
        options.add(getString(R.string.post_collection_add_posts) + " " + count);
        if (hasYearMonth) {
            options.add(getString(R.string.month_cancel_text));
        }

        builder.setShowHeader(true);
        builder.showItems(options, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (hasYearMonth && position == 1) {
                    year = 0;
                    month = 0;
                }
                updateDateFilter();
                builder.dismiss();
            }
        });
        // Tapping the header swaps this sheet for the year-month picker.
        builder.setHeaderClickListener(new PickerBottomSheet.YearMonthAdapter.HeaderClickListener() {
            @Override
            public void onHeaderClick(Object yearMonth) {
                builder.dismiss();
                showDatePicker();
            }
        });
    }

    private void updateDateFilter() {
        if (postList == null) {
            return;
        }
        // A chosen month becomes a second-based range from the month's start to its end; with no
        // month the filter is reset.
        if (year > 0 && month > 0) {
            postList.reloadWithTimeRange(
                    MonthTimeUtils.getMonthStartSeconds(year, month),
                    MonthTimeUtils.getMonthEndSeconds(year, month)
            );
        } else {
            postList.resetFilter();
        }
    }

    /**
     * Mirrors the add path: the id leaves addedPostIds only after the server confirms the removal.
     */
    private void removePostFromCollection(final LikePost post) {
        Map<String, Object> params = new HashMap<>();
        params.put("postId", post.getObjectId());
        params.put("postCollectionId", collectionId);
        CloudApi.runFunction("removePostFromPostCollection", params, new FunctionCallback<Object>() {
            @Override
            public void done(Object result, LCException e) {
                if (e == null) {
                    addedPostIds.remove(post.getObjectId());
                    if (postList != null) {
                        postList.notifyAdapterChanged();
                    }
                    ToastUtils.showMessage(getString(R.string.post_collection_post_removed));
                    setResult(RESULT_OK);
                    return;
                }
                ToastUtils.showMessage(ErrorMessageUtils.getErrorMessage(AddPostToCollectionActivity.this, e, R.string.post_collection_load_failed));
            }
        });
    }

    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
        // Load-more requests are ignored until the list exists.
        if (postList != null) {
            postList.loadNextPage();
        }
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        // Pull-to-refresh reloads through the current month filter rather than a plain reload.
        updateDateFilter();
    }

    /**
     * Tab label paired with its channel object id; the id is null for the collection-mode default
     * tab.
     */
    private static final class ChannelTab {
        final String name;
        final String channelId;

        ChannelTab(String name, String channelId) {
            this.name = name;
            this.channelId = channelId;
        }
    }
}
