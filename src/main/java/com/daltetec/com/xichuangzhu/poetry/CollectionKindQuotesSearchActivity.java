/*
 * Searches the quotes of one collection kind as the user types and shows the matches in a list,
 * with a membership-based cap on how many appear. Each text change stores the query and calls
 * performSearch, which cancels any running SearchTask and either clears the screen for a blank
 * query or starts a new task with the trimmed text. The task queries the DAO on a worker thread.
 * Its onPostExecute refills the shared results list, trims it through applyMembershipCap, and
 * switches between the list and the empty view. onResume repeats the search when the last result
 * set was cut and the user is now a member.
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
import com.daltetec.com.xichuangzhu.model.Review;
import com.daltetec.com.xichuangzhu.poetry.dao.CollectionQuotesDao;
import com.daltetec.com.xichuangzhu.search.LibrarySearchMembershipCap;
import com.daltetec.com.xichuangzhu.utils.CommonUtils2;
import com.daltetec.com.xichuangzhu.utils.KeyboardUtils;

import java.util.ArrayList;
import java.util.List;

public class CollectionKindQuotesSearchActivity extends XCZBaseFragmentActivity {

    public static final String KIND_ID = "kindId";

    /**
     * The adapter gets this same list instance, so results are always changed in place and then
     * announced with notifyDataSetChanged; replacing the list would leave the adapter showing a
     * stale one.
     */
    private final List<Review> results = new ArrayList<>();
    private String kindId;
    /**
     * Holds the raw, untrimmed text; it is trimmed only for the blank check and for the task,
     * while the adapter keyword receives it untrimmed.
     */
    private String query = "";
    /**
     * Set from the membership cap: true when results were cut, which also turns on the upsell row
     * and lets onResume rerun the search.
     */
    private boolean hasMore;
    private CollectionQuotesDao reviewDao;
    private ReviewAdapter adapter;
    private EditText searchInput;
    private RecyclerView resultList;
    private View emptyView;
    private SearchTask searchTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_channel_search);
        kindId = getIntent().getStringExtra(KIND_ID);
        reviewDao = new CollectionQuotesDao(this);
        ((TextView) findViewById(R.id.common_head_title)).setText(R.string.search);
        ((TextView) findViewById(R.id.search_input)).setText(R.string.search_hint);
        View introBtn = findViewById(R.id.introduction_btn);
        if (introBtn != null) {
            introBtn.setVisibility(View.VISIBLE);
        }
        emptyView = findViewById(R.id.search_empty);
        searchInput = findViewById(R.id.channel_search_input);
        searchInput.setHint(R.string.search_hint);
        resultList = findViewById(R.id.search_result_list);
        resultList.setLayoutManager(new LinearLayoutManager(this));
        adapter = new ReviewAdapter(this, results);
        resultList.setAdapter(adapter);
        // requestFocus at the end of onCreate fires this listener, so the soft keyboard opens as
        // soon as the screen appears.
        searchInput.setOnFocusChangeListener((v, hasFocus) -> showKeyboard(v, hasFocus));
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every keystroke starts a new search; a null sequence counts as an empty query.
                query = s == null ? "" : s.toString();
                performSearch();
            }

            @Override
            public void afterTextChanged(Editable s) { }
        });
        searchInput.requestFocus();
    }

    private void showKeyboard(View view, boolean hasFocus) {
        if (hasFocus) {
            KeyboardUtils.showSoftInput(searchInput);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reruns only when the last results were capped and the current user now counts as a
        // member, so the full list replaces the capped one.
        if (hasMore && CommonUtils2.isMember(LCUser.getCurrentUser())) {
            performSearch();
        }
    }

    private void performSearch() {
        if (searchTask != null) {
            // A cancelled AsyncTask ends in onCancelled instead of onPostExecute, so an older,
            // slower query cannot overwrite the results of a newer one.
            searchTask.cancel(true);
        }
        // A blank or whitespace-only query never reaches the DAO; it clears the list and hides the
        // upsell, showing the empty list rather than the empty view.
        if (TextUtils.isEmpty(query.trim())) {
            results.clear();
            hasMore = false;
            adapter.setShowUpsell(false);
            adapter.setKeyword(query);
            adapter.notifyDataSetChanged();
            resultList.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
            return;
        }
        searchTask = new SearchTask(query.trim());
        searchTask.execute();
    }

    /**
     * Passes the full result set, a cap of 30 and the membership flag, then replaces results with
     * the returned items and keeps hasMoreBeyondCap for the upsell and onResume.
     */
    private void applyMembershipCap() {
        boolean isVIP = CommonUtils2.isMember(LCUser.getCurrentUser());
        LibrarySearchMembershipCap.Display display = LibrarySearchMembershipCap.display(results, 30, isVIP);
        results.clear();
        results.addAll(display.items);
        hasMore = display.hasMoreBeyondCap;
        adapter.setShowUpsell(hasMore);
    }

    private class SearchTask extends AsyncTask<Void, Void, List<Review>> {
        private final String searchQuery;

        SearchTask(String q) {
            searchQuery = q;
        }

        @Override
        protected List<Review> doInBackground(Void... voids) {
            // Runs off the main thread with the kind id from the intent extra, the trimmed query
            // and a limit argument of 80.
            return reviewDao.searchQuotes(kindId, searchQuery, 80L);
        }

        @Override
        protected void onPostExecute(List<Review> reviews) {
            // Skips updating views once the activity is finishing or this task has been cancelled.
            if (isFinishing() || isCancelled()) {
                return;
            }
            results.clear();
            // A null result is treated like an empty one, so the empty view is shown.
            if (reviews != null) {
                results.addAll(reviews);
            }
            applyMembershipCap();
            adapter.setKeyword(query);
            adapter.notifyDataSetChanged();
            // Emptiness is checked after the cap has been applied.
            boolean showEmpty = results.isEmpty();
            resultList.setVisibility(showEmpty ? View.GONE : View.VISIBLE);
            emptyView.setVisibility(showEmpty ? View.VISIBLE : View.GONE);
        }
    }
}
