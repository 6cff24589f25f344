/*
 * Searches stored reviews within one dynasty as the user types, and shows the matches in a
 * RecyclerView. Every text change stores the raw text in `query` and calls search(). search()
 * cancels any running task, then either clears the list for a blank query or starts a SearchTask
 * with the trimmed text. The task queries ReviewDao off the main thread. onPostExecute refills the
 * shared `results` list, applies the membership cap, and switches between the list and the empty
 * view. `hasMoreBeyondCap` records whether the cap cut the results, and onResume uses it to rerun
 * the search.
 */
package com.daltetec.com.xichuangzhu.poetry;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.leancloud.LCUser;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.XCZBaseFragmentActivity;
import com.daltetec.com.xichuangzhu.adapter.ReviewAdapter;
import com.daltetec.com.xichuangzhu.dao.ReviewDao;
import com.daltetec.com.xichuangzhu.model.Review;
import com.daltetec.com.xichuangzhu.search.LibrarySearchMembershipCap;
import com.daltetec.com.xichuangzhu.utils.CommonUtils2;
import com.daltetec.com.xichuangzhu.utils.KeyboardUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 按朝代筛选的搜索页面
 */
public class DynastyQuotesSearchActivity extends XCZBaseFragmentActivity {
    /**
     * Intent extra key for the dynasty filter; if the extra is absent, `dynasty` stays null and is
     * passed to the DAO as is.
     */
    public static final String EXTRA_DYNASTY = "dynasty";

    private ReviewDao dao;
    private EditText searchInput;
    private RecyclerView resultList;
    private View emptyView;
    private ReviewAdapter adapter;
    private String dynasty;
    /**
     * Kept non-null so that search() can always call trim(); onTextChanged maps a null
     * CharSequence to an empty string.
     */
    private String query = "";
    /**
     * The most recently started task, kept so that the next keystroke can cancel it.
     */
    private SearchTask searchTask;
    /**
     * The adapter holds this same instance, so it is only cleared and refilled in place and then
     * followed by a notify call.
     */
    private final List<Review> results = new ArrayList<>();
    /**
     * True only after a capped search for a non-member dropped results; a blank query resets it to
     * false.
     */
    private boolean hasMoreBeyondCap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dynasty_quotes_search);
        dynasty = getIntent().getStringExtra(EXTRA_DYNASTY);
        dao = new ReviewDao(this);

        ((TextView) findViewById(R.id.toolbar_title)).setText(R.string.action_search);
        ((TextView) findViewById(R.id.filter_text)).setText(R.string.dynasty_quotes_search_hint);
        View dynastyButton = findViewById(R.id.filter_button);
        // The layout may lack a filter button, hence the null check.
        if (dynastyButton != null) {
            dynastyButton.setVisibility(View.VISIBLE);
        }
        emptyView = findViewById(R.id.empty_view);
        searchInput = findViewById(R.id.filter_input);
        searchInput.setHint(R.string.dynasty_quotes_search_hint);

        resultList = findViewById(R.id.result_list);
        resultList.setLayoutManager(new LinearLayoutManager(this));
        adapter = new ReviewAdapter(this, results);
        adapter.setShowBackground(true);
        resultList.setAdapter(adapter);

        searchInput.setOnFocusChangeListener((v, hasFocus) -> onSearchFocusChanged(v, hasFocus));
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                query = charSequence == null ? "" : charSequence.toString();
                search();
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
        // Gaining focus fires the focus listener set above, which opens the keyboard when the
        // screen starts.
        searchInput.requestFocus();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reruns only if the last results were cut and the current user now counts as a member, so
        // the uncapped list replaces the upsell.
        if (hasMoreBeyondCap && CommonUtils2.isMember(LCUser.getCurrentUser())) {
            search();
        }
    }

    // 非会员只显示前 30 条结果，其余以升级提示代替
    private void capResults() {
        LCUser user = LCUser.getCurrentUser();
        boolean member = CommonUtils2.isMember(user);
        // Passes the full result list, the limit 30 and the member flag; the returned Display
        // carries both the items to show and whether any were dropped.
        LibrarySearchMembershipCap.Display display =
            LibrarySearchMembershipCap.display(results, 30, member);
        results.clear();
        results.addAll(display.items);
        hasMoreBeyondCap = display.hasMoreBeyondCap;
        // The adapter's upsell row follows the same flag that onResume checks.
        adapter.setShowUpsell(hasMoreBeyondCap);
    }

    private void onSearchFocusChanged(View v, boolean hasFocus) {
        if (hasFocus) {
            KeyboardUtils.showKeyboard(searchInput);
        }
    }

    private void search() {
        if (searchTask != null) {
            // A cancelled AsyncTask does not deliver onPostExecute, so results from an older
            // keystroke cannot overwrite newer ones.
            searchTask.cancel(true);
        }
        // Whitespace-only input counts as blank; for example "  " clears the list without running
        // a query.
        if (TextUtils.isEmpty(query.trim())) {
            results.clear();
            hasMoreBeyondCap = false;
            adapter.setShowUpsell(false);
            adapter.setKeyword(query);
            adapter.notifyDataSetChanged();
            // A blank query shows the empty list rather than the empty view, so "no results"
            // appears only after a real search.
            resultList.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        } else {
            // The trimmed text is sent to the DAO, so " 李白 " is searched as "李白".
            searchTask = new SearchTask(query.trim());
            searchTask.execute();
        }
    }

    private class SearchTask extends AsyncTask<Void, Void, List<Review>> {
        private final String queryText;

        SearchTask(String queryText) {
            this.queryText = queryText;
        }

        @Override
        protected List<Review> doInBackground(Void... voids) {
            // Runs on a worker thread and reads the activity's `dao` and `dynasty` fields.
            return dao.searchReviews(dynasty, queryText, 80L);
        }

        @Override
        protected void onPostExecute(List<Review> searchResults) {
            if (isFinishing() || isCancelled()) {
                return;
            }
            results.clear();
            // A null result is treated the same as no matches.
            if (searchResults != null) {
                results.addAll(searchResults);
            }
            // The cap is applied before notifying, so the adapter sees the capped list and the
            // upsell flag together.
            capResults();
            // Highlights with the current `query` field, which is untrimmed, rather than this
            // task's trimmed `queryText`.
            adapter.setKeyword(query);
            adapter.notifyDataSetChanged();

            // Emptiness is measured after capping.
            boolean isEmpty = results.isEmpty();
            resultList.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
            emptyView.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
        }
    }
}
