/*
 * Shows the user's liked quotes as a paged RecyclerView, with dynasty, author and kind filters in
 * a collapsible app bar. loadPage sends a cloud request for the current page and filters, tagged
 * with a fresh requestCounter value. LikedQuotesCallback fills reviews and quoteIds from the
 * reply, and LoadMoreCheckTask or the scroll listener advance page for further loads. Changing a
 * filter resets to page 1, which makes any reply still in flight stale. A long press deletes a
 * like through a separate cloud call and removes the row locally.
 */
package com.daltetec.com.xichuangzhu.poetry;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.leancloud.LCException;
import cn.leancloud.LCObject;
import cn.leancloud.callback.FunctionCallback;

import com.google.android.material.appbar.AppBarLayout;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.XCZBaseFragmentActivity;
import com.daltetec.com.xichuangzhu.adapter.ReviewAdapter;
import com.daltetec.com.xichuangzhu.model.Authors;
import com.daltetec.com.xichuangzhu.model.Review;
import com.daltetec.com.xichuangzhu.utils.CommonUtils2;
import com.daltetec.com.xichuangzhu.utils.DialogBuilders;
import com.daltetec.com.xichuangzhu.utils.DividerDecoration;
import com.daltetec.com.xichuangzhu.utils.LoadingDialog;
import com.daltetec.com.xichuangzhu.utils.LogUtils;
import com.daltetec.com.xichuangzhu.utils.ToastUtils;
import com.daltetec.com.xichuangzhu.widget.CollectFiltersView;
import com.valdafen.commonlib.api.CloudApi;
import com.valdafen.commonlib.utils.AppUtils;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 收藏的金句列表，支持按朝代、作者、体裁筛选并分页加载。
 */
public class QuoteCollectionActivity extends XCZBaseFragmentActivity {
    RecyclerView recyclerView;
    /**
     * The 1-based page to request next. The scroll listener, the filter listener and
     * LoadMoreCheckTask set it before calling loadPage, and the callback rolls it back when a page
     * fails.
     */
    int page = 1;
    /**
     * Page size sent to the server; the callback also uses it as the threshold for deciding
     * whether more pages exist.
     */
    int perPage = 30;
    ReviewAdapter adapter;
    private TextView filterSummary;
    private CollectFiltersView filtersView;
    private AppBarLayout appBarLayout;
    private LinearLayout expandToggle;
    private ImageView arrowView;
    private boolean appBarExpanded = false;
    LoadingDialog loadingDialog;
    TextView emptyView;
    private String kindFilter;

    private String dynastyFilter;

    private Authors authorFilter;

    /**
     * Set by loadPage and cleared by a current reply; it keeps the scroll listener and
     * LoadMoreCheckTask from starting a second request.
     */
    boolean loading = false;
    boolean hasMore = true;
    /**
     * 请求序号：回包时与当前值比较，旧请求的结果会被丢弃。
     */
    int requestCounter = 0;

    /**
     * Backing list shared with the adapter, so every change here must be followed by an adapter
     * notify call.
     */
    List<Review> reviews = new ArrayList<>();
    private TextView likeHintView;
    /**
     * Whether the like-count tip has been filled from the server since the last resume or
     * deletion. While false, maybeShowLikeTip may fill the tip from the local list size.
     */
    private boolean likeSynced;
    Map<Integer, LCObject> quoteObjects = new HashMap<>(); // key: quoteId, value: 收藏记录
    /**
     * Ids loaded so far, which the callback uses to skip quotes repeated across pages.
     */
    final Set<Integer> quoteIds = new HashSet<>();       // 已加载的金句ID，用于去重

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_liked);
        loadingDialog = new LoadingDialog(this);
        initView();

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener(){
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Reaching the bottom, where the list cannot scroll down further, triggers the
                // next page unless a load is running or the last reply showed no more data.
                if (!loading && hasMore && !recyclerView.canScrollVertically(1)) {
                    page++;
                    loadPage();
                }
            }
        });

        loadPage();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the liked-quote count on every resume; the runnable marks the count as synced
        // when the loader invokes it.
        WorksCountLoader.loadCountInto(this, likeHintView, "LikeQuote", new Runnable() {
            @Override
            public void run() { likeSynced = true; }
        });
    }

    /**
     * On success, refreshes the count and removes the matching row. reviews is searched by id
     * because positions may have shifted since the long press.
     */
    private void unlikeQuote(final int quoteId) {
        Map<String, Object> params = new HashMap<>();
        params.put("quoteLocalId", quoteId);
        CloudApi.callFunction("unlikeQuote", params, new FunctionCallback<Object>() {
            @Override
            public void done(Object result, LCException e) {
                // The reply may arrive after the activity is gone, in which case all UI work is
                // skipped.
                if (!AppUtils.isActivityAlive(QuoteCollectionActivity.this)) return;
                if (e == null) {
                    ToastUtils.showMessage("删除成功");
                    // Cleared so the tip can fall back to the local count until the refreshed
                    // server count arrives.
                    likeSynced = false;
                    // 刷新收藏数量提示
                    WorksCountLoader.loadCountInto(QuoteCollectionActivity.this, likeHintView,
                            "LikeQuote",
                            new Runnable() {
                                @Override
                                public void run() { likeSynced = true; }
                            });
                    // 从当前列表删除
                    int index = -1;
                    for (int i = 0; i < reviews.size(); i++) {
                        if (reviews.get(i).getId() == quoteId) {
                            index = i; break;
                        }
                    }
                    if (index >= 0) {
                        reviews.remove(index);
                        adapter.notifyItemRemoved(index);
                    } else {
                        // If the row is no longer listed, a full refresh keeps the adapter in step
                        // with reviews.
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    ToastUtils.showMessage("删除失败，请重试");
                }
            }
        });
    }

    /**
     * Maps a localized kind label from the filter view to the code sent as the kind parameter. It
     * compares against string resources, so it follows the current locale.
     */
    private String toKindCode(String label) {
        if (getString(R.string.filter_kind_shi).equals(label)) return "shi";
        if (getString(R.string.filter_kind_ci).equals(label)) return "ci";
        if (getString(R.string.filter_kind_wen).equals(label)) return "wen";
        if (getString(R.string.filter_kind_qu).equals(label)) return "qu";
        if (getString(R.string.filter_kind_fu).equals(label)) return "fu";
        return "";
    }

    private void initView() {
        expandToggle = findViewById(R.id.header_toggle);
        arrowView = findViewById(R.id.arrow_view);
        filterSummary = findViewById(R.id.filter_summary);
        filtersView = findViewById(R.id.filters);
        filtersView.setType(1);
        appBarLayout = findViewById(R.id.app_bar);
        recyclerView = findViewById(R.id.review_recycler_view);
        emptyView = findViewById(R.id.empty_view);
        likeHintView = findViewById(R.id.like_quote_hint);

        View searchIcon = findViewById(R.id.search_icon);
        searchIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(QuoteCollectionActivity.this, InnerSearchActivity.class);
                intent.putExtra("type", getResources().getString(R.string.quote_search));
                // The search screen receives the currently loaded list through a static setter
                // rather than through the intent.
                InnerSearchActivity.setPendingReviews(reviews);
                startActivity(intent);
            }
        });

        filtersView.setChangeListener(new CollectFiltersView.FilterChangeListener() {
            @Override
            public void onTypeChanged(int selectedType) {
            }

            @Override
            public void onFilterChanged(String dynasty, Authors author, String kind) {
                dynastyFilter = dynasty;
                kindFilter = kind;
                authorFilter = author;
                LogUtils.e("sel===="+dynastyFilter+kindFilter);
                // Joins the filters that are set with " - ", so a dynasty and an author give
                // "dynasty - author". With no filter set, the all-filters label is shown.
                StringBuilder summaryBuilder = new StringBuilder();
                if (!TextUtils.isEmpty(dynasty)) {
                    summaryBuilder.append(dynasty);
                }
                if (author != null) {
                    if (!TextUtils.isEmpty(summaryBuilder)) {
                        summaryBuilder.append(" - ");
                    }
                    summaryBuilder.append(author.getName());
                }
                if (!TextUtils.isEmpty(kind)) {
                    if (!TextUtils.isEmpty(summaryBuilder)) {
                        summaryBuilder.append(" - ");
                    }
                    summaryBuilder.append(kind);
                }
                if (TextUtils.isEmpty(summaryBuilder)) {
                    summaryBuilder.append(QuoteCollectionActivity.this.getString(R.string.all_filters));
                }
                filterSummary.setText(summaryBuilder);
                // A filter change restarts from page 1, and loadPage bumps requestCounter so
                // replies for the old filter are ignored.
                page = 1;
                hasMore = true;
                loadPage();
            }
        });

        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // An offset of 0 means fully expanded, and an offset equal to the total scroll
                // range means fully collapsed. Offsets in between leave the state and the arrow
                // unchanged.
                if (verticalOffset == 0) {
                    appBarExpanded = true;
                    arrowView.setRotation(180);
                } else if (Math.abs(verticalOffset) >= appBarLayout.getTotalScrollRange()) {
                    appBarExpanded = false;
                    arrowView.setRotation(0);
                }
            }
        });

        // The header starts collapsed, because appBarExpanded is initialised to false.
        appBarLayout.setExpanded(appBarExpanded);

        expandToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                appBarExpanded = !appBarExpanded;
                appBarLayout.setExpanded(appBarExpanded, true);
                if (appBarExpanded) {
                    recyclerView.smoothScrollToPosition(0);
                }
            }
        });

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter holds the same reviews list that the callbacks change.
        adapter = new ReviewAdapter(this, reviews);
        recyclerView.addItemDecoration(new DividerDecoration(this, CommonUtils2.dpToPx(this, 15f), 1));
        recyclerView.setAdapter(adapter);

        adapter.setListener(new ReviewAdapter.OnReviewLongClickListener() {
            @Override
            public void onItemLongClick(final int position) {
                // Guards against a position that no longer matches the list, for example after a
                // deletion.
                if (position < 0 || position >= reviews.size()) return;
                // The id is captured now, so the dialog deletes this quote even if the list
                // changes before a choice is made.
                final int reviewId = reviews.get(position).getId();
                String[] items = new String[]{"删除"};
                DialogBuilders.createDialogBuilder(QuoteCollectionActivity.this)
                        .setItems(items, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // There is only one item, so any non-negative index means delete.
                                if (which < 0) return;
                                unlikeQuote(reviewId);
                            }
                        })
                        .show();
            }
        });
    }

    /**
     * 按当前页码与筛选条件加载收藏的金句；第一页时显示加载框。
     */
    void loadPage() {
        LogUtils.e("scr======load");
        // A first-page load assumes more data again and shows the blocking dialog; later pages
        // load without it.
        if (page == 1) {
            hasMore = true;
        }
        // Each call gets a new id, and replies carrying an older id are discarded by the callback
        // and by LoadMoreCheckTask.
        final int thisRequestId = ++requestCounter;
        loading = true;
        if (page == 1 && loadingDialog != null) {
            loadingDialog.show();
        }

        HashMap<String, Object> params = new HashMap<>();
        params.put("page", page);
        params.put("perPage", perPage);
        // Only filters that are set are sent, so an unfiltered request carries just page and
        // perPage.
        if (!TextUtils.isEmpty(dynastyFilter)) params.put("dynasty", dynastyFilter);
        if (authorFilter != null) params.put("authorId", authorFilter.getObjectId());
        if (!TextUtils.isEmpty(kindFilter)) params.put("kind", toKindCode(kindFilter));

        // The callback captures the page number, so a failure rollback and the follow-up load
        // refer to this page even if activity.page changes meanwhile.
        LikedQuotesCallback callback = new LikedQuotesCallback(this, thisRequestId, page);
        CloudApi.callListFunction("getLikedQuotes", params, callback);
    }

    private boolean hasActiveFilter() {
        return !TextUtils.isEmpty(dynastyFilter)
                || authorFilter != null
                || !TextUtils.isEmpty(kindFilter);
    }

    /**
     * 数量尚未同步、无筛选且没有更多数据时，用当前列表条数更新收藏数量提示。
     */
    void maybeShowLikeTip() {
        // With no filter and every page loaded, reviews.size() covers the whole unfiltered list,
        // so it is shown as the count until the server count arrives.
        if (!likeSynced && !hasActiveFilter() && !hasMore) {
            WorksCountLoader.setCountText(likeHintView, reviews.size());
        }
    }

    /** 按给定的金句ID顺序排列 Review，不在列表中的排到最后。 */
    class ReviewOrderComparator implements Comparator<Review> {
        private List<Integer> order;

        public ReviewOrderComparator(List<Integer> order) {
            this.order = order;
        }

        @Override
        public int compare(Review first, Review second) {
            // indexOf does a linear scan on each comparison. For example, order [7, 3] sorts ids
            // 3, 9, 7 into 7, 3, 9, because 9 is absent and maps to Integer.MAX_VALUE.
            int firstIndex = order.indexOf(first.getId());
            int secondIndex = order.indexOf(second.getId());
            return Integer.compare(firstIndex < 0 ? Integer.MAX_VALUE : firstIndex,
                    secondIndex < 0 ? Integer.MAX_VALUE : secondIndex);
        }
    }
}
