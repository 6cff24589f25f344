/*
 * Searches the user's browsing history by keyword, either the works or the reviews, depending on
 * the tab passed in. Each text change cancels the running SearchTask and starts a new one. The
 * task reads the history ids, queries the DAO with the typed keyword and, when it differs, with
 * its simplified or traditional conversion. It merges the hits by id and reorders them to follow
 * the history. On the UI thread it refills the reviews and works lists that the adapters hold,
 * then notifies the adapter for the active tab.
 */
package com.daltetec.com.xichuangzhu.poetry;

import android.content.Context;
import android.content.Intent;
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

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.XCZBaseFragmentActivity;
import com.daltetec.com.xichuangzhu.XichuangzhuApplication;
import com.daltetec.com.xichuangzhu.adapter.ReviewAdapter;
import com.daltetec.com.xichuangzhu.dao.ReviewDao;
import com.daltetec.com.xichuangzhu.dao.WorksDao;
import com.daltetec.com.xichuangzhu.model.Review;
import com.daltetec.com.xichuangzhu.poetry.adapter.WorksSearchAdapter;
import com.daltetec.com.xichuangzhu.poetry.menu.BrowsingHistory;
import com.daltetec.com.xichuangzhu.poetry.model.Works;
import com.daltetec.com.xichuangzhu.utils.KeyboardUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.daltetec.com.xichuangzhu.utils.ChineseConverter;

public class LibraryBrowsingHistorySearchActivity extends XCZBaseFragmentActivity {

    /**
     * Read in onCreate with a default of 0, so starting without this extra opens the review
     * search.
     */
    public static final String EXTRA_TAB = "tab";

    // 1 shows works, any other value shows reviews
    private int tabType = 0;
    private EditText searchEdit;
    private RecyclerView resultList;
    private View emptyView;

    /**
     * These lists are handed to the adapters in onCreate and are only cleared and refilled in
     * place, so the adapters see new results after a notify call.
     */
    private final List<Review> reviews = new ArrayList<>();
    private final List<Works> works = new ArrayList<>();

    private ReviewAdapter reviewAdapter;
    private WorksSearchAdapter worksAdapter;
    /**
     * The most recently started task; the next keystroke cancels it before starting another.
     */
    private SearchTask searchTask;

    public static void start(Context context, int tab) {
        Intent intent = new Intent(context, LibraryBrowsingHistorySearchActivity.class);
        intent.putExtra(EXTRA_TAB, tab);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_poetry_favorites_search);
        tabType = getIntent().getIntExtra(EXTRA_TAB, 0);

        TextView titleView = findViewById(R.id.nav_title_poetry);
        titleView.setText(tabType == 1 ? R.string.library_search_works : R.string.library_search_quotes);
        View rightAction = findViewById(R.id.poetry_right_action);
        if (rightAction != null) {
            rightAction.setVisibility(View.GONE);
        }
        findViewById(R.id.nav_back_create).setVisibility(View.VISIBLE);

        emptyView = findViewById(R.id.poetry_empty_message);
        searchEdit = findViewById(R.id.search_edit);
        searchEdit.setHint(tabType == 1 ? R.string.library_search_works : R.string.library_search_quotes);
        
        resultList = findViewById(R.id.search_result_list);
        resultList.setLayoutManager(new LinearLayoutManager(this));
        reviewAdapter = new ReviewAdapter(this, reviews);
        worksAdapter = new WorksSearchAdapter(this, works);
        // Both adapters are built but only the one for the current tab is attached;
        // refreshAdapters still gives the keyword to both.
        resultList.setAdapter(tabType == 1 ? worksAdapter : reviewAdapter);

        searchEdit.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                KeyboardUtils.showKeyboard(searchEdit);
            }
        });

        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Fires on every edit, so each keystroke triggers a background search.
                search(s == null ? "" : s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        View clearBtn = findViewById(R.id.search_clear_btn);
        if (clearBtn != null) {
            // Setting empty text goes through onTextChanged, so clearing reaches the empty-keyword
            // branch of search.
            clearBtn.setOnClickListener(v -> searchEdit.setText(""));
        }
        
        // Gaining focus here also runs the focus listener above, which brings up the keyboard.
        searchEdit.requestFocus();
    }

    private void search(String keyword) {
        // Cancelling the old task, together with the isCancelled check in onPostExecute, keeps a
        // slower earlier search from overwriting newer results.
        if (searchTask != null) {
            searchTask.cancel(true);
        }
        String normalizedKeyword = keyword.trim();
        // Whitespace-only input such as "  " trims to empty: the lists are cleared and the empty
        // list is shown, not the empty-result message.
        if (TextUtils.isEmpty(normalizedKeyword)) {
            reviews.clear();
            works.clear();
            refreshAdapters();
            resultList.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
            return;
        }
        searchTask = new SearchTask(normalizedKeyword);
        searchTask.execute();
    }

    /**
     * Returns a List of Works for tab 1, otherwise a List of Review, typed as Object so one task
     * serves both tabs.
     */
    private class SearchTask extends AsyncTask<Void, Void, Object> {

        private final String keyword;

        SearchTask(String keyword) {
            this.keyword = keyword;
        }

        @Override
        protected Object doInBackground(Void... params) {
            // Converted once up front; if the conversion returns the same text, each branch runs a
            // single query instead of two.
            String convertedKeyword = convertKeyword(keyword);
            if (tabType == 1) {
                // The history ids supply the final ordering; the DAO result is only a set of hits
                // that pickWorksByIds reorders.
                List<Integer> ids = BrowsingHistory.getWorkIds(LibraryBrowsingHistorySearchActivity.this);
                WorksDao dao = new WorksDao(LibraryBrowsingHistorySearchActivity.this);
                List<Works> searchedWorks = dao.findWorksByIds(ids, keyword);
                if (convertedKeyword.equals(keyword)) {
                    return pickWorksByIds(searchedWorks, ids);
                }
                List<Works> convertedWorks = dao.findWorksByIds(ids, convertedKeyword);
                // Hits from the typed keyword come before hits found only through the converted
                // keyword; the reorder by ids then sets the final order.
                return pickWorksByIds(mergeWorks(searchedWorks, convertedWorks), ids);
            }

            List<Integer> ids = BrowsingHistory.getQuoteIds(LibraryBrowsingHistorySearchActivity.this);
            ReviewDao reviewDao = new ReviewDao(LibraryBrowsingHistorySearchActivity.this);
            List<Review> searchedReviews = reviewDao.searchLoadedReviews(ids, keyword);
            if (convertedKeyword.equals(keyword)) {
                return pickReviewsByIds(searchedReviews, ids);
            }

            List<Review> convertedReviews = reviewDao.searchLoadedReviews(ids, convertedKeyword);
            return pickReviewsByIds(mergeReviews(searchedReviews, convertedReviews), ids);
        }

        @Override
        protected void onPostExecute(Object result) {
            // Skips updating views when the activity is closing or a newer search has replaced
            // this one.
            if (isFinishing() || isCancelled()) {
                return;
            }
            reviews.clear();
            works.clear();
            // Items are sorted into the two lists by runtime type; for a given tab only one of
            // them ends up filled.
            if (result instanceof List<?>) {
                for (Object item : (List<?>) result) {
                    if (item instanceof Review) {
                        reviews.add((Review) item);
                    } else if (item instanceof Works) {
                        works.add((Works) item);
                    }
                }
            }
            refreshAdapters();
            // Emptiness is judged only on the list for the active tab.
            boolean isEmpty = tabType == 1 ? works.isEmpty() : reviews.isEmpty();
            resultList.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
            emptyView.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
            if (emptyView instanceof TextView) {
                ((TextView) emptyView).setText(R.string.browsing_history_search_empty);
            }
        }

    }

    // Converts the keyword according to the app's text mode; on failure the keyword is returned as is.
    private static String convertKeyword(String keyword) {
        try {
            ChineseConverter converter = ChineseConverter.getInstance();
            // Text mode "2" selects traditional; any other value, including null, selects
            // simplified.
            if ("2".equals(XichuangzhuApplication.getInstance().getTextMode())) {
                return converter.toTraditional(keyword);
            }
            return converter.toSimplified(keyword);
        } catch (Exception ignored) {
            return keyword;
        }
    }

    // Keeps the reviews whose id is in ids, in the order of ids.
    private static List<Review> pickReviewsByIds(List<Review> searchedReviews, List<Integer> ids) {
        // Maps review id to review; when an id repeats, put keeps the later review.
        Map<Integer, Review> reviewById = new LinkedHashMap<>();
        if (searchedReviews != null) {
            for (Review review : searchedReviews) {
                if (review != null && review.getId() != null) {
                    reviewById.put(review.getId(), review);
                }
            }
        }

        List<Review> orderedReviews = new ArrayList<>();
        // Null ids yield an empty list even when reviews were found.
        if (ids == null) {
            return orderedReviews;
        }
        // Example: ids [7, 3, 9] with hits for ids 3 and 7 gives [review 7, review 3]; id 9 has no
        // hit and is skipped.
        for (Integer id : ids) {
            Review review = reviewById.get(id);
            if (review != null) {
                orderedReviews.add(review);
            }
        }
        return orderedReviews;
    }

    private static List<Review> mergeReviews(List<Review> first, List<Review> second) {
        // Insertion order puts all of first before new ids from second; for a shared id the review
        // from first is kept. Example: first [A(1)], second [B(1), C(2)] gives [A, C].
        Map<Integer, Review> merged = new LinkedHashMap<>();
        if (first != null) {
            for (Review review : first) {
                if (review != null && review.getId() != null) {
                    merged.put(review.getId(), review);
                }
            }
        }
        if (second != null) {
            for (Review review : second) {
                if (review != null && review.getId() != null && !merged.containsKey(review.getId())) {
                    merged.put(review.getId(), review);
                }
            }
        }
        return new ArrayList<>(merged.values());
    }

    // Keeps the works whose local id is in ids, in the order of ids.
    private static List<Works> pickWorksByIds(List<Works> searchedWorks, List<Integer> ids) {
        Map<Integer, Works> worksById = new LinkedHashMap<>();
        // putWorks keeps the first work per local id and ignores ids of zero or below.
        putWorks(worksById, searchedWorks);

        List<Works> orderedWorks = new ArrayList<>();
        if (ids == null) {
            return orderedWorks;
        }
        // Walks the history ids so the result follows history order; ids without a matching work
        // are skipped.
        for (Integer id : ids) {
            Works works = worksById.get(id);
            if (works != null) {
                orderedWorks.add(works);
            }
        }
        return orderedWorks;
    }

    /**
     * Shared by pickWorksByIds and mergeWorks; an id already in the map is never replaced, so
     * earlier lists take priority.
     */
    private static void putWorks(Map<Integer, Works> worksById, List<Works> works) {
        if (works == null) {
            return;
        }
        for (Works item : works) {
            if (item == null) {
                continue;
            }
            int id = item.getLocalWorkId();
            if (id > 0 && !worksById.containsKey(id)) {
                worksById.put(id, item);
            }
        }
    }

    private static List<Works> mergeWorks(List<Works> first, List<Works> second) {
        Map<Integer, Works> merged = new LinkedHashMap<>();
        // First is inserted before second, so its works win on a shared local id and come first.
        putWorks(merged, first);
        putWorks(merged, second);
        return new ArrayList<>(merged.values());
    }

    private void refreshAdapters() {
        // Uses the current field text, not the task's keyword, and trims it the same way search
        // does.
        String keyword = searchEdit.getText() == null ? "" : searchEdit.getText().toString().trim();
        worksAdapter.setKeyword(keyword);
        reviewAdapter.setKeyword(keyword);
        // Only the adapter attached to resultList is notified.
        if (tabType == 1) {
            worksAdapter.notifyDataSetChanged();
        } else {
            reviewAdapter.notifyDataSetChanged();
        }
    }
}
