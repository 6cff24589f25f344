/*
 * Lists the quotes of one collection kind thirty at a time in a pull-to-refresh list, with a
 * search icon that opens a search scoped to the kind. Refresh resets page to 1 and load-more
 * increments it. Each LoadQuotesTask queries the dao off the main thread at an offset derived from
 * page, then replaces or extends the shared quotes list that the ReviewAdapter reads. For
 * non-members applyMembershipCap trims the list through LibrarySearchMembershipCap, sets the
 * upsell row and stops further loading; onResume lifts that stop once the user is a member.
 */
package com.daltetec.com.xichuangzhu.poetry;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.leancloud.LCUser;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.XCZBaseFragmentActivity;
import com.daltetec.com.xichuangzhu.adapter.ReviewAdapter;
import com.daltetec.com.xichuangzhu.model.Review;
import com.daltetec.com.xichuangzhu.poetry.dao.CollectionQuotesDao;
import com.daltetec.com.xichuangzhu.search.LibrarySearchMembershipCap;
import com.daltetec.com.xichuangzhu.utils.CommonUtils2;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 按类别分页显示名句列表
 */
public class CollectionKindQuotesActivity extends XCZBaseFragmentActivity implements OnLoadMoreListener, OnRefreshListener {

    /**
     * Extra keys shared with CatagoryMoreActivity, which sends kind id and name with them.
     */
    public static final String EXTRA_KIND_ID = "kindId";
    public static final String EXTRA_KIND_NAME = "kindName";

    private SmartRefreshLayout refreshLayout;
    private ReviewAdapter adapter;
    private CollectionQuotesDao dao;
    /**
     * The same instance is handed to ReviewAdapter, so it is changed in place and notified, never
     * reassigned.
     */
    private final List<Review> quotes = new ArrayList<>();
    private String kindId;
    private String kindName;
    /**
     * One-based; onRefresh resets it and onLoadMore increments it before each load.
     */
    private int page = 1;
    private final int pageSize = 30;

    private class LoadQuotesTask extends AsyncTask<Void, Void, List<Review>> {

        @Override protected List<Review> doInBackground(Void... voids) {
            // Offset is (page − 1) × 30: page 3 reads 30 rows starting at row 60; the 1L keeps the
            // product a long.
            return dao.getQuotesByKind(kindId, (page - 1L) * pageSize, pageSize);
        }

        @Override protected void onPostExecute(List<Review> list) {
            if (isFinishing()) {
                return;
            }
            // An empty first page clears the list and hides the upsell; an empty later page only
            // ends loading, and page stays at the incremented value.
            if (list == null || list.isEmpty()) {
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
            // Page 1 replaces earlier results, later pages append to them.
            if (page == 1) {
                quotes.clear();
                refreshLayout.finishRefresh();
            } else {
                refreshLayout.finishLoadMore();
            }
            quotes.addAll(list);
            // The cap is applied to the whole accumulated list, not just the new page.
            applyMembershipCap(list.size());
            // A short page, for example 12 of 30 rows, means the kind has no more quotes.
            if (list.size() < pageSize) {
                refreshLayout.finishLoadMoreWithNoMoreData();
            }
        }
    }

    /**
     * pageItemCount is the size of the page just fetched, not of the whole list.
     */
    private void applyMembershipCap(int pageItemCount) {
        if (!CommonUtils2.isMember(LCUser.getCurrentUser())) {
            LibrarySearchMembershipCap.Display display =
                    LibrarySearchMembershipCap.display(quotes, pageSize, false);
            quotes.clear();
            quotes.addAll(display.items);
            // The upsell shows when the helper reports items beyond the cap or when the latest
            // page was full, e.g. 30 of 30 rows.
            adapter.setShowUpsell(display.hasMoreBeyondCap || pageItemCount >= pageSize);
            // Non-members are always stopped from loading further pages once the cap runs.
            refreshLayout.setNoMoreData(true);
        } else {
            adapter.setShowUpsell(false);
        }
        // Notified in both branches, since the list changed either way.
        adapter.notifyDataSetChanged();
    }

    private void openSearch(View v) {
        Intent intent = new Intent(this, CollectionKindQuotesSearchActivity.class);
        intent.putExtra(EXTRA_KIND_ID, kindId);
        startActivity(intent);
    }

    private void setupHeaderIcons() {
        View iconBar = findViewById(R.id.header_icon_bar);
        ImageView btnSearchIcon = findViewById(R.id.btn_search_icon);
        if (iconBar != null) {
            iconBar.setVisibility(View.VISIBLE);
        }
        if (btnSearchIcon != null) {
            btnSearchIcon.setVisibility(View.VISIBLE);
            btnSearchIcon.setImageResource(R.drawable.ic_search_24);
            btnSearchIcon.setImageTintList(ColorStateList.valueOf(ContextCompat.getColor(this, R.color.primaryText)));
            btnSearchIcon.setContentDescription(getString(R.string.quotes_by_collection_search_hint));
            btnSearchIcon.setOnClickListener(v -> openSearch(v));
        }
    }

    private void loadPage() {
        new LoadQuotesTask().execute();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collection_kind_quotes);
        kindId = getIntent().getStringExtra(EXTRA_KIND_ID);
        kindName = getIntent().getStringExtra(EXTRA_KIND_NAME);
        dao = new CollectionQuotesDao(this);
        TextView btnBack = findViewById(R.id.btn_back);
        btnBack.setText(R.string.sort_header_back);
        TextView title = findViewById(R.id.title_textview);
        title.setText(getString(R.string.collection_kind_quotes_title_format,
                TextUtils.isEmpty(kindName) ? "" : kindName));
        setupHeaderIcons();
        refreshLayout = findViewById(R.id.refreshLayout);
        refreshLayout.setOnLoadMoreListener(this);
        refreshLayout.setOnRefreshListener(this);
        RecyclerView recyclerView = findViewById(R.id.quotes_list);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);
        adapter = new ReviewAdapter(this, quotes);
        recyclerView.setAdapter(adapter);
        // autoRefresh fires onRefresh, which loads page 1, so no separate initial load is needed.
        refreshLayout.autoRefresh();
    }

    @Override public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
        // When the helper says the upsell applies, load-more ends without changing page or
        // querying.
        if (LibrarySearchMembershipCap.showsUpsell(CommonUtils2.isMember(LCUser.getCurrentUser()))) {
            refreshLayout.finishLoadMore();
            refreshLayout.setNoMoreData(true);
            return;
        }
        // Incremented before loading so the task reads the new page number.
        page++;
        loadPage();
    }

    @Override public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        page = 1;
        loadPage();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A user who became a member while away gets paging back; the trimmed list stays until the
        // next refresh.
        if (CommonUtils2.isMember(LCUser.getCurrentUser())) {
            adapter.setShowUpsell(false);
            refreshLayout.setNoMoreData(false);
        }
    }
}
