/*
 * Runs a live search over one author's quotes. Each text change stores the raw keyword and calls
 * triggerSearch. triggerSearch cancels any running SearchTask, then either clears the results for
 * blank input or starts a new task with the trimmed query. SearchTask calls
 * CollectionQuotesDao.searchReviews off the main thread. Its onPostExecute refills results, the
 * list the adapter shares, and switches between the result list and the empty view.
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

import com.daltetec.com.xichuangzhu.XCZBaseFragmentActivity;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.adapter.ReviewAdapter;
import com.daltetec.com.xichuangzhu.model.Review;
import com.daltetec.com.xichuangzhu.poetry.dao.CollectionQuotesDao;
import com.daltetec.com.xichuangzhu.utils.KeyboardUtils;

import java.util.ArrayList;
import java.util.List;

public class AuthorQuotesSearchActivity extends XCZBaseFragmentActivity {

    /**
     * The intent extra key that AuthorQuoteActivity fills when it opens this screen.
     */
    public static final String EXTRA_AUTHOR_ID = "authorId";

    /**
     * Shared with resultAdapter. It is cleared and refilled in place, never replaced.
     */
    private final List<Review> results = new ArrayList<>();
    private String authorId;
    private CollectionQuotesDao reviewDao;
    private EditText searchInput;
    private RecyclerView resultList;
    private ReviewAdapter resultAdapter;
    private View emptyView;
    /**
     * Holds the untrimmed text. The adapter receives this value, while the query uses the trimmed
     * form.
     */
    private String keyword = "";
    private SearchTask searchTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dark_album_search_activity);
        authorId = getIntent().getStringExtra(EXTRA_AUTHOR_ID);
        reviewDao = new CollectionQuotesDao(this);
        ((TextView) findViewById(R.id.title_dark_content)).setText(R.string.search_quotes);
        ((TextView) findViewById(R.id.title)).setText(R.string.search);
        // The close icon may be missing from the layout, so it is checked for null before being
        // made visible.
        View ivClose = findViewById(R.id.iv_close_author_quote_search);
        if (ivClose != null) {
            ivClose.setVisibility(View.VISIBLE);
        }
        emptyView = findViewById(R.id.iv_no_search_result);
        searchInput = findViewById(R.id.et_search_author_quote);
        searchInput.setHint(R.string.search);
        resultList = findViewById(R.id.rv_search_work_result);
        resultList.setLayoutManager(new LinearLayoutManager(this));
        resultAdapter = new ReviewAdapter(this, results);
        resultAdapter.setShowBackground(true);
        resultList.setAdapter(resultAdapter);
        searchInput.setOnFocusChangeListener(this::onSearchFocusChanged);
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                keyword = s == null ? "" : s.toString();
                triggerSearch();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // Requesting focus fires onSearchFocusChanged, which opens the keyboard.
        searchInput.requestFocus();
    }

    private void onSearchFocusChanged(View view, boolean hasFocus) {
        if (hasFocus) {
            KeyboardUtils.showKeyboard(searchInput);
        }
    }

    private void triggerSearch() {
        // Cancelling keeps an older, slower query from overwriting newer results, because
        // onPostExecute returns when isCancelled is true.
        if (searchTask != null) {
            searchTask.cancel(true);
        }
        String query = keyword.trim();
        // For blank input such as "   ", the results are cleared, the empty list stays visible and
        // the "no result" view is hidden, so nothing is flagged before the user types.
        if (TextUtils.isEmpty(query)) {
            results.clear();
            resultAdapter.setKeyword(keyword);
            resultAdapter.notifyDataSetChanged();
            resultList.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
            return;
        }
        searchTask = new SearchTask(query);
        searchTask.execute();
    }

    private class SearchTask extends AsyncTask<Void, Void, List<Review>> {

        /**
         * The trimmed query, fixed when the task is created. It shadows the activity's keyword
         * field.
         */
        private final String keyword;

        SearchTask(String keyword) {
            this.keyword = keyword;
        }

        @Override
        protected List<Review> doInBackground(Void... voids) {
            // Passes authorId from the intent, the trimmed query and the fixed value 80L.
            return reviewDao.searchReviews(authorId, keyword, 80L);
        }

        @Override
        protected void onPostExecute(List<Review> data) {
            // Results are dropped when the activity is finishing or a newer keystroke has
            // cancelled this task.
            if (isFinishing() || isCancelled()) {
                return;
            }
            results.clear();
            if (data != null) {
                results.addAll(data);
            }
            // Qualified on purpose, so the adapter gets the activity's current untrimmed keyword
            // and not the task's own field.
            resultAdapter.setKeyword(AuthorQuotesSearchActivity.this.keyword);
            resultAdapter.notifyDataSetChanged();
            // An empty or null result hides the list and shows the empty view. Otherwise the list
            // is shown and the empty view hidden.
            boolean isEmpty = results.isEmpty();
            resultList.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
            emptyView.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
        }
    }
}
