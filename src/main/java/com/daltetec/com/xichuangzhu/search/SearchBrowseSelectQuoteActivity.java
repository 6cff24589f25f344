/*
 * Lets the user search for quotes and pick one, which is handed on to the destination named in the
 * launching intent before the screen closes. Text typed into the search bar, picked from history
 * or submitted from the keyboard goes through applyKeyword, which trims it, records submitted
 * searches in history and calls searchQuotes. searchQuotes converts the query to the current
 * script and asks QuoteSearchHelper for a page of quotes. Replies refill the quotes list that the
 * adapter shows, and a sequence counter drops replies to queries that have been superseded.
 * updateEmpty then decides whether the history panel, an empty message or the result list is
 * visible.
 */
package com.daltetec.com.xichuangzhu.search;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.progressindicator.LinearProgressIndicator;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.XCZBaseFragmentActivity;
import com.daltetec.com.xichuangzhu.XichuangzhuApplication;
import com.daltetec.com.xichuangzhu.model.Review;
import com.daltetec.com.xichuangzhu.utils.KeyboardUtils;
import com.daltetec.com.xichuangzhu.utils.TextSpanUtils;
import com.daltetec.com.xichuangzhu.widget.SearchHistoryView;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import com.daltetec.com.xichuangzhu.utils.ChineseConverter;

/** 金句选择。 */
public class SearchBrowseSelectQuoteActivity extends XCZBaseFragmentActivity {

    /**
     * Intent extra whose string value is passed unchanged to SearchBrowseFeatureDispatcher when a
     * quote is picked.
     */
    public static final String EXTRA_DESTINATION = "destination";
    public static final String EXTRA_TITLE = "title";

    /**
     * Largest number of quotes requested from QuoteSearchHelper for one query.
     */
    private static final int PAGE_LIMIT = 80;

    /**
     * Backing list shared with the adapter; only searchQuotes changes it, and updateEmpty reads
     * its emptiness.
     */
    private final List<Review> quotes = new ArrayList<>();
    private SearchBrowseQuoteCardAdapter adapter;
    private String keyword = "";
    private String destination;
    /**
     * Incremented for every search, including empty ones; a reply is applied only if the value it
     * captured still matches.
     */
    private int searchSeq;
    /**
     * While true, the text watcher ignores edits, so text set in code does not start a second
     * search.
     */
    private boolean resetting;
    private View searchBar;
    private EditText searchEdit;
    private ImageView searchClear;
    private LinearProgressIndicator progress;
    private TextView emptyView;
    private View historyScroll;
    private SearchHistoryView historyView;
    private SmartRefreshLayout refreshLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_browse_select_quote);
        getWindow().setBackgroundDrawableResource(R.color.searchBrowsePaper);

        // Null when the launching intent has no such extra; it is forwarded as is.
        destination = getIntent().getStringExtra(EXTRA_DESTINATION);
        TextView title = findViewById(R.id.searchHeaderTitle);
        title.setText(R.string.search_browse_add_quote_title);
        title.setVisibility(View.VISIBLE);
        findViewById(R.id.searchHeaderDone).setVisibility(View.GONE);
        View header = findViewById(R.id.searchHeader);
        if (header != null) {
            header.setBackgroundResource(R.color.searchBrowsePaper);
        }
        getWindow().setStatusBarColor(getResources().getColor(R.color.searchBrowsePaper));

        searchBar = findViewById(R.id.searchBar);
        searchEdit = findViewById(R.id.searchEdit);
        searchClear = findViewById(R.id.searchClear);
        progress = findViewById(R.id.searchProgress);
        emptyView = findViewById(R.id.searchEmpty);
        historyScroll = findViewById(R.id.searchHistoryScroll);
        historyView = findViewById(R.id.searchHistoryView);
        refreshLayout = findViewById(R.id.refreshLayout);
        searchEdit.setHint(R.string.search_browse_add_quote_hint);
        if (historyView != null) {
            // Choosing a history entry fills the edit box with the watcher muted, then runs a
            // single search that also moves the entry into history.
            historyView.setOnClickHistory(tag -> {
                searchBar.setVisibility(View.GONE);
                KeyboardUtils.hideKeyboard(this);
                resetting = true;
                searchEdit.setText(tag);
                searchEdit.setSelection(tag == null ? 0 : tag.length());
                resetting = false;
                applyKeyword(tag, true);
            });
        }
        View clearHistory = findViewById(R.id.searchClearHistoryBtn);
        if (clearHistory != null) {
            // updateEmpty(true) reloads history after clearing, so the panel hides and the
            // no-history message appears if no results are shown.
            clearHistory.setOnClickListener(v -> {
                if (historyView != null) {
                    historyView.clearHistory();
                }
                updateEmpty(true);
            });
        }

        ImageView searchBtn = findViewById(R.id.searchBtn);
        if (searchBtn != null) {
            searchBtn.setVisibility(View.VISIBLE);
            searchBtn.setImageResource(R.drawable.ic_search);
            searchBtn.setImageTintList(
                    androidx.core.content.ContextCompat.getColorStateList(this, R.color.ink_600));
            searchBtn.setContentDescription(getString(R.string.search_browse_search_toggle));
            searchBtn.setOnClickListener(v -> toggleSearchBar());
        }

        // Either the IME search action or an Enter key-down submits the text; only this path and
        // history taps save to history.
        searchEdit.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH
                    || (event != null
                    && event.getKeyCode() == KeyEvent.KEYCODE_ENTER
                    && event.getAction() == KeyEvent.ACTION_DOWN)) {
                applyKeyword(textOf(searchEdit), true);
                KeyboardUtils.hideKeyboard(this);
                searchBar.setVisibility(View.GONE);
                return true;
            }
            return false;
        });
        // 输入变化时实时搜索
        searchEdit.addTextChangedListener(
                new android.text.TextWatcher() {
                    @Override
                    public void beforeTextChanged(
                            CharSequence s, int start, int count, int after) {}

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        searchClear.setVisibility(TextUtils.isEmpty(s) ? View.GONE : View.VISIBLE);
                        // Live search skips text that TextSpanUtils.isAlphanumeric accepts; such
                        // text is searched only when submitted. Live searches never add to
                        // history.
                        if (!resetting && !TextSpanUtils.isAlphanumeric(s.toString())) {
                            applyKeyword(s.toString(), false);
                        }
                    }

                    @Override
                    public void afterTextChanged(android.text.Editable s) {}
                });
        // The explicit empty search clears the results and shows the idle state, whatever the
        // watcher did with the emptied text.
        searchClear.setOnClickListener(
                v -> {
                    searchEdit.setText("");
                    applyKeyword("", false);
                });

        RecyclerView list = findViewById(R.id.searchList);
        list.setLayoutManager(new LinearLayoutManager(this));
        adapter = new SearchBrowseQuoteCardAdapter(this, quotes);
        adapter.setOnQuoteClickListener(this::onQuotePicked);
        list.setAdapter(adapter);
        // Pull-to-refresh and load-more are both off, so the layout only wraps the list and its
        // visibility is toggled by updateEmpty.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setEnableLoadMore(false);
        // Starts in the idle state: no results, so history or the no-history message is shown.
        updateEmpty(true);
    }

    /**
     * A null argument becomes the empty keyword, which searchQuotes treats as a request to clear
     * results.
     */
    private void applyKeyword(String raw, boolean saveHistory) {
        keyword = raw == null ? "" : raw.trim();
        adapter.setKeyword(keyword);
        if (saveHistory && !TextUtils.isEmpty(keyword) && historyView != null) {
            historyView.addHistory(keyword);
        }
        searchQuotes();
    }

    /**
     * Showing the bar focuses the edit box and opens the keyboard; hiding it closes the keyboard.
     */
    private void toggleSearchBar() {
        if (searchBar.getVisibility() == View.VISIBLE) {
            searchBar.setVisibility(View.GONE);
            KeyboardUtils.hideKeyboard(this);
        } else {
            searchBar.setVisibility(View.VISIBLE);
            searchEdit.requestFocus();
            KeyboardUtils.showKeyboard(searchEdit);
        }
    }

    /**
     * The screen finishes right after dispatching, so only one quote can be picked per launch.
     */
    private void onQuotePicked(Review quote) {
        if (quote == null) {
            return;
        }
        SearchBrowseFeatureDispatcher.dispatchQuote(this, destination, quote);
        finish();
    }

    private void searchQuotes() {
        // An empty keyword never calls QuoteSearchHelper, but advances searchSeq so pending
        // replies are dropped.
        if (TextUtils.isEmpty(keyword)) {
            searchSeq++;
            quotes.clear();
            adapter.notifyDataSetChanged();
            progress.setVisibility(View.GONE);
            updateEmpty(true);
            return;
        }
        progress.setVisibility(View.VISIBLE);
        // The captured seq lets the callback check for staleness: if "ab" (seq 2) is started
        // before the reply for "a" (seq 1) arrives, that reply fails the check and is ignored.
        int seq = ++searchSeq;
        // q may be converted below, while the keyword field keeps the text as typed, which is what
        // the adapter receives.
        String q = keyword;
        try {
            // The query is matched to the current text mode: traditional when the mode is "2",
            // simplified otherwise. If conversion throws IOException, the trimmed keyword is sent
            // unchanged.
            q = "2".equals(XichuangzhuApplication.getInstance().getTextMode())
                    ? ChineseConverter.getInstance().toTraditional(q)
                    : ChineseConverter.getInstance().toSimplified(q);
        } catch (Exception ignored) {
        }
        QuoteSearchHelper.search(
                this,
                q,
                PAGE_LIMIT,
                page -> {
                    // Skips replies that arrive while the activity is finishing or after a newer
                    // search has started.
                    if (isFinishing() || seq != searchSeq) {
                        return;
                    }
                    progress.setVisibility(View.GONE);
                    quotes.clear();
                    // A null page is handled as no results.
                    if (page != null) {
                        quotes.addAll(page);
                    }
                    adapter.setKeyword(keyword);
                    // idle is false here, so an empty result shows the no-results message instead
                    // of the history panel.
                    updateEmpty(false);
                });
    }

    private static String textOf(EditText editText) {
        return editText.getText() == null ? "" : editText.getText().toString();
    }

    /**
     * idle is true when no search is in progress, false after a reply. When idle and empty,
     * history is reloaded; the panel and its clear button are shown only if history exists,
     * otherwise the no-history message is shown, and the list is hidden. In every other case the
     * list is visible, and the no-results message appears only if the list is empty.
     */
    private void updateEmpty(boolean idle) {
        boolean empty = quotes.isEmpty();
        if (historyView != null && idle && empty) {
            historyView.loadHistory();
        }
        boolean hasHistory = historyView != null && historyView.hasHistory();
        boolean showHistory = idle && empty && hasHistory;
        if (historyScroll != null) {
            historyScroll.setVisibility(showHistory ? View.VISIBLE : View.GONE);
        }
        View clearBtn = findViewById(R.id.searchClearHistoryBtn);
        if (clearBtn != null) {
            clearBtn.setVisibility(showHistory ? View.VISIBLE : View.GONE);
        }
        if (idle && empty) {
            emptyView.setText(R.string.search_browse_add_quote_empty_history);
            emptyView.setVisibility(hasHistory ? View.GONE : View.VISIBLE);
        } else {
            emptyView.setText(R.string.search_browse_add_quote_empty);
            emptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
        }
        refreshLayout.setVisibility(idle && empty ? View.GONE : View.VISIBLE);
    }
}
