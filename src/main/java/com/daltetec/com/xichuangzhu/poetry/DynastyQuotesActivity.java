/*
 * Shows quotes (Review records) of one dynasty, read from the local ReviewDao in pages of 30,
 * using a fresh AsyncTask for each page. onPostExecute replaces or appends to the quotes list
 * passed to ReviewAdapter. showQuotes then trims that list for non-members through
 * LibrarySearchMembershipCap and sets the membership footer. Non-members have paging switched off
 * after each load, while members page until a short page arrives. The header button opens a
 * dynasty quote search.
 */
package com.daltetec.com.xichuangzhu.poetry;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.leancloud.LCUser;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.XCZBaseFragmentActivity;
import com.daltetec.com.xichuangzhu.adapter.ReviewAdapter;
import com.daltetec.com.xichuangzhu.dao.ReviewDao;
import com.daltetec.com.xichuangzhu.model.Review;
import com.daltetec.com.xichuangzhu.search.LibrarySearchMembershipCap;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

public class DynastyQuotesActivity extends XCZBaseFragmentActivity implements OnLoadMoreListener, OnRefreshListener {
    public static final String EXTRA_DYNASTY = "dynasty";

    private final List<Review> quotes = new ArrayList<>();
    private ReviewAdapter adapter;
    private SmartRefreshLayout refreshLayout;
    private ReviewDao dao;
    private String dynasty;
    private int page = 1;
    /**
     * Rows per page; this is also the non-member cap passed to LibrarySearchMembershipCap.
     */
    private final int pageSize = 30;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dynasty_quotes);

        dynasty = getIntent().getStringExtra(EXTRA_DYNASTY);
        dao = new ReviewDao(this);

        ((TextView) findViewById(R.id.goBack)).setText(R.string.back);
        ((TextView) findViewById(R.id.header_title)).setText(
                getString(R.string.dynasty_quotes_header,
                        TextUtils.isEmpty(dynasty) ? "" : dynasty));
        setupHeaderIcons();

        refreshLayout = findViewById(R.id.swipe_refresh_layout);
        refreshLayout.setOnLoadMoreListener(this);
        refreshLayout.setOnRefreshListener(this);
        RecyclerView recyclerView = findViewById(R.id.listview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new ReviewAdapter(this, quotes);
        adapter.setShowBackground(true);
        recyclerView.setAdapter(adapter);
        // Triggers onRefresh, which loads page 1.
        refreshLayout.autoRefresh();
    }

    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
        // When LibrarySearchMembershipCap reports an upsell for this membership state, paging
        // stops without a query.
        if (LibrarySearchMembershipCap.showsUpsell(com.daltetec.com.xichuangzhu.utils.CommonUtils2.isMember(LCUser.getCurrentUser()))) {
            refreshLayout.finishLoadMore();
            refreshLayout.setNoMoreData(true);
            return;
        }
        page++;
        loadQuotes();
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        // Page 1 makes onPostExecute clear the list before adding rows.
        page = 1;
        loadQuotes();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A user who became a member loses the footer and regains load-more; the list itself is
        // not reloaded.
        if (com.daltetec.com.xichuangzhu.utils.CommonUtils2.isMember(LCUser.getCurrentUser())) {
            adapter.setShowUpsell(false);
            refreshLayout.setNoMoreData(false);
        }
    }

    private void loadQuotes() {
        // Each load runs a new task, because an AsyncTask instance can execute only once.
        new QuotesLoadTask().execute();
    }

    /**
     * loadedSize is the row count of the latest read, not the size of the list.
     */
    private void showQuotes(int loadedSize) {
        boolean member = com.daltetec.com.xichuangzhu.utils.CommonUtils2.isMember(LCUser.getCurrentUser());
        if (!member) {
            LibrarySearchMembershipCap.Display display =
                    LibrarySearchMembershipCap.display(quotes, pageSize, false);
            quotes.clear();
            quotes.addAll(display.items);
            // The footer shows when the cap reports more, or when the last read returned a full
            // page: 30 rows suggest more exist, 12 rows do not.
            boolean showUpsell = display.hasMoreBeyondCap || loadedSize >= pageSize;
            adapter.setShowUpsell(showUpsell);
            // Non-members never page past a load, whatever the footer decision.
            refreshLayout.setNoMoreData(true);
        } else {
            adapter.setShowUpsell(false);
        }
        adapter.notifyDataSetChanged();
    }

    private void openDynastySearch(View view) {
        Intent intent = new Intent(this, DynastyQuotesSearchActivity.class);
        intent.putExtra(EXTRA_DYNASTY, dynasty);
        startActivity(intent);
    }

    private void setupHeaderIcons() {
        View header = findViewById(R.id.header);
        ImageView searchButton = findViewById(R.id.headerRightButton);
        if (header != null) header.setVisibility(View.VISIBLE);
        if (searchButton != null) {
            searchButton.setVisibility(View.VISIBLE);
            searchButton.setImageResource(R.drawable.ic_search_library);
            searchButton.setImageTintList(
                    android.content.res.ColorStateList.valueOf(
                            androidx.core.content.ContextCompat.getColor(this, R.color.dynastyIconTint)));
            searchButton.setContentDescription(getString(R.string.full_library_search_content_description));
            searchButton.setOnClickListener(this::openDynastySearch);
        }
    }

    private class QuotesLoadTask extends AsyncTask<Void, Void, List<Review>> {
        @Override
        protected List<Review> doInBackground(Void... voids) {
            // Page 3 passes (3 - 1) * 30 = 60 and 30, so each page starts after the rows of the
            // earlier pages.
            return dao.pageByDynasty(dynasty, (long) (page - 1) * pageSize, pageSize);
        }

        @Override
        protected void onPostExecute(List<Review> result) {
            // The task may finish after the screen closes; its results are then dropped.
            if (isFinishing()) {
                return;
            }
            // An empty first page clears the list and the footer; an empty later page only stops
            // paging.
            if (result == null || result.isEmpty()) {
                if (page == 1) {
                    quotes.clear();
                    adapter.setShowUpsell(false);
                    adapter.notifyDataSetChanged();
                    refreshLayout.finishRefresh();
                } else {
                    refreshLayout.finishLoadMoreWithNoMoreData();
                }
                return;
            }

            if (page == 1) {
                quotes.clear();
                refreshLayout.finishRefresh();
            } else {
                refreshLayout.finishLoadMore();
            }
            // Rows are added before showQuotes trims the list for non-members.
            quotes.addAll(result);
            showQuotes(result.size());
            // A short page, such as 12 of 30, ends paging for members too.
            if (result.size() < pageSize) {
                refreshLayout.finishLoadMoreWithNoMoreData();
            }
        }
    }
}
