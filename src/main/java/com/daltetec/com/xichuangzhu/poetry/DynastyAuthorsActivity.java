/*
 * Lists the authors of one dynasty, fetched page by page from the cloud function
 * getAuthorsByDynasty through a pull-to-refresh layout. Each fetched page is filtered by
 * presentable. processAuthors then hands it to AuthorQuotesLoader on a single background thread,
 * and AuthorListUpdater merges it back on the UI thread. Those helpers reach this activity's list,
 * adapter, DAO, refresh layout and upsell flag through package-level static accessors, so the
 * authors list is state shared between the callback, the helpers and the adapter. Non-members are
 * held to 30 authors with a membership footer, and the header buttons open author search and
 * dynasty quotes.
 */
package com.daltetec.com.xichuangzhu.poetry;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.leancloud.LCException;
import cn.leancloud.LCUser;
import cn.leancloud.callback.FunctionCallback;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.XCZBaseFragmentActivity;
import com.daltetec.com.xichuangzhu.dao.AuthorDao;
import com.daltetec.com.xichuangzhu.model.Authors;
import com.daltetec.com.xichuangzhu.model.Review;
import com.daltetec.com.xichuangzhu.search.MembershipGate;
import com.daltetec.com.xichuangzhu.search.SearchMembershipFooter;
import com.daltetec.com.xichuangzhu.utils.IntentRouter;
import com.daltetec.com.xichuangzhu.utils.StringUtils;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.valdafen.commonlib.api.CloudApi;

import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.daltetec.com.xichuangzhu.utils.ChineseConverter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DynastyAuthorsActivity extends XCZBaseFragmentActivity implements OnLoadMoreListener, OnRefreshListener {
    /**
     * Backs the adapter directly; bindData, onClick and getItemCount all index into it.
     */
    private List<Authors> authors = new ArrayList<>();
    private String dynasty;
    /**
     * The 1-based page sent to the cloud function; refresh and onResume reset it to 1, which the
     * callback treats as a replace.
     */
    private int page = 1;
    private AuthorAdapter adapter;
    private SmartRefreshLayout refreshLayout;
    private AuthorDao authorDao;
    private RecyclerView recyclerView;
    /**
     * Set by AuthorListUpdater when the footer shows; onResume uses it to reload once the user has
     * become a member.
     */
    private boolean hasUpsell;
    /**
     * Created lazily by processAuthors and shut down in onDestroy.
     */
    private ExecutorService executor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dynasty_authors);
        // The dynasty name from the intent is both the title and the query; loadAuthors may later
        // overwrite it with its converted form.
        dynasty = getIntent().getStringExtra("dynasty");
        authorDao = new AuthorDao(this);
        ((TextView) findViewById(R.id.goBack)).setText("返回");
        ((TextView) findViewById(R.id.header_title)).setText(dynasty);
        setupHeaderIcons();
        adapter = new AuthorAdapter();
        refreshLayout = findViewById(R.id.swipe_refresh_layout);
        refreshLayout.setOnLoadMoreListener(this);
        refreshLayout.setOnRefreshListener(this);
        recyclerView = findViewById(R.id.authorListView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        // Triggers onRefresh, which loads page 1.
        refreshLayout.autoRefresh();
    }

    @Override
    protected void onDestroy() {
        if (executor != null) {
            // shutdownNow interrupts a running quote load; AuthorListUpdater also checks
            // isFinishing before touching views.
            executor.shutdownNow();
            executor = null;
        }
        super.onDestroy();
    }

    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
        // Non-members stop at the capped number of authors
        if (!com.daltetec.com.xichuangzhu.utils.CommonUtils2.isMember(LCUser.getCurrentUser()) && authors.size() >= 30) {
            this.refreshLayout.finishLoadMore();
            this.refreshLayout.setNoMoreData(true);
            return;
        }
        // The page counter advances before the request, so the callback sees page > 1 and finishes
        // a load-more rather than a refresh.
        page++;
        loadAuthors();
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        // Page 1 makes the loaded list replace the current authors instead of being appended.
        page = 1;
        loadAuthors();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A user who returns as a new member while the footer was shown gets the footer cleared
        // and a reload from page 1, which lifts the 30-author cap.
        if (hasUpsell && com.daltetec.com.xichuangzhu.utils.CommonUtils2.isMember(LCUser.getCurrentUser()) && adapter != null) {
            hasUpsell = false;
            adapter.setShowUpsell(false);
            refreshLayout.setNoMoreData(false);
            page = 1;
            loadAuthors();
        }
    }

    /**
     * These package-level accessors let AuthorQuotesLoader and AuthorListUpdater reach this
     * activity's private state.
     */
    static List<Authors> getAuthors(DynastyAuthorsActivity activity) {
        return activity.authors;
    }

    static AuthorAdapter getAdapter(DynastyAuthorsActivity activity) {
        return activity.adapter;
    }

    static AuthorDao getDao(DynastyAuthorsActivity activity) {
        return activity.authorDao;
    }

    static SmartRefreshLayout getRefreshLayout(DynastyAuthorsActivity activity) {
        return activity.refreshLayout;
    }

    static void setHasUpsell(DynastyAuthorsActivity activity, boolean hasUpsell) {
        activity.hasUpsell = hasUpsell;
    }

    static boolean checkHasMoreAuthors(DynastyAuthorsActivity activity, int limit) {
        return activity.hasMoreAuthors(limit);
    }

    private void loadAuthors() {
        Map<String, String> params = new HashMap<>();
        try {
            // The converted name is stored back into dynasty, so later requests, the header button
            // extras and hasMoreAuthors all use it; a failed conversion leaves the old value.
            dynasty = ChineseConverter.getInstance().convert(dynasty);
        } catch (Exception ignored) {
        }
        params.put("dynasty", dynasty);
        params.put("page", page + "");
        CloudApi.callFunction("getAuthorsByDynasty", params, new FunctionCallback<List<Authors>>() {
            @Override
            public void done(List<Authors> objects, LCException e) {
                // A null or empty result, including a failed call, ends a refresh or stops paging;
                // on a refresh it does not clear the list.
                if (objects != null && objects.size() != 0) {
                    List<Authors> list = Authors.presentable(objects);
                    // presentable can drop every author; an empty first page then clears the list,
                    // while an empty later page ends paging.
                    if (list.isEmpty()) {
                        if (page == 1) {
                            authors.clear();
                            refreshLayout.finishRefresh();
                            adapter.notifyDataSetChanged();
                        } else {
                            refreshLayout.finishLoadMoreWithNoMoreData();
                        }
                        return;
                    }

                    // The refresh layout is finished here, before quotes load, so the spinner
                    // stops while AuthorQuotesLoader is still running.
                    boolean refresh = page == 1;
                    if (refresh) {
                        refreshLayout.finishRefresh();
                    } else {
                        refreshLayout.finishLoadMore();
                    }
                    processAuthors(list, refresh);
                } else {
                    if (page == 1) {
                        refreshLayout.finishRefresh();
                    } else {
                        refreshLayout.finishLoadMoreWithNoMoreData();
                    }
                }
            }
        });
    }

    private boolean hasMoreAuthors(int limit) {
        // Asks the DAO for limit + 1 authors: with limit 30 it requests 31, and only a 31st row
        // proves that more exist. A non-positive limit or a missing dynasty gives false.
        if (limit <= 0 || dynasty == null || dynasty.length() == 0) return false;
        List<Authors> tmp = authorDao.findAuthorsByDynasty(dynasty, limit + 1L);
        return tmp != null && tmp.size() > limit;
    }

    private void openAuthorSearch(View view) {
        Intent intent = new Intent(this, SearchAuthorActivity.class);
        intent.putExtra("dynasty", dynasty);
        startActivity(intent);
    }

    private void openDynastyQuotes(View view) {
        Intent intent = new Intent(this, DynastyQuotesActivity.class);
        intent.putExtra("dynasty", dynasty);
        startActivity(intent);
    }

    private void setupHeaderIcons() {
        View header = findViewById(R.id.header);
        ImageView searchButton = findViewById(R.id.authorSearchButton);
        ImageView quotesButton = findViewById(R.id.headerRightButton);
        if (header != null) header.setVisibility(View.VISIBLE);
        // One tint is shared by both header icons.
        android.content.res.ColorStateList tint =
                android.content.res.ColorStateList.valueOf(
                        androidx.core.content.ContextCompat.getColor(this, R.color.dynastyIconTint));
        if (searchButton != null) {
            searchButton.setVisibility(View.VISIBLE);
            searchButton.setImageResource(R.drawable.ic_search_library);
            searchButton.setImageTintList(tint);
            searchButton.setContentDescription(getString(R.string.dynasty_author_search_content_description, dynasty));
            searchButton.setOnClickListener(this::openAuthorSearch);
        }
        if (quotesButton != null) {
            quotesButton.setVisibility(View.VISIBLE);
            quotesButton.setImageResource(R.drawable.ic_single_quote);
            quotesButton.setImageTintList(tint);
            quotesButton.setContentDescription(getString(R.string.dynasty_quotes_content_description, dynasty));
            quotesButton.setOnClickListener(this::openDynastyQuotes);
        }
    }

    class AuthorViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView nameView;
        public TextView quoteView;
        private View divider;

        public AuthorViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            nameView = itemView.findViewById(R.id.nameView);
            quoteView = itemView.findViewById(R.id.quoteView);
            divider = itemView.findViewById(R.id.divider);
        }

        public void bindData(int position) {
            Authors author = authors.get(position);
            nameView.setText(StringUtils.trimOrEmpty(author.getName()));
            Review review = author.getQuotes();
            String quote = review == null ? "" : review.getQuote();
            if (StringUtils.isBlank(quote)) {
                quoteView.setText("");
                quoteView.setVisibility(View.GONE);
            } else {
                quoteView.setText(quote);
                quoteView.setVisibility(View.VISIBLE);
            }
            if (divider != null) {
                // The last author has no divider; with 3 authors, position 2 gives 3 >= 3, so the
                // divider hides.
                boolean lastItem = position + 1 >= authors.size();
                divider.setVisibility(lastItem ? View.GONE : View.VISIBLE);
            }
        }

        @Override
        public void onClick(View view) {
            int position = getAdapterPosition();
            // getAdapterPosition can return -1 while a layout is pending, so out-of-range
            // positions are ignored.
            if (position >= 0 && position < authors.size()) {
                Authors author = authors.get(position);
                IntentRouter.openAuthorPage(DynastyAuthorsActivity.this, author.getObjectId());
            }
        }
    }

    class AuthorAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * The footer row type follows the last author when showUpsell is set.
         */
        static final int VIEW_TYPE_ITEM = 0;
        static final int VIEW_TYPE_FOOTER = 1;
        private boolean showUpsell;

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            if (viewType == VIEW_TYPE_FOOTER) {
                return new FooterViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_search_membership_footer, parent, false));
            }
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_author, parent, false);
            return new AuthorViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof FooterViewHolder) {
                // The footer's action goes through MembershipGate.allowMember for this activity.
                SearchMembershipFooter.bind(holder.itemView, v -> MembershipGate.allowMember(DynastyAuthorsActivity.this));
            } else {
                ((AuthorViewHolder) holder).bindData(position);
            }
        }

        @Override
        public int getItemCount() {
            // One extra footer row is added only when the upsell is on and the list is non-empty:
            // 30 authors give 31 items, and an empty list gives 0.
            return authors.size() + (showUpsell && !authors.isEmpty() ? 1 : 0);
        }

        @Override
        public int getItemViewType(int position) {
            // The index just past the last author is the footer; with showUpsell off, every
            // position is an author.
            return showUpsell && position == authors.size() ? VIEW_TYPE_FOOTER : VIEW_TYPE_ITEM;
        }

        void setShowUpsell(boolean showUpsell) {
            // Redraws only on an actual change, so repeated calls from the updater and onResume do
            // not trigger extra redraws.
            if (this.showUpsell == showUpsell) {
                return;
            }
            this.showUpsell = showUpsell;
            notifyDataSetChanged();
        }

        class FooterViewHolder extends RecyclerView.ViewHolder {
            FooterViewHolder(@NonNull View itemView) {
                super(itemView);
            }
        }
    }

    private void processAuthors(List<Authors> list, boolean replace) {
        // A single-thread executor runs quote loads in submission order, so pages are appended in
        // the order their callbacks arrived; a new executor is made if the old one was shut down.
        if (executor == null || executor.isShutdown()) {
            executor = Executors.newSingleThreadExecutor();
        }
        executor.execute(new AuthorQuotesLoader(this, list, replace));
    }
}
