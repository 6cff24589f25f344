/*
 * Runs a search inside a single book and shows the hits grouped by chapter, along with a per-book
 * search history. The book comes in through intent extras as a serialized object, an id or a local
 * path. When only an id is given, the book is fetched through a cloud function. Typed text flows
 * from the TextWatcher to scheduleSearch, then after a 300 ms pause to search, which calls
 * BookSearchService. Each search raises requestId, and callbacks carrying an older id are dropped.
 * Tapping a hit either returns the chapter to the calling activity (when started for result) or
 * opens the book through BookOpener.
 */
package com.daltetec.com.xichuangzhu.books;

import app.reader.prefs.ThemeColors;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.leancloud.LCException;
import cn.leancloud.callback.FunctionCallback;

import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.XCZBaseFragmentActivity;
import com.daltetec.com.xichuangzhu.model.Book;
import com.daltetec.com.xichuangzhu.utils.KeyboardUtils;
import com.valdafen.commonlib.api.CloudApi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 全书搜索页：搜索、展示历史和结果，并在结果中按章节打开阅读器。
 */
public class BookInBookSearchActivity extends XCZBaseFragmentActivity {

    public static final String EXTRA_BOOK = "book";
    public static final String EXTRA_BOOK_ID = "bookId";
    public static final String EXTRA_HAS_BOUGHT = "hasBought";
    public static final String EXTRA_RETURN_CHAPTER = "returnChapter";
    public static final String EXTRA_CHAPTER = "chapter";
    public static final String EXTRA_CHAPTER_TITLE = "chapterTitle";
    public static final String EXTRA_LOCAL_PATH = "localPath";
    public static final String EXTRA_CHAPTER_TITLES = "chapterTitles";
    /**
     * Debounce window: a search starts only after the text has stayed unchanged for this many
     * milliseconds.
     */
    private static final long SEARCH_DELAY_MS = 300L;
    /**
     * Bound to the main looper, so debounced searches run on the UI thread and can touch views
     * directly.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private EditText searchInput;
    private View clearButton;
    private View loadingView;
    private View historyLabel;
    private ChipGroup historyChips;
    private RecyclerView resultList;
    private TextView emptyView;
    private ResultAdapter resultAdapter;
    private Book book;
    private String bookId;
    private String localPath;
    /**
     * Optional titles passed through unchanged to BookSearchService; null when the caller gave
     * none or an empty list.
     */
    private ArrayList<String> chapterTitles;
    /**
     * Purchase state from the intent. It is passed to the search service and to
     * ChapterInfo.isLocked, which together decide how a hit is opened.
     */
    private boolean hasBought;
    /**
     * True only when started through startForResult or startForResultWithDetails; a tapped hit is
     * then returned to the caller instead of opening the reader.
     */
    private boolean returnChapter;
    /**
     * Generation counter for searches. search and resetSearch increment it, and onSearchResults
     * ignores callbacks whose captured id no longer matches. For example, typing "a" then "ab"
     * gives ids 1 and 2, and late results for "a" are discarded.
     */
    private int requestId;
    /**
     * The debounced runnable currently posted to handler, or null; it is cancelled before each new
     * schedule, on an explicit search, on reset and in onDestroy.
     */
    private Runnable pendingSearch;


    /**
     * Colors the screen for day or night using the system dark-mode flag. The background goes on
     * the first child of the content frame, because that is the inflated layout root. Optional
     * views are null-checked because the layout may not contain them.
     */
    private void applyTheme() {
        boolean isNight = isNightMode();
        int bgColor = ThemeColors.backgroundColorFor(isNight);
        int textColor = ThemeColors.textColorFor(isNight);
        View root = findViewById(android.R.id.content);
        if (root instanceof ViewGroup && ((ViewGroup) root).getChildCount() > 0) {
            ((ViewGroup) root).getChildAt(0).setBackgroundColor(bgColor);
        }
        resultList.setBackgroundColor(bgColor);
        emptyView.setTextColor(0xFF999999);
        searchInput.setTextColor(textColor);
        searchInput.setHintTextColor(0xFF999999);
        TextView cancel = findViewById(R.id.right_button);
        if (cancel != null) {
            cancel.setTextColor(textColor);
        }
        if (clearButton instanceof ImageView) {
            ((ImageView) clearButton).setColorFilter(0xFF999999);
        }
        TextView clearHistory = findViewById(R.id.btn_clear_history);
        if (clearHistory != null) {
            clearHistory.setTextColor(0xFF999999);
        }
    }

    /**
     * Rebuilds all history chips from scratch each time, so repeated calls never duplicate chips.
     * History is looked up under getBookKey, so the result depends on bookId or localPath already
     * being set.
     */
    private void renderHistoryChips() {
        historyChips.removeAllViews();
        List<String> histories = BookSearchHistory.getHistory(this, getBookKey());
        // The history label is hidden when there is no history, so an empty history leaves no
        // orphaned heading.
        historyLabel.setVisibility(histories.isEmpty() ? View.GONE : View.VISIBLE);
        boolean isNight = isNightMode();
        for (String history : histories) {
            Chip chip = new Chip(this);
            chip.setText(history);
            chip.setCheckable(false);
            chip.setChipBackgroundColorResource(isNight ? R.color.color_2c2c2c : R.color.third_alph_black);
            chip.setTextColor(ThemeColors.textColorFor(isNight));
            chip.setOnClickListener(v -> onHistoryChipClick(history, v));
            historyChips.addView(chip);
        }
    }

    /**
     * A search needs something to search: either a parsed book or a local file path. Without both,
     * search returns early.
     */
    private boolean hasBookOrLocalPath() {
        return book != null
                || !TextUtils.isEmpty(localPath);
    }

    /**
     * Flattens search hits into one list of header rows and result rows for the adapter. Hits are
     * grouped by chapter key, and the order in which each key first appears is kept in groupKeys,
     * because the HashMap alone has no order.
     */
    private List<ResultItem> buildResultItems(List<ChapterInfo> results) {
        List<String> groupKeys = new ArrayList<>();
        Map<String, List<ChapterInfo>> grouped = new HashMap<>();
        for (ChapterInfo result : results) {
            String chapterTitle = BookSearchService.cleanText(result.name);
            String chapterKey;
            // Picks the grouping key by priority: a positive endPage ("c:"), then a non-null
            // startPage ("k:"), then the cleaned chapter name ("t:"). For example, endPage 12
            // gives "c:12"; endPage 0 with startPage 5 gives "k:5". The prefixes stop an endPage
            // and a startPage with the same number from colliding.
            if (result.endPage != null && result.endPage > 0) {
                chapterKey = "c:" + result.endPage;
            } else if (result.startPage != null) {
                chapterKey = "k:" + result.startPage;
            } else {
                chapterKey = "t:" + chapterTitle;
            }
            if (!grouped.containsKey(chapterKey)) {
                groupKeys.add(chapterKey);
                grouped.put(chapterKey, new ArrayList<>());
            }
            grouped.get(chapterKey).add(result);
        }
        List<ResultItem> items = new ArrayList<>();
        for (String key : groupKeys) {
            List<ChapterInfo> group = grouped.get(key);
            if (group == null || group.isEmpty()) {
                continue;
            }
            ChapterInfo header = group.get(0);
            String chapterTitle = BookSearchService.cleanText(header.name);
            List<ChapterInfo> contentGroup = new ArrayList<>();
            // Drops a level-0 hit whose cleaned chapterId equals the group title, but only when
            // the group has other hits. Such a hit would repeat the header, and a lone hit is kept
            // so the group still shows.
            for (ChapterInfo item : group) {
                if (item.level == 0
                        && group.size() > 1
                        && TextUtils.equals(BookSearchService.cleanText(item.chapterId), chapterTitle)) {
                    continue;
                }
                contentGroup.add(item);
            }
            // If every hit was filtered out, no header is added, so a chapter never appears with
            // no rows under it.
            if (contentGroup.isEmpty()) {
                continue;
            }
            // The first hit in the group supplies the header title. Whether the header's divider
            // shows is taken from that hit's isLocked result.
            items.add(ResultItem.forHeader(chapterTitle, header.isLocked(hasBought)));
            for (ChapterInfo result : contentGroup) {
                items.add(ResultItem.forResult(result));
            }
        }
        return items;
    }

    /**
     * Highlights matched keyword in text using the accent color + bold.
     */
    private CharSequence highlightKeyword(String text, String keyword) {
        if (TextUtils.isEmpty(text)) {
            return "";
        }
        SpannableString spannable = new SpannableString(text);
        if (TextUtils.isEmpty(keyword)) {
            return spannable;
        }
        // Matching ignores case because both strings are lowercased. The spans are placed on the
        // original text, so its casing is kept. For example, text "Moon moon" with keyword "moon"
        // gets spans at 0–4 and 5–9.
        String lowerText = text.toLowerCase();
        String lowerKeyword = keyword.toLowerCase();
        int highlightColor = getResources().getColor(R.color.color_f57c00);
        int start = 0;
        while (start < lowerText.length()) {
            int idx = lowerText.indexOf(lowerKeyword, start);
            if (idx < 0) break;
            int end = idx + keyword.length();
            spannable.setSpan(
                    new ForegroundColorSpan(highlightColor),
                    idx, end,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannable.setSpan(
                    new StyleSpan(Typeface.BOLD),
                    idx, end,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // The next scan resumes at the end of the previous match, so matches never overlap and
            // the loop always moves forward.
            start = end;
        }
        return spannable;
    }

    /**
     * Key used to store search history: the book id when present, otherwise the local path,
     * otherwise an empty string.
     */
    private String getBookKey() {
        if (!TextUtils.isEmpty(bookId)) {
            return bookId;
        }
        return localPath == null ? "" : localPath;
    }

    private boolean isNightMode() {
        return ThemeColors.isSystemDarkMode(this);
    }

    /**
     * Replaying a history entry fills the box and moves the cursor to the end. It searches
     * immediately with saveHistory false, since the entry is already stored.
     */
    private void onHistoryChipClick(String history, View v) {
        searchInput.setText(history);
        searchInput.setSelection(history.length());
        search(history, false);
    }

    private void onBackClick(View v) {
        finish();
    }

    /**
     * Clears the stored history for this book and re-renders, which also hides the history label.
     */
    private void onHistoryClearClick(View v) {
        BookSearchHistory.clearHistory(this, getBookKey());
        renderHistoryChips();
    }

    /**
     * Clearing the text already triggers the TextWatcher, which resets through scheduleSearch.
     * resetSearch is called directly as well, so the list is cleared at once, and the keyboard
     * stays up for new input.
     */
    private void onClearClick(View v) {
        searchInput.setText("");
        resetSearch();
        KeyboardUtils.showKeyboard(searchInput);
    }

    /**
     * Handles both the keyboard's search action and a raw Enter key. Only these explicit submits
     * pass saveHistory true; events for other actions return false and are left to the system.
     */
    private boolean onSearchAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_SEARCH
                || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
            search(searchInput.getText().toString(), true);
            return true;
        }
        return false;
    }

    private void showKeyboard() {
        KeyboardUtils.showKeyboard(searchInput);
    }

    /**
     * Callback from BookSearchService, which may deliver results more than once. Every delivery
     * refreshes the list, but only the call with finished true stops the spinner and shows the
     * empty message. Callbacks after finishing, or from a superseded request, are ignored.
     */
    private void onSearchResults(int requestId, String keyword, List<ChapterInfo> results, boolean finished) {
        if (isFinishing() || requestId != this.requestId) {
            return;
        }
        resultAdapter.updateResults(results, keyword);
        if (finished) {
            setLoading(false);
            emptyView.setVisibility(results.isEmpty() ? View.VISIBLE : View.GONE);
        }
    }

    private void runSearch(String keyword) {
        search(keyword, false);
    }

    /**
     * Loads the book object when only an id was supplied. On success the id is replaced with the
     * returned object's id. History is rendered after either outcome, because its key depends on
     * bookId.
     */
    private void fetchBookById() {
        Map<String, Object> params = new HashMap<>();
        params.put("id", bookId);
        CloudApi.callFunction("getBookById", params, new FunctionCallback<Book>() {
            @Override
            public void done(Book result, LCException e) {
                if (result != null) {
                    book = result;
                    bookId = result.getObjectId();
                } else if (!isFinishing()) {
                    Toast.makeText(BookInBookSearchActivity.this, "书籍加载失败", Toast.LENGTH_SHORT).show();
                }
                renderHistoryChips();
            }
        });
    }

    /**
     * Tapping a hit first saves the current query text to history. A hit locked for this purchase
     * state opens the reader with purchase forced to false. In return-chapter mode the chapter
     * index, name and optional "readium_href" go back to the caller. Otherwise the book opens at
     * the hit's start index.
     */
    private void openResult(ChapterInfo result) {
        BookSearchHistory.addHistory(this, getBookKey(), searchInput.getText().toString());
        if (result.isLocked(hasBought)) {
            BookOpener.openBook(this, book, false, result.getStartIndex());
            return;
        }
        if (returnChapter) {
            Intent intent = new Intent();
            intent.putExtra(EXTRA_CHAPTER, result.getStartIndex());
            intent.putExtra(EXTRA_CHAPTER_TITLE, result.name);
            if (!TextUtils.isEmpty(result.title)) {
                intent.putExtra("readium_href", result.title);
            }
            setResult(RESULT_OK, intent);
            finish();
            return;
        }
        BookOpener.openBook(this, book, hasBought, result.getStartIndex());
    }

    /**
     * Starts a search for the trimmed query. Blank queries, or a screen with neither book nor
     * path, do nothing. The id is captured in currentRequestId so the callback can later be
     * matched against the latest request.
     */
    private void search(String query, boolean saveHistory) {
        String keyword = query == null ? "" : query.trim();
        if (TextUtils.isEmpty(keyword) || !hasBookOrLocalPath()) {
            return;
        }
        // Cancels any debounced run, so a submit on Enter is not followed by a duplicate search
        // 300 ms later.
        if (pendingSearch != null) {
            handler.removeCallbacks(pendingSearch);
            pendingSearch = null;
        }
        if (saveHistory) {
            KeyboardUtils.hideKeyboard(this);
            BookSearchHistory.addHistory(this, getBookKey(), keyword);
        }
        historyLabel.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        setLoading(true);
        int currentRequestId = ++requestId;
        BookSearchService.searchInBook(
                book, localPath, chapterTitles, keyword, hasBought,
                (results, finished) ->
                        onSearchResults(currentRequestId, keyword, results, finished)
        );
    }

    /**
     * Returns the screen to its idle state: cancels the pending run and bumps requestId so
     * in-flight results are dropped. It then empties the list, hides the empty message and
     * spinner, and shows history again.
     */
    private void resetSearch() {
        if (pendingSearch != null) {
            handler.removeCallbacks(pendingSearch);
            pendingSearch = null;
        }
        requestId++;
        resultAdapter.updateResults(null, "");
        emptyView.setVisibility(View.GONE);
        setLoading(false);
        renderHistoryChips();
    }

    /**
     * Debounces rapid text changes and starts a real search after 300 ms of
     * input inactivity. An empty query resets the search.
     *
     * @param rawQuery current text from the {@link android.text.TextWatcher}
     */
    private void scheduleSearch(String rawQuery) {
        if (pendingSearch != null) {
            handler.removeCallbacks(pendingSearch);
        }
        // Surrounding whitespace is ignored, so a query of only spaces counts as empty and resets
        // the screen instead of searching.
        String query = rawQuery == null ? "" : rawQuery.trim();
        if (TextUtils.isEmpty(query)) {
            resetSearch();
            return;
        }
        // The trimmed query is captured now, so the delayed run searches the text as it was when
        // typing paused.
        pendingSearch = () -> runSearch(query);
        handler.postDelayed(pendingSearch, SEARCH_DELAY_MS);
    }

    /**
     * The loading view may be missing from the layout, so visibility is only changed when it
     * exists.
     */
    private void setLoading(boolean loading) {
        if (loadingView != null) {
            loadingView.setVisibility(loading ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Opens the search screen for the given book or book id.
     */
    public static void start(Context context, Book book, String bookId, boolean hasBought) {
        startWithDetails(context, book, bookId, hasBought, null, null);
    }

    /**
     * Same as {@link #start} but with an optional local path and chapter titles.
     */
    public static void startWithDetails(
            Context context,
            Book book,
            String bookId,
            boolean hasBought,
            String localPath,
            ArrayList<String> chapterTitles
    ) {
        // When a book is given without an id, the book's objectId fills in. Empty values are left
        // out, and onCreate then reads them back as null.
        Intent intent = new Intent(context, BookInBookSearchActivity.class);
        if (book != null) {
            intent.putExtra(EXTRA_BOOK, Book.toIntentString(book));
            if (TextUtils.isEmpty(bookId)) {
                bookId = book.getObjectId();
            }
        }
        if (!TextUtils.isEmpty(bookId)) {
            intent.putExtra(EXTRA_BOOK_ID, bookId);
        }
        if (!TextUtils.isEmpty(localPath)) {
            intent.putExtra(EXTRA_LOCAL_PATH, localPath);
        }
        if (chapterTitles != null && !chapterTitles.isEmpty()) {
            intent.putStringArrayListExtra(EXTRA_CHAPTER_TITLES, chapterTitles);
        }
        intent.putExtra(EXTRA_HAS_BOUGHT, hasBought);
        // Started as a normal activity, so returnChapter stays false and tapping a hit opens the
        // reader.
        context.startActivity(intent);

    }

    /** Starts the search screen for a Book object, using
     * {@code book.getObjectId()} as the book id. */
    public static void startForBook(Context context, Book book, boolean hasBought) {
        start(context, book, book == null ? null : book.getObjectId(), hasBought);
    }

    /** Starts the search screen in chapter-picking mode: the selected chapter
     * comes back via onActivityResult. */
    public static void startForResult(Activity activity, Book book, boolean hasBought, int requestCode) {
        startForResultWithDetails(activity, book, hasBought, null, null, requestCode);
    }

    /**
     * Unlike startWithDetails, the id here always comes from the book object and there is no
     * separate id parameter, so a null book sends no book id.
     */
    public static void startForResultWithDetails(
            Activity activity,
            Book book,
            boolean hasBought,
            String localPath,
            ArrayList<String> chapterTitles,
            int requestCode
    ) {
        Intent intent = new Intent(activity, BookInBookSearchActivity.class);
        if (book != null) {
            intent.putExtra(EXTRA_BOOK, Book.toIntentString(book));
            intent.putExtra(EXTRA_BOOK_ID, book.getObjectId());
        }
        if (!TextUtils.isEmpty(localPath)) {
            intent.putExtra(EXTRA_LOCAL_PATH, localPath);
        }
        if (chapterTitles != null && !chapterTitles.isEmpty()) {
            intent.putStringArrayListExtra(EXTRA_CHAPTER_TITLES, chapterTitles);
        }
        intent.putExtra(EXTRA_HAS_BOUGHT, hasBought);
        // Marks chapter-picking mode, so openResult answers with setResult and finishes instead of
        // opening the reader.
        intent.putExtra(EXTRA_RETURN_CHAPTER, true);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Binds views and wires listeners: every text change updates the clear button and schedules a
     * debounced search. The keyboard is shown in a posted call, after focus has been requested.
     */
    private void initViews() {
        searchInput = findViewById(R.id.et_search);
        clearButton = findViewById(R.id.btn_clear_search);
        loadingView = findViewById(R.id.pb_search_loading);
        historyLabel = findViewById(R.id.tv_search_history);
        historyChips = findViewById(R.id.chip_history);
        resultList = findViewById(R.id.rv_search_results);
        emptyView = findViewById(R.id.tv_empty);

        resultAdapter = new ResultAdapter();
        resultList.setLayoutManager(new LinearLayoutManager(this));
        resultList.setAdapter(resultAdapter);

        View cancelButton = findViewById(R.id.right_button);
        if (cancelButton != null) {
            cancelButton.setOnClickListener(this::onBackClick);
        }
        findViewById(R.id.btn_clear_history).setOnClickListener(this::onHistoryClearClick);
        if (clearButton != null) {
            clearButton.setOnClickListener(this::onClearClick);
        }
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String query = s == null ? "" : s.toString();
                if (clearButton != null) {
                    clearButton.setVisibility(TextUtils.isEmpty(query.trim()) ? View.GONE : View.VISIBLE);
                }
                scheduleSearch(query);
            }
        });
        searchInput.setOnEditorActionListener(this::onSearchAction);

        searchInput.requestFocus();
        searchInput.post(this::showKeyboard);
    }

    /**
     * Reads the extras first, because initViews, applyTheme and the history key all depend on
     * them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_in_book_search);
        hasBought = getIntent().getBooleanExtra(EXTRA_HAS_BOUGHT, false);
        returnChapter = getIntent().getBooleanExtra(EXTRA_RETURN_CHAPTER, false);
        bookId = getIntent().getStringExtra(EXTRA_BOOK_ID);
        localPath = getIntent().getStringExtra(EXTRA_LOCAL_PATH);
        chapterTitles = getIntent().getStringArrayListExtra(EXTRA_CHAPTER_TITLES);
        book = (Book) CloudApi.parseObject(getIntent().getStringExtra(EXTRA_BOOK));
        // If the intent had a book but no id, the book's objectId becomes the history and search
        // key.
        if (book != null && TextUtils.isEmpty(bookId)) {
            bookId = book.getObjectId();
        }
        initViews();
        applyTheme();
        // The book is fetched only when it wasn't passed in, an id is known, and there is no local
        // path to search instead. In every other case history can be shown right away.
        if (book == null && !TextUtils.isEmpty(bookId) && TextUtils.isEmpty(localPath)) {
            fetchBookById();
        } else {
            renderHistoryChips();
        }
    }

    @Override
    protected void onDestroy() {
        // Removes a still-pending debounced search so it cannot run against a destroyed activity.
        if (pendingSearch != null) {
            handler.removeCallbacks(pendingSearch);
            pendingSearch = null;
        }
        super.onDestroy();
    }

    /**
     * One row of the flattened result list: a header row has a title and a null result, and a
     * result row has a result and a null title.
     */
    private static class ResultItem {
        final String title;
        final boolean hasDivider;
        final ChapterInfo result;

        private ResultItem(String title, boolean hasDivider, ChapterInfo result) {
            this.title = title;
            this.hasDivider = hasDivider;
            this.result = result;
        }

        static ResultItem forResult(ChapterInfo result) {
            return new ResultItem(null, false, result);
        }

        static ResultItem forHeader(String title, boolean hasDivider) {
            return new ResultItem(title, hasDivider, null);
        }
    }

    /**
     * Holds the flattened rows built by buildResultItems and the query used for highlighting. Each
     * update replaces the whole list and calls notifyDataSetChanged.
     */
    private class ResultAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private static final int VIEW_TYPE_HEADER = 0;
        private static final int VIEW_TYPE_ITEM = 1;
        private final List<ResultItem> items = new ArrayList<>();
        private String highlightQuery = "";

        void updateResults(List<ChapterInfo> results, String query) {
            highlightQuery = query == null ? "" : query;
            items.clear();
            if (results != null) {
                items.addAll(buildResultItems(results));
            }
            notifyDataSetChanged();
        }

        @Override
        public int getItemViewType(int position) {
            // Rows are told apart by whether they carry a result, which matches how
            // ResultItem.forHeader and forResult build them.
            return items.get(position).result == null ? VIEW_TYPE_HEADER : VIEW_TYPE_ITEM;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        @NonNull
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            if (viewType == VIEW_TYPE_HEADER) {
                return new HeaderViewHolder(
                        inflater.inflate(R.layout.item_search_result_header, parent, false)
                );
            }
            return new ItemViewHolder(inflater.inflate(R.layout.item_search_result, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            ResultItem item = items.get(position);
            if (holder instanceof HeaderViewHolder) {
                ((HeaderViewHolder) holder).bind(item, isNightMode());
            } else if (holder instanceof ItemViewHolder) {
                ((ItemViewHolder) holder).bind(item.result, highlightQuery);
            }
        }
    }

    private static class HeaderViewHolder extends RecyclerView.ViewHolder {
        private final TextView titleView;
        private final View dividerView;

        HeaderViewHolder(@NonNull View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.tv_result_chapter);
            dividerView = itemView.findViewById(R.id.divider);
        }

        void bind(ResultItem item, boolean isNight) {
            titleView.setText(item.title);
            titleView.setTextColor(0xFF999999);
            itemView.setBackgroundColor(ThemeColors.backgroundColorFor(isNight));
            dividerView.setVisibility(item.hasDivider ? View.VISIBLE : View.GONE);
        }
    }

    private class ItemViewHolder extends RecyclerView.ViewHolder {
        private final TextView titleView;

        ItemViewHolder(@NonNull View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.tv_title);
            // getAdapterPosition can be -1 (no position) or out of range while the list is
            // changing, so such taps are ignored, as are taps on rows with no result.
            itemView.setOnClickListener(v -> {
                int position = getAdapterPosition();
                if (position < 0 || position >= resultAdapter.items.size()) {
                    return;
                }
                ChapterInfo result = resultAdapter.items.get(position).result;
                if (result == null) {
                    return;
                }
                openResult(result);
            });
        }

        void bind(ChapterInfo result, String query) {
            // Shows the hit's chapterId text when it has one, otherwise its chapter name, with the
            // query highlighted in it.
            String title = TextUtils.isEmpty(result.chapterId) ? result.name : result.chapterId;
            titleView.setText(highlightKeyword(title, query));
            boolean isNight = isNightMode();
            titleView.setTextColor(ThemeColors.textColorFor(isNight));
            titleView.setBackgroundResource(isNight ? R.drawable.bg_search_result_item_night : R.drawable.bg_search_result_item);
        }
    }
}
