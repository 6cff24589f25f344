package com.daltetec.com.xichuangzhu.books;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.reader.prefs.ThemeColors;

import cn.leancloud.LCException;
import cn.leancloud.LCObject;
import cn.leancloud.callback.FunctionCallback;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.XCZBaseFragmentActivity;
import com.daltetec.com.xichuangzhu.model.Book;
import com.daltetec.com.xichuangzhu.model.BookCollection;
import com.daltetec.com.xichuangzhu.search.BookSearchHelper;
import com.daltetec.com.xichuangzhu.search.LibrarySearchHistory;
import com.daltetec.com.xichuangzhu.search.LibrarySearchHistoryActivity;
import com.daltetec.com.xichuangzhu.utils.CommonUtils2;
import com.daltetec.com.xichuangzhu.utils.ImageLoadUtils;
import com.daltetec.com.xichuangzhu.utils.KeyboardUtils;
import com.daltetec.com.xichuangzhu.utils.ScreenUtils;
import com.daltetec.com.xichuangzhu.widget.SearchHistoryView;

import com.valdafen.commonlib.api.CloudApi;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 古籍搜索页：全部 / 书名 / 段落 / 书单 四个 tab。
 */
public class BookSearchActivity extends XCZBaseFragmentActivity {

    public static final String EXTRA_QUERY = "book_search_query";
    public static final String EXTRA_TAB = "book_search_tab";

    private static final long DEBOUNCE_DELAY_MS = 300L;
    private static final long LOAD_MORE_DELAY_MS = 320L;

    private static final int TAB_BOOKS = 1;
    private static final int MAX_CONTENT_HITS = 112;
    /** 同时向云端补取书籍详情的最大数量 */
    private static final int MAX_ACTIVE_BOOK_FETCHES = 1;
    /** 书单封面区宽度未测好时的最大重试次数 */
    private static final int MAX_COVER_RETRIES = 3;

    private static final ExecutorService SEARCH_EXECUTOR = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "book-search-passage");
        t.setPriority(Thread.NORM_PRIORITY - 1);
        return t;
    });

    private EditText searchInput;
    private View clearButton;
    private View suggestionsView;
    private View historyContainer;
    private View emptyState;
    private LinearLayout recommendContainer;
    private View loadingView;
    private com.daltetec.com.xichuangzhu.widget.SearchHistoryView historyView;
    private RecyclerView resultList;
    private TextView emptyHint;
    private ResultAdapter adapter;
    private ImageView backIcon;
    private int currentTab = 0;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Runnable pendingSearch;
    private volatile int querySerial;
    private String currentQuery = "";
    private String lastRowsKey = "";
    private final ActivityResultLauncher<Intent> activityResultLauncher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
                refreshHistory();
                if (result.getResultCode() == android.app.Activity.RESULT_OK && result.getData() != null) {
                    String q = result.getData().getStringExtra("query");
                    if (!android.text.TextUtils.isEmpty(q) && searchInput != null) {
                        searchInput.setText(q);
                        searchInput.setSelection(q.length());
                        performSearch(q, false);
                    }
                }
            });

    private final List<BookSearchHelper.BookSearchResult> bookHits = new ArrayList<>();
    private final List<BookSearchHelper.BookSearchResult> contentHits = new ArrayList<>();
    private final List<PassageHit> passageHits = new ArrayList<>();

    private final Map<String, List<PassageHit>> passagesByBook = new HashMap<>();
    private final Map<String, List<ChapterInfo>> rawHitsByBook = new HashMap<>();
    private final Set<String> seenBookIds = new HashSet<>();
    private final Set<String> seenContentIds = new HashSet<>();
    private final ArrayDeque<Runnable> pendingContentQueue = new ArrayDeque<>();
    private int pendingRunnables;
    private static final int TAB_ALL = 0;
    private static final int TAB_PASSAGES = 2;
    private final TextView[] tabViews = new TextView[4];
    private final List<BookSearchHelper.BookSearchResult> pendingBooks = new ArrayList<>();
    private final List<String> contentHitOrder = new ArrayList<>();
    private final Runnable scheduledRefresh = this::onDelayedRefresh;
    /** 书名搜索结果是否已全部返回，决定空态判定。 */
    private boolean bookResultsLoaded;
    private boolean noMoreResults = true;
    private final List<BookCollection> collectionHits = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_search);

        searchInput = findViewById(R.id.search_input);
        clearButton = findViewById(R.id.clear_button);
        suggestionsView = findViewById(R.id.suggestions_container);
        historyContainer = findViewById(R.id.history_container);
        historyView = findViewById(R.id.history_view);
        historyView.setOnClickHistory(this::onHistoryClicked);
        historyView.setOnDeleteHistory(this::onHistoryDeleted);
        resultList = findViewById(R.id.result_list);
        emptyHint = findViewById(R.id.empty_hint);
        adapter = new ResultAdapter();
        resultList.setLayoutManager(new LinearLayoutManager(this));
        resultList.setItemAnimator(null);
        resultList.setAdapter(adapter);
        loadingView = findViewById(R.id.loading_view);
        tabViews[0] = findViewById(R.id.tab_all);
        tabViews[1] = findViewById(R.id.tab_books);
        tabViews[2] = findViewById(R.id.tab_passages);
        tabViews[3] = findViewById(R.id.tab_collections);
        for (int i = 0; i < tabViews.length; i++) {
            final int tab = i;
            tabViews[i].setOnClickListener(v -> onTabClicked(tab, v));
        }
        backIcon = findViewById(R.id.back_icon);
        backIcon.setOnClickListener(v -> finish());
        emptyState = findViewById(R.id.empty_state);
        recommendContainer = findViewById(R.id.recommend_container);
        findViewById(R.id.back_button).setOnClickListener(this::onBackClicked);
        findViewById(R.id.btn_clear_history).setOnClickListener(v -> { LibrarySearchHistory.clear(this, "book"); refreshHistory(); });
        findViewById(R.id.history_more_button).setOnClickListener(this::onHistoryMoreClicked);
        importLegacyHistory();
        clearButton.setOnClickListener(this::onClearClicked);

        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateClearButton();
                scheduleSearch(s == null ? "" : s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        searchInput.setOnEditorActionListener(this::onEditorAction);

        applyTheme();
        refreshHistory();
        setResultsVisible(true);
        loadRecommendations();
        searchInput.requestFocus();
        searchInput.post(this::showKeyboard);

        String launchQuery = getIntent().getStringExtra(EXTRA_QUERY);
        if (!TextUtils.isEmpty(launchQuery)) {
            int launchTab = getIntent().getIntExtra(EXTRA_TAB, TAB_ALL);
            if (launchTab >= TAB_ALL && launchTab <= 3) currentTab = launchTab;
            searchInput.setText(launchQuery);
            searchInput.setSelection(launchQuery.length());
            performSearch(launchQuery, false);
        }
    }

    @Override
    protected void onDestroy() {
        if (pendingSearch != null) { handler.removeCallbacks(pendingSearch); pendingSearch = null; }
        super.onDestroy();
    }

    private void onBackClicked(View view) {
        finish();
    }

    private void onTabClicked(int tab, View view) {
        setTab(tab);
    }

    private void onHistoryMoreClicked(View view) {
        activityResultLauncher.launch(LibrarySearchHistoryActivity.intent(this, "book"));
    }

    private void onClearClicked(View view) {
        searchInput.setText("");
        resetSearch();
        KeyboardUtils.showKeyboard(searchInput);
    }

    private boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean enter = actionId == android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH
                || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER
                && event.getAction() == KeyEvent.ACTION_DOWN);
        if (enter) {
            performSearch(textOf(searchInput), true);
            return true;
        }
        return false;
    }

    private void scheduleSearch(String query) {
        if (pendingSearch != null) handler.removeCallbacks(pendingSearch);
        String q = query == null ? "" : query.trim();
        if (TextUtils.isEmpty(q)) { resetSearch(); return; }
        pendingSearch = () -> searchFromSuggestion(q);
        handler.postDelayed(pendingSearch, DEBOUNCE_DELAY_MS);
    }

    private static String textOf(EditText input) {
        if (input == null || input.getText() == null) return "";
        return input.getText().toString().trim();
    }

    private void searchFromSuggestion(String query) {
        performSearch(query, false);
    }

    private void onHistoryClicked(String keyword) {
        searchInput.setText(keyword);
        searchInput.setSelection(keyword.length());
        performSearch(keyword, false);
    }

    private void onHistoryDeleted(String keyword) {
        LibrarySearchHistory.remove(this, "book", keyword);
        refreshHistory();
    }

    private void showKeyboard() { KeyboardUtils.showKeyboard(searchInput); }

    private void loadRecommendations() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("page", 1);
        params.put("perPage", 40);
        CloudApi.function("getRecommendBooks", params, new FunctionCallback<List<LCObject>>() {
            @Override
            public void done(List<LCObject> object, LCException e) {
                runOnUiThread(() -> showRecommendBooks(object));
            }
        });
    }

    private void showRecommendBooks(List<LCObject> books) {
        if (isFinishing() || recommendContainer == null || books == null || books.isEmpty()) return;
        List<LCObject> candidates = new ArrayList<>();
        for (LCObject object : books) {
            LCObject book = object;
            if (book != null && book.get("book") instanceof LCObject) {
                book = (LCObject) book.get("book");
            }
            if (book == null || TextUtils.isEmpty(book.getObjectId()) || isHiddenObject(book)) continue;
            String title = book instanceof Book ? ((Book) book).getTitle() : book.getString("title");
            if (TextUtils.isEmpty(title)) continue;
            candidates.add(book);
        }
        Collections.shuffle(candidates);
        recommendContainer.removeAllViews();
        int count = Math.min(10, candidates.size());
        android.view.LayoutInflater inflater = android.view.LayoutInflater.from(this);
        boolean dark = ThemeColors.isSystemDarkMode(this);
        for (int i = 0; i < count; i++) {
            LCObject book = candidates.get(i);
            View itemView = inflater.inflate(R.layout.item_book_search_result, recommendContainer, false);
            TextView titleView = itemView.findViewById(R.id.book_title);
            TextView subtitleView = itemView.findViewById(R.id.book_author);
            ImageView coverView = itemView.findViewById(R.id.book_cover);
            titleView.setTextColor(ThemeColors.textColorFor(dark));
            subtitleView.setTextColor(0xff999999);
            String title;
            String press;
            String cover;
            if (book instanceof Book) {
                Book b = (Book) book;
                title = b.getTitle();
                press = b.getPressName();
                if (TextUtils.isEmpty(press)) press = b.getAuthor();
                cover = b.getCover();
            } else {
                title = book.getString("title");
                press = book.getString("pressName");
                if (TextUtils.isEmpty(press)) press = book.getString("author");
                cover = book.getString("coverUrl");
            }
            titleView.setText(title);
            subtitleView.setText(press);
            ImageLoadUtils.loadImageSimple(CommonUtils2.resizeImageUrl(cover, 250), coverView);
            final String bookId = book.getObjectId();
            itemView.setOnClickListener(v -> openBookIntro(bookId, v));
            recommendContainer.addView(itemView);
        }
    }

    private void openBookIntro(String bookId, View view) {
        startActivity(new android.content.Intent(this, BookIntroActivity.class)
                .putExtra("bookId", bookId));
    }

    private Book toBook(BookSearchHelper.BookSearchResult result) {
        if (result == null) return null;
        if (result.book != null && !TextUtils.isEmpty(result.book.getObjectId())) return result.book;
        if (TextUtils.isEmpty(result.objectId)) return null;
        try {
            return LCObject.createWithoutData(Book.class, result.objectId);
        } catch (Exception e) {
            return null;
        }
    }

    private void searchCollections(int serial, String query) {
        BookSearchHelper.searchCollections(query, collectBookIds(), collectCollectionIds(), collections ->
                onCollectionsLoaded(serial, query, collections));
    }

    private Set<String> collectBookIds() {
        Set<String> ids = new HashSet<>();
        for (BookSearchHelper.BookSearchResult r : bookHits) {
            if (r == null || TextUtils.isEmpty(r.objectId)) continue;
            ids.add(r.objectId);
        }
        return ids;
    }

    private Set<String> collectCollectionIds() {
        Set<String> ids = new HashSet<>();
        for (BookSearchHelper.BookSearchResult r : bookHits) {
            if (r == null || r.book == null || r.book.getCollection() == null) continue;
            String id = r.book.getCollection().getObjectId();
            if (!TextUtils.isEmpty(id)) ids.add(id);
        }
        return ids;
    }

    private void onCollectionsLoaded(int serial, String query, List<BookCollection> collections) {
        if (isFinishing() || serial != querySerial) return;
        collectionHits.clear();
        if (collections != null) collectionHits.addAll(collections);
        collectionResultsLoaded = true;
        mergeCollectionBooks(serial, query);
        scheduleRefreshNow();
    }

    private void mergeCollectionBooks(int serial, String query) {
        if (contentLimitReached || serial != querySerial) return;
        List<BookSearchHelper.BookSearchResult> merged = new ArrayList<>();
        Set<String> seen = new HashSet<>();
        for (BookCollection c : collectionHits) {
            if (c == null || c.bookList == null) continue;
            for (Book b : c.bookList) {
                BookSearchHelper.BookSearchResult r = toSearchResult(b);
                if (r == null || !seen.add(r.objectId)) continue;
                if (passagesByBook.containsKey(r.objectId)) continue;
                boolean fromPendingBook = false;
                for (int i = pendingBooks.size() - 1; i >= 0; i--) {
                    if (r.objectId.equals(pendingBooks.get(i).objectId)) {
                        pendingBooks.remove(i);
                        fromPendingBook = true;
                    }
                }
                if (seenBookIds.contains(r.objectId) && !fromPendingBook) continue;
                seenBookIds.add(r.objectId);
                merged.add(r);
            }
        }
        if (!merged.isEmpty()) {
            pendingBooks.addAll(0, merged);
            continueContentLoads(serial, query);
        }
    }

    private void openCollectionPage(BookCollection collection) {
        if (collection == null || TextUtils.isEmpty(collection.getObjectId())) return;
        android.content.Intent intent = new android.content.Intent(this, BookCollectionActivity.class)
                .putExtra("collectionId", collection.getObjectId());
        startActivity(intent);
    }

    private static final class PassageHit {
        String chapterName;
        String snippet;
        String bookTitle;
        BookSearchHelper.BookSearchResult result;
    }

    private static final class ResultRow {
        static final int TYPE_HEADER = 0;
        static final int TYPE_BOOK = 1;
        static final int TYPE_COLLECTION = 2;
        static final int TYPE_MORE = 3;

        static final int TYPE_PASSAGE = 4;
        int type;
        String text;
        int count;
        int moreKind;
        BookSearchHelper.BookSearchResult bookResult;
        BookCollection collection;
        PassageHit passage;
    }

    private class ResultAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final java.util.List<ResultRow> rows = new ArrayList<>();

        private boolean rowsUnchanged(java.util.List<ResultRow> next) {
            if (rows.isEmpty() || next.size() <= rows.size()) return false;
            for (int i = 0; i < rows.size(); i++) {
                ResultRow o = rows.get(i);
                ResultRow n = next.get(i);
                if (o.type != n.type || o.count != n.count
                        || o.passage != n.passage || o.bookResult != n.bookResult
                        || o.collection != n.collection
                        || !TextUtils.equals(o.text, n.text)) return false;
            }
            return true;
        }

        void setRows(java.util.List<ResultRow> next) {
            if (next == null) next = new ArrayList<>();
            if (rowsUnchanged(next)) {
                int old = rows.size();
                rows.addAll(next.subList(old, next.size()));
                notifyItemRangeInserted(old, next.size() - old);
                return;
            }
            rows.clear();
            rows.addAll(next);
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return rows.size();
        }

        @Override
        public int getItemViewType(int position) {
            return rows.get(position).type;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            android.view.LayoutInflater inflater = android.view.LayoutInflater.from(parent.getContext());
            if (viewType == ResultRow.TYPE_HEADER) {
                TextView header = new TextView(parent.getContext());
                header.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                header.setTypeface(android.graphics.Typeface.DEFAULT_BOLD);
                int padding = ScreenUtils.dpToPx(parent.getContext(), 16);
                header.setPadding(padding, padding, padding, ScreenUtils.dpToPx(parent.getContext(), 8));
                header.setLayoutParams(new RecyclerView.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                return new HeaderViewHolder(header);
            }
            if (viewType == ResultRow.TYPE_PASSAGE) {
                return new PassageViewHolder(createPassageItemView(parent));
            }
            if (viewType == ResultRow.TYPE_COLLECTION) {
                return new CollectionViewHolder(inflater.inflate(R.layout.item_book_collection, parent, false));
            }
            if (viewType == ResultRow.TYPE_MORE) {
                TextView more = new TextView(parent.getContext());
                more.setGravity(android.view.Gravity.CENTER);
                more.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                int padding = ScreenUtils.dpToPx(parent.getContext(), 14);
                more.setPadding(padding, padding, padding, padding);
                more.setLayoutParams(new RecyclerView.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                return new MoreViewHolder(more);
            }
            return new BookViewHolder(inflater.inflate(R.layout.item_book_search_result, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            ResultRow row = rows.get(position);
            if (holder instanceof HeaderViewHolder) {
                ((HeaderViewHolder) holder).bind(row);
            } else if (holder instanceof BookViewHolder) {
                ((BookViewHolder) holder).bind(row.bookResult);
            } else if (holder instanceof CollectionViewHolder) {
                ((CollectionViewHolder) holder).bind(row.collection);
            } else if (holder instanceof MoreViewHolder) {
                ((MoreViewHolder) holder).bind(row);
            } else if (holder instanceof PassageViewHolder) {
                ((PassageViewHolder) holder).bindPassage(row.passage);
            }
        }
    }

    private class CollectionViewHolder extends RecyclerView.ViewHolder {
        private final TextView nameView;
        private final TextView pressView;
        private final LinearLayout coversView;
        private final TextView countView;

        CollectionViewHolder(@NonNull View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.collection_name);
            pressView = itemView.findViewById(R.id.collection_press);
            coversView = itemView.findViewById(R.id.collection_covers);
            countView = itemView.findViewById(R.id.collection_count);
            int px16 = ScreenUtils.dpToPx(itemView.getContext(), 16);
            int px6 = ScreenUtils.dpToPx(itemView.getContext(), 6);
            ViewGroup.MarginLayoutParams params = new RecyclerView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.setMargins(px16, px6, px16, px6);
            itemView.setLayoutParams(params);
        }

        void bind(BookCollection c) {
            if (c == null) return;
            nameView.setText(highlightMatches(c.getName(), currentQuery));
            pressView.setText(highlightMatches(c.getPressName(), currentQuery));
            int n = c.getCounts();
            if (n <= 0 && c.bookList != null) n = c.bookList.size();
            countView.setText("查看书单 • " + n + "本书");
            itemView.setOnClickListener(v -> onCollectionClicked(c, v));
            countView.setOnClickListener(v -> onCollectionMoreClicked(c, v));
            if (coversView.getTag() == c && coversView.getChildCount() > 0) return;
            coversView.setTag(c);
            coversView.removeAllViews();
            if (c.bookList == null || c.bookList.isEmpty()) return;
            coversView.post(() -> loadCovers(c));
        }

        private void onCollectionClicked(BookCollection c, View v) {
            openCollectionPage(c);
        }

        private void onCollectionMoreClicked(BookCollection c, View v) {
            openCollectionPage(c);
        }

        /** 宽度未测好时重试，避免进页一次性空白 */
        private void loadCovers(BookCollection c) {
            fillCovers(c, 0);
        }

        private void loadCoversAt(BookCollection c, int attempt) {
            fillCovers(c, attempt + 1);
        }

        private void fillCovers(BookCollection c, int attempt) {
            if (coversView.getTag() != c || c.bookList == null) return;
            int viewWidth = coversView.getWidth();
            if (viewWidth <= 0) {
                if (attempt < MAX_COVER_RETRIES) coversView.post(() -> loadCoversAt(c, attempt));
                return;
            }
            coversView.removeAllViews();
            List<Book> covers = new ArrayList<>();
            for (Book b : c.bookList) {
                if (b == null || b.isHidden()) continue;
                covers.add(b);
                if (covers.size() == 4) break;
            }
            if (covers.isEmpty()) {
                coversView.setVisibility(View.GONE);
                return;
            }
            coversView.setVisibility(View.VISIBLE);
            int count = covers.size();
            int gap = ScreenUtils.dpToPx(itemView.getContext(), 10);
            int coverWidth = (viewWidth - gap * 3) / 4;
            int coverHeight = coverWidth * 105 / 70;
            if (coverWidth <= 0 || coverHeight <= 0) return;
            ViewGroup.LayoutParams gridParams = coversView.getLayoutParams();
            if (gridParams != null) {
                gridParams.height = coverHeight;
                coversView.setLayoutParams(gridParams);
            }
            for (int i = 0; i < count; i++) {
                ImageView ivCover = new ImageView(itemView.getContext());
                ivCover.setScaleType(ImageView.ScaleType.CENTER_CROP);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(coverWidth, coverHeight);
                if (i < count - 1) lp.rightMargin = gap;
                coversView.addView(ivCover, lp);
                final Book b = covers.get(i);
                if (b != null) {
                    ImageLoadUtils.loadImageSimple(CommonUtils2.resizeImageUrl(b.getCover(), 250), ivCover);
                    ivCover.setOnClickListener(v -> onBookClicked(b, v));
                }
            }
        }

        private void onBookClicked(Book b, View v) {
            startActivity(new android.content.Intent(BookSearchActivity.this, BookIntroActivity.class)
                    .putExtra("bookId", b.getObjectId()));
        }
    }

    private void resetSearch() {
        if (pendingSearch != null) { handler.removeCallbacks(pendingSearch); pendingSearch = null; }
        querySerial++;
        currentQuery = "";
        bookHits.clear();
        contentHits.clear();
        resetSearchState();
        collectionHits.clear();
        bookResultsLoaded = false;
        collectionResultsLoaded = false;
        lastRowsKey = "";
        adapter.setRows(buildRows());
        emptyHint.setVisibility(View.GONE);
        if (loadingView != null) loadingView.setVisibility(View.GONE);
        setResultsVisible(true);
        setSuggestionsVisible(false);
        refreshHistory();
    }

    private void performSearch(String query, boolean dismissKeyboard) {
        String q = query == null ? "" : query.trim();
        if (TextUtils.isEmpty(q)) { resetSearch(); return; }
        if (pendingSearch != null) { handler.removeCallbacks(pendingSearch); pendingSearch = null; }
        if (dismissKeyboard) {
            KeyboardUtils.hideKeyboard(this);
            LibrarySearchHistory.record(this, "book", q);
        }
        historyContainer.setVisibility(View.GONE);
        emptyHint.setVisibility(View.GONE);
        setResultsVisible(false);
        if (loadingView != null) loadingView.setVisibility(View.VISIBLE);
        updateTabStyles();
        setSuggestionsVisible(true);

        final int serial = ++querySerial;
        currentQuery = q;
        bookHits.clear();
        contentHits.clear();
        resetSearchState();
        noMoreResults = false;
        collectionHits.clear();
        bookResultsLoaded = false;
        collectionResultsLoaded = false;
        lastRowsKey = null;

        BookSearchHelper.beginContentScan(q);
        startSearchLoads(serial, q);

        BookSearchHelper.searchPage(q, (hits, finished) -> onPageResults(serial, q, hits, finished));
        searchCollections(serial, q);
    }

    private static final int TAB_COLLECTIONS = 3;

    private void setTab(int tab) {
        if (currentTab == tab) return;
        currentTab = tab;
        updateTabStyles();
        scheduleRefreshNow();
        if (resultList != null) resultList.scrollToPosition(0);
    }

    private void fillPassageRows(java.util.List<ResultRow> rows, int limit) {
        int count = Math.min(limit, passageHits.size());
        for (int i = 0; i < count; i++) {
            ResultRow row = new ResultRow();
            row.type = ResultRow.TYPE_PASSAGE;
            row.passage = passageHits.get(i);
            rows.add(row);
        }
    }

    private boolean isEmptyResults() {
        if (currentTab == TAB_COLLECTIONS) return !collectionResultsLoaded;
        if (currentTab == TAB_PASSAGES) return !noMoreResults && passageHits.isEmpty();
        if (currentTab == TAB_BOOKS) return !bookResultsLoaded && bookHits.isEmpty();
        return (!bookResultsLoaded && bookHits.isEmpty() && contentHits.isEmpty())
                || (!collectionResultsLoaded && collectionHits.isEmpty()
                    && bookHits.isEmpty() && contentHits.isEmpty());
    }

    private void refreshRows(int serial) {
        if (serial != querySerial || TextUtils.isEmpty(currentQuery)) return;
        java.util.List<ResultRow> rows = buildRows();
        String key = buildRowsKey(rows);
        if (!key.equals(lastRowsKey)) {
            lastRowsKey = key;
            adapter.setRows(rows);
        }
        boolean empty = isEmptyResults();
        if (!empty && loadingView != null) loadingView.setVisibility(View.GONE);
        setSuggestionsVisible(empty);
        emptyHint.setVisibility(!empty && adapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
    }

    private static boolean isAppreciationTitle(String title) {
        return !TextUtils.isEmpty(title) && (title.contains("鉴赏") || title.contains("鑑賞"));
    }

    private boolean isHiddenObject(LCObject object) {
        if (object instanceof Book) return ((Book) object).isHidden();
        Object hide = object.get("hide");
        if (hide instanceof Boolean) return (Boolean) hide;
        if (hide instanceof Number) return ((Number) hide).intValue() != 0;
        if (hide instanceof String) {
            String text = ((String) hide).trim();
            return "1".equals(text) || "true".equalsIgnoreCase(text);
        }
        return false;
    }

    private void applyTheme() {
        boolean dark = ThemeColors.isSystemDarkMode(this);
        int bg = ThemeColors.backgroundColorFor(dark);
        int textColor = ThemeColors.textColorFor(dark);
        View root = findViewById(R.id.activity_book_search_root);
        if (root != null) root.setBackgroundColor(bg);
        resultList.setBackgroundColor(bg);
        emptyHint.setTextColor(0xff999999);
        searchInput.setTextColor(textColor);
        searchInput.setHintTextColor(0xff999999);
        TextView back = findViewById(R.id.back_button);
        if (back != null) back.setTextColor(textColor);
        if (clearButton instanceof ImageView) ((ImageView) clearButton).setColorFilter(0xff999999);
        if (backIcon != null) backIcon.setColorFilter(textColor);
        TextView suggestTitle = findViewById(R.id.suggest_title);
        if (suggestTitle != null) suggestTitle.setTextColor(0xff999999);
        TextView recentTitle = findViewById(R.id.recent_search_title);
        if (recentTitle != null) recentTitle.setTextColor(0xff999999);
        TextView tvClearHistory = findViewById(R.id.btn_clear_history);
        if (tvClearHistory != null) tvClearHistory.setTextColor(0xff999999);
        TextView historyMore = findViewById(R.id.history_more_button);
        if (historyMore != null) historyMore.setTextColor(0xff999999);
        updateTabStyles();
    }

    private void updateTabStyles() {
        boolean dark = ThemeColors.isSystemDarkMode(this);
        int textColor = ThemeColors.textColorFor(dark);
        for (int i = 0; i < tabViews.length; i++) {
            if (tabViews[i] == null) continue;
            boolean active = i == currentTab;
            tabViews[i].setTextColor(active ? textColor : 0xff999999);
            tabViews[i].setTypeface(active ? android.graphics.Typeface.DEFAULT_BOLD : android.graphics.Typeface.DEFAULT);
        }
    }

    private void setSuggestionsVisible(boolean visible) {
        suggestionsView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private ResultRow createHeaderRow(String text) {
        ResultRow header = new ResultRow();
        header.type = ResultRow.TYPE_HEADER;
        header.text = text;
        return header;
    }

    private void setResultsVisible(boolean showEmptyState) {
        if (emptyState != null) emptyState.setVisibility(showEmptyState ? View.VISIBLE : View.GONE);
        if (resultList != null) resultList.setVisibility(showEmptyState ? View.GONE : View.VISIBLE);
    }

    /** 按 contentHit 拆成书名命中与内容命中，跳过隐藏书 */
    private void splitResults(List<BookSearchHelper.BookSearchResult> results) {
        bookHits.clear();
        contentHits.clear();
        if (results == null) return;
        for (BookSearchHelper.BookSearchResult r : results) {
            if (r == null || (r.book != null && r.book.isHidden())) continue;
            if (r.contentHit) contentHits.add(r);
            else bookHits.add(r);
        }
    }

    private void fillContentRows(java.util.List<ResultRow> rows, java.util.List<BookSearchHelper.BookSearchResult> results, int limit) {
        int count = Math.min(limit, results.size());
        for (int i = 0; i < count; i++) {
            ResultRow row = new ResultRow();
            row.type = ResultRow.TYPE_BOOK;
            row.bookResult = results.get(i);
            rows.add(row);
        }
    }

    private void fillCollectionRows(java.util.List<ResultRow> rows, java.util.List<BookCollection> collections, int limit) {
        int count = Math.min(limit, collections.size());
        for (int i = 0; i < count; i++) {
            ResultRow row = new ResultRow();
            row.type = ResultRow.TYPE_COLLECTION;
            row.collection = collections.get(i);
            rows.add(row);
        }
    }

    private void addMoreRow(java.util.List<ResultRow> rows, int total, int targetTab) {
        int threshold = targetTab == TAB_COLLECTIONS ? 2 : 3;
        if (total <= threshold) return;
        ResultRow more = new ResultRow();
        more.type = ResultRow.TYPE_MORE;
        more.count = total;
        more.moreKind = targetTab;
        rows.add(more);
    }

    private String buildRowsKey(java.util.List<ResultRow> rows) {
        StringBuilder key = new StringBuilder();
        for (ResultRow row : rows) {
            key.append(row.type).append('\u0001');
            if (row.passage != null) {
                key.append(row.passage.bookTitle).append(row.passage.chapterName)
                        .append(row.passage.snippet);
            } else if (row.bookResult != null) {
                key.append(row.bookResult.objectId).append(row.bookResult.snippet);
            } else if (row.collection != null) {
                key.append(row.collection.getObjectId());
            } else {
                key.append(row.text).append(row.count).append(row.moreKind);
            }
            key.append('\n');
        }
        return key.toString();
    }

    private java.util.List<ResultRow> buildRows() {
        java.util.List<ResultRow> rows = new ArrayList<>();
        if (TextUtils.isEmpty(currentQuery)) return rows;

        if (currentTab == TAB_BOOKS) {
            fillContentRows(rows, bookHits, bookHits.size()); return rows;
        }
        if (currentTab == TAB_PASSAGES) {
            fillPassageRows(rows, passageHits.size());
            return rows;
        }
        if (currentTab == TAB_COLLECTIONS) {
            fillCollectionRows(rows, collectionHits, collectionHits.size());
            return rows;
        }

        if (!bookHits.isEmpty()) {
            rows.add(createHeaderRow(getString(R.string.search_section_books)));
            fillContentRows(rows, bookHits, 3);
            addMoreRow(rows, bookHits.size(), TAB_BOOKS);
        }
        if (!collectionHits.isEmpty()) {
            rows.add(createHeaderRow(getString(R.string.search_section_collections)));
            fillCollectionRows(rows, collectionHits, 2);
            addMoreRow(rows, collectionHits.size(), TAB_COLLECTIONS);
        }
        if (!passageHits.isEmpty()) {
            rows.add(createHeaderRow(getString(R.string.search_section_passages, currentQuery, passageHits.size())));
            fillPassageRows(rows, 3);
            addMoreRow(rows, passageHits.size(), TAB_PASSAGES);
        }
        return rows;
    }

    private void scheduleRefreshNow() {
        handler.removeCallbacks(scheduledRefresh);
        searchScheduled = false;
        refreshRows(querySerial);
    }

    private void onDelayedRefresh() {
        searchScheduled = false;
        refreshRows(querySerial);
    }

    private void drainPendingContent() {
        while (pendingRunnables < MAX_ACTIVE_BOOK_FETCHES && !pendingContentQueue.isEmpty()) {
            pendingRunnables++;
            pendingContentQueue.removeFirst().run();
        }
    }

    private int pendingContentLoads;
    private boolean allLoaded;
    private boolean contentLimitReached;
    private volatile int searchId;
    private static final int MAX_PENDING_CONTENT_LOADS = 8;

    private void startSearchLoads(int serial, String query) {
        loadContentHits(serial, query);
        BookSearchHelper.loadAllSearchBooks((pageBooks, finished) ->
                onBookSearchPage(serial, query, pageBooks, finished));
    }

    private void loadContentHits(int serial, String query) {
        if (serial != querySerial) return;
        List<BookSearchHelper.ContentHit> chapterHits = BookSearchHelper.contentHits(query);
        for (BookSearchHelper.ContentHit ch : chapterHits) {
            if (ch == null || ch.book == null || TextUtils.isEmpty(ch.book.objectId)) continue;
            if (!seenBookIds.add(ch.book.objectId)) continue;

            List<PassageHit> passages = buildPassageHits(ch.book, toBook(ch.book), ch.hits);
            if (passages == null || passages.isEmpty()) continue;

            contentHitOrder.add(ch.book.objectId);
            passagesByBook.put(ch.book.objectId, passages);
            if (ch.hits != null) rawHitsByBook.put(ch.book.objectId, ch.hits);
        }
        if (!contentHitOrder.isEmpty()) {
            rebuildPassageResults();
            scheduleRefreshNow();
        }
    }

    private void onPageResults(int serial, String query, List<BookSearchHelper.BookSearchResult> hits, boolean finished) {
        if (isFinishing() || serial != querySerial) return;
        // 书名结果首次全部返回时，再按完整的书名命中重新搜书单
        boolean justFinished = finished && !bookResultsLoaded;
        bookResultsLoaded = finished;
        splitResults(hits);
        addResultBooks(hits);
        if (justFinished) searchCollections(serial, query);
        continueContentLoads(serial, query);
        scheduleRefreshNow();
    }

    private void addResultBooks(List<BookSearchHelper.BookSearchResult> results) {
        if (results == null) return;
        List<Book> books = new ArrayList<>();
        for (BookSearchHelper.BookSearchResult r : results) {
            Book book = toBook(r);
            if (book != null) books.add(book);
        }
        addBooksToResults(books);
    }

    private void onBookSearchPage(int serial, String query, List<Book> pageBooks, boolean finished) {
        if (isFinishing() || serial != querySerial) return;
        addBooksToResults(pageBooks);
        if (finished) allLoaded = true;
        continueContentLoads(serial, query);
    }

    private void addBooksToResults(List<Book> pageBooks) {
        if (pageBooks == null || contentLimitReached) return;
        for (Book b : pageBooks) {
            BookSearchHelper.BookSearchResult r = toSearchResult(b);
            if (r == null || !seenBookIds.add(r.objectId)) continue;
            pendingBooks.add(r);
        }
    }

    private void continueContentLoads(int serial, String query) {
        if (serial != querySerial || contentLimitReached) {
            if (pendingContentLoads <= 0) noMoreResults = true;
            return;
        }
        while (pendingContentLoads < MAX_PENDING_CONTENT_LOADS
                && !pendingBooks.isEmpty()
                && contentHitOrder.size() + pendingContentLoads < MAX_CONTENT_HITS) {
            BookSearchHelper.BookSearchResult book = pendingBooks.remove(0);
            Book target = toBook(book);
            if (target == null || target.isHidden()) continue;
            pendingContentLoads++;
            int searchSerial = searchId;
            BookSearchService.searchInBook(target, null, null, query, true,
                    (hits, success) -> onPassageLoaded(serial, searchSerial,
                            book, target, hits, success));
        }
        if (pendingContentLoads <= 0 && (contentLimitReached || (allLoaded && pendingBooks.isEmpty()))) {
            noMoreResults = true;
        }
    }

    private void onPassageLoaded(int serial, int searchSerial,
                                 BookSearchHelper.BookSearchResult book, Book target,
                                 List<ChapterInfo> hits, boolean success) {
        if (serial != querySerial || searchSerial != searchId) return;
        List<ChapterInfo> rawHits = !success || hits == null ? new ArrayList<>() : new ArrayList<>(hits);
        SEARCH_EXECUTOR.execute(() ->
                loadContentHitBook(serial, searchSerial, book, target, rawHits));
    }

    private void loadContentHitBook(int serial, int searchSerial,
                                    BookSearchHelper.BookSearchResult book, Book target,
                                    List<ChapterInfo> rawHits) {
        if (serial != querySerial || searchSerial != searchId) {
            runOnUiThread(() -> applyContentResult(serial, searchSerial, book, target,
                    Collections.emptyList(), Collections.emptyList()));
            return;
        }
        List<PassageHit> passages = buildPassageHits(book, target, rawHits);
        runOnUiThread(() -> applyContentResult(serial, searchSerial, book, target,
                rawHits, passages));
    }

    private void applyContentResult(int serial, int searchSerial,
                                    BookSearchHelper.BookSearchResult book, Book target,
                                    List<ChapterInfo> rawHits, List<PassageHit> passages) {
        if (serial != querySerial || searchSerial != searchId) return;
        pendingContentLoads--;
        rawHitsByBook.put(book.objectId, rawHits);
        if (passages != null && !passages.isEmpty()) {
            if (passagesByBook.containsKey(book.objectId)
                    || contentHitOrder.size() < MAX_CONTENT_HITS) {
                if (!passagesByBook.containsKey(book.objectId)) {
                    contentHitOrder.add(book.objectId);
                }
                passagesByBook.put(book.objectId, passages);
                BookSearchHelper.rememberContentHit(currentQuery, book, rawHits);
                rebuildPassageResults();
                if (contentHitOrder.size() >= MAX_CONTENT_HITS) {
                    contentLimitReached = true;
                    pendingBooks.clear();
                }
                if (!hasCatalogStatic(target)) enqueueContentLoad(serial, searchSerial, book, rawHits);
            }
        }
        noMoreResults = contentLimitReached ? pendingContentLoads <= 0
                : allLoaded && pendingBooks.isEmpty() && pendingContentLoads <= 0;
        continueContentLoads(serial, currentQuery);
        if (noMoreResults) scheduleRefreshNow();
        else if (passages != null && !passages.isEmpty()) scheduleDelayedRefresh();
    }

    private void rebuildPassageResults() {
        passageHits.clear();
        for (String objectId : contentHitOrder) {
            List<PassageHit> hits = passagesByBook.get(objectId);
            if (hits != null) {
                passageHits.addAll(hits);
            }
        }
    }

    private static boolean hasCatalogStatic(Book book) {
        return book != null && book.getCatalog() != null && !book.getCatalog().isEmpty();
    }

    private List<PassageHit> buildPassageHits(BookSearchHelper.BookSearchResult source,
                                              Book book,
                                              List<ChapterInfo> hits) {
        List<PassageHit> result = new ArrayList<>();
        if (hits == null) return result;
        List<ChapterInfo> chapters = new ArrayList<>();
        List<ChapterInfo> fullChapters = new ArrayList<>();
        for (ChapterInfo hit : hits) {
            if (hit == null) continue;
            if (hit.level == 1 && !TextUtils.isEmpty(hit.chapterId)) chapters.add(hit);
            else if (hit.level == 0) fullChapters.add(hit);
        }
        List<ChapterInfo> finalChapters = chapters.isEmpty() ? fullChapters : chapters;
        BookSearchService.AuthorLookup authors = BookSearchService.buildAuthorLookup(book);
        for (ChapterInfo hit : finalChapters) {
            String snippet = BookSearchService.cleanText(TextUtils.isEmpty(hit.chapterId) ? hit.name : hit.chapterId);
            if (TextUtils.isEmpty(snippet)) continue;
            PassageHit ph = new PassageHit();
            ph.chapterName = authors.decorate(hit.startPage, hit.name);
            ph.snippet = snippet;
            ph.bookTitle = source.title;
            BookSearchHelper.BookSearchResult openResult = new BookSearchHelper.BookSearchResult();
            openResult.objectId = source.objectId;
            openResult.title = source.title;
            openResult.book = book;
            openResult.coverUrl = source.coverUrl;
            openResult.contentHit = true;
            openResult.chapter = hit.getStartIndex();
            ph.result = openResult;
            result.add(ph);
        }
        return result;
    }

    private void enqueueContentLoad(int serial, int searchSerial,
                                    BookSearchHelper.BookSearchResult book, List<ChapterInfo> hits) {
        if (book == null || TextUtils.isEmpty(book.objectId) || !seenContentIds.add(book.objectId)) return;
        pendingContentQueue.add(() -> runContentLoad(serial, searchSerial, book, hits));
        drainPendingContent();
    }

    private void runContentLoad(int serial, int searchSerial,
                                BookSearchHelper.BookSearchResult book, List<ChapterInfo> hits) {
        loadBookAndRespond(serial, searchSerial, book, hits);
    }

    private boolean searchScheduled;

    private void scheduleDelayedRefresh() {
        if (searchScheduled) return;
        searchScheduled = true;
        handler.postDelayed(scheduledRefresh, LOAD_MORE_DELAY_MS);
    }

    private boolean collectionResultsLoaded;

    private void openContentResult(BookSearchHelper.BookSearchResult result) {
        if (result == null) return;
        com.daltetec.com.xichuangzhu.search.LibrarySearchHistory.record(this, "book", textOf(searchInput));
        if (result.contentHit && result.chapter >= 0) {
            PurchasedBooksManager.getInstance().requestBookIds(ownedBookIds ->
                    postResultOpen(result, ownedBookIds));
        } else {
            openBookIntroResult(result);
        }
    }

    private void postResultOpen(BookSearchHelper.BookSearchResult result, List<String> ownedBookIds) {
        runOnUiThread(() -> onCollectionChecked(ownedBookIds, result));
    }

    private void onCollectionChecked(List<String> ownedBookIds, BookSearchHelper.BookSearchResult result) {
        if (isFinishing()) return;
        boolean owned = ownedBookIds != null && ownedBookIds.contains(result.objectId);
        openResultBook(result, owned);
    }

    private void openResultBook(BookSearchHelper.BookSearchResult result, boolean owned) {
        Book book = result.book;
        if (hasBookSource(book)) {
            BookOpener.openBook(this, book, owned, result.chapter);
            return;
        }
        if (TextUtils.isEmpty(result.objectId)) {
            openBookIntroResult(result);
            return;
        }
        java.util.Map<String, Object> params = new java.util.HashMap<>();
        params.put("id", result.objectId);
        CloudApi.function("getBookById", params, new FunctionCallback<Book>() {
            @Override
            public void done(Book fetched, LCException e) {
                runOnUiThread(() -> onBookFetched(fetched, owned, result));
            }
        });
    }

    private void onBookFetched(Book fetched, boolean owned, BookSearchHelper.BookSearchResult result) {
        if (isFinishing()) return;
        if (hasBookSource(fetched)) {
            BookOpener.openBook(this, fetched, owned, result.chapter);
        } else {
            openBookIntroResult(result);
        }
    }

    private static boolean hasBookSource(Book book) {
        return book != null && (!TextUtils.isEmpty(book.getBookUrl())
                || !TextUtils.isEmpty(book.getEpubUrl()));
    }

    private void openBookIntroResult(BookSearchHelper.BookSearchResult result) {
        Intent intent = new Intent(this, BookIntroActivity.class);
        if (result.book != null) {
            String bookString = result.book.toIntentString();
            if (!TextUtils.isEmpty(bookString)) intent.putExtra("book", bookString);
        }
        if (!TextUtils.isEmpty(result.objectId)) intent.putExtra("bookId", result.objectId);
        startActivity(intent);
    }

    private void loadBookAndRespond(int serial, int searchSerial,
                                    final BookSearchHelper.BookSearchResult book, List<ChapterInfo> hits) {
        java.util.Map<String, Object> params = new java.util.HashMap<>();
        params.put("id", book.objectId);
        CloudApi.function("getBookById", params, new FunctionCallback<Book>() {
            @Override
            public void done(final Book target, LCException e) {
                SEARCH_EXECUTOR.execute(() -> {
                    final List<PassageHit> products = (serial == querySerial && searchSerial == searchId && hasCatalogStatic(target))
                            ? buildPassageHits(book, target, hits) : null;
                    runOnUiThread(() -> applyBookHits(serial, searchSerial, products, book, target));
                });
            }
        });
    }

    private void applyBookHits(int serial, int searchSerial,
                               List<PassageHit> passages, final BookSearchHelper.BookSearchResult book, Book target) {
        if (serial != querySerial || searchSerial != searchId) return;
        if (pendingRunnables > 0) pendingRunnables--;
        if (passages != null && !passages.isEmpty()) {
            book.book = target;
            passagesByBook.put(book.objectId, passages);
            rebuildPassageResults();
            scheduleDelayedRefresh();
        }
        drainPendingContent();
    }

    private void resetSearchState() {
        searchId++;
        seenBookIds.clear();
        seenContentIds.clear();
        pendingContentQueue.clear();
        pendingRunnables = 0;
        handler.removeCallbacks(scheduledRefresh);
        searchScheduled = false;
        rawHitsByBook.clear();
        pendingBooks.clear();
        passagesByBook.clear();
        contentHitOrder.clear();
        passageHits.clear();
        noMoreResults = true;
        allLoaded = false;
        contentLimitReached = false;
        pendingContentLoads = 0;
    }

    private void importLegacyHistory() {
        if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("bookSearchHistoryImported", false)) return;
        List<String> old = BookSearchHistory.getHistory(this, "library");
        for (int i = old.size() - 1; i >= 0; i--) LibrarySearchHistory.record(this, "book", old.get(i));
        PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("bookSearchHistoryImported", true).apply();
    }

    private void updateClearButton() {
        clearButton.setVisibility(TextUtils.isEmpty(searchInput.getText()) ? View.GONE : View.VISIBLE);
    }

    private void refreshHistory() {
        if (historyView == null) return;
        historyView.setHistory(LibrarySearchHistory.preview(this, "book"));
        boolean visible = historyView.hasHistory() && TextUtils.isEmpty(textOf(searchInput));
        if (historyContainer != null) historyContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private BookSearchHelper.BookSearchResult toSearchResult(Book book) {
        if (book == null || book.isHidden() || TextUtils.isEmpty(book.getObjectId())) return null;
        if (!hasMarkedTitle(book)) return null;

        BookSearchHelper.BookSearchResult result = new BookSearchHelper.BookSearchResult();
        result.objectId = book.getObjectId();
        result.title = book.getTitle();
        result.book = book;
        result.coverUrl = book.getCover();
        return result;
    }

    private static boolean hasMarkedTitle(Book book) {
        return isAppreciationTitle(book.getTitle())
                || isAppreciationTitle(book.getString("title"))
                || isAppreciationTitle(book.getString("titleTr"))
                || isAppreciationTitle(book.getString("shortTitle"));
    }

    private CharSequence highlightMatches(String source, String query) {
        if (TextUtils.isEmpty(source)) return "";
        SpannableString spannable = new SpannableString(source);
        if (TextUtils.isEmpty(query)) return spannable;
        String lowerSource = source.toLowerCase();
        String lowerQuery = query.toLowerCase();
        int color = getResources().getColor(com.daltetec.com.xichuangzhu.R.color.red);
        int start = 0;
        while (start < lowerSource.length()) {
            int index = lowerSource.indexOf(lowerQuery, start);
            if (index < 0) break;
            int end = Math.min(source.length(), index + query.length());
            spannable.setSpan(new ForegroundColorSpan(color), index, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannable.setSpan(new StyleSpan(Typeface.BOLD), index, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            start = end;
        }
        return spannable;
    }

    private class PassageViewHolder extends RecyclerView.ViewHolder {
        private final TextView chapterView;
        private final TextView bookTitleView;
        private final TextView snippetView;

        PassageViewHolder(@NonNull View itemView) {
            super(itemView);
            chapterView = itemView.findViewById(R.id.passage_chapter);
            bookTitleView = itemView.findViewById(R.id.book_title);
            snippetView = itemView.findViewById(R.id.passage_snippet);
            itemView.setOnClickListener(v -> {
                int pos = getAdapterPosition();
                if (pos >= 0 && pos < adapter.rows.size()) {
                    PassageHit passage = adapter.rows.get(pos).passage;
                    if (passage != null) openContentResult(passage.result);
                }
            });
        }

        void bindPassage(PassageHit passage) {
            if (passage == null) return;
            boolean dark = ThemeColors.isSystemDarkMode(BookSearchActivity.this);
            int textColor = ThemeColors.textColorFor(dark);

            chapterView.setTextColor(textColor);
            bookTitleView.setTextColor(0xff999999);
            snippetView.setTextColor(textColor);

            snippetView.setBackgroundResource(dark
                    ? R.drawable.fill_f5_round_dark : R.drawable.fill_f5_round);

            chapterView.setText(TextUtils.isEmpty(passage.chapterName)
                    ? passage.bookTitle : passage.chapterName);

            if (!TextUtils.isEmpty(passage.bookTitle)
                    && !TextUtils.equals(passage.bookTitle, passage.chapterName)) {
                bookTitleView.setVisibility(View.VISIBLE);
                bookTitleView.setText(passage.bookTitle);
            } else {
                bookTitleView.setVisibility(View.GONE);
            }
            snippetView.setText(highlightMatches(passage.snippet, currentQuery));
        }
    }

    private View createPassageItemView(ViewGroup parent) {
        android.widget.LinearLayout root = new android.widget.LinearLayout(parent.getContext());
        root.setOrientation(android.widget.LinearLayout.VERTICAL);

        int screenPadding = ScreenUtils.dpToPx(parent.getContext(), 16);
        ViewGroup.MarginLayoutParams rootLp = new RecyclerView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        rootLp.setMargins(screenPadding, ScreenUtils.dpToPx(parent.getContext(), 4),
                screenPadding, ScreenUtils.dpToPx(parent.getContext(), 4));
        root.setLayoutParams(rootLp);

        TextView chapterView = new TextView(parent.getContext());
        chapterView.setId(R.id.passage_chapter);
        chapterView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        chapterView.setMaxLines(1);
        chapterView.setEllipsize(TextUtils.TruncateAt.END);
        root.addView(chapterView, new android.widget.LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        TextView titleView = new TextView(parent.getContext());
        titleView.setId(R.id.book_title);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        titleView.setMaxLines(1);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        android.widget.LinearLayout.LayoutParams titleLp = new android.widget.LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        titleLp.topMargin = ScreenUtils.dpToPx(parent.getContext(), 2);
        root.addView(titleView, titleLp);

        TextView snippetView = new TextView(parent.getContext());
        snippetView.setId(R.id.passage_snippet);
        snippetView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        snippetView.setMaxLines(4);
        snippetView.setEllipsize(TextUtils.TruncateAt.END);
        snippetView.setLineSpacing(0, 1.25f);
        int cardPadding = ScreenUtils.dpToPx(parent.getContext(), 14);
        snippetView.setPadding(cardPadding,
                ScreenUtils.dpToPx(parent.getContext(), 12),
                cardPadding,
                ScreenUtils.dpToPx(parent.getContext(), 12));
        android.widget.LinearLayout.LayoutParams snippetLp = new android.widget.LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        snippetLp.topMargin = ScreenUtils.dpToPx(parent.getContext(), 6);
        root.addView(snippetView, snippetLp);

        return root;
    }

    private class BookViewHolder extends RecyclerView.ViewHolder {
        private final ImageView coverView;
        private final TextView titleView;
        private final TextView subtitleView;

        BookViewHolder(@NonNull View itemView) {
            super(itemView);
            coverView = itemView.findViewById(R.id.book_cover);
            titleView = itemView.findViewById(R.id.book_title);
            subtitleView = itemView.findViewById(R.id.book_author);

            int px16 = ScreenUtils.dpToPx(itemView.getContext(), 16);
            int px6 = ScreenUtils.dpToPx(itemView.getContext(), 6);
            ViewGroup.MarginLayoutParams lp = new RecyclerView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.setMargins(px16, px6, px16, px6);
            itemView.setLayoutParams(lp);
            itemView.setBackgroundResource(R.drawable.card_bg);
            itemView.setOnClickListener(v -> {
                int pos = getAdapterPosition();
                if (pos >= 0 && pos < adapter.rows.size()) {
                    openContentResult(adapter.rows.get(pos).bookResult);
                }
            });
        }

        void bind(BookSearchHelper.BookSearchResult result) {
            if (result == null) return;

            boolean dark = ThemeColors.isSystemDarkMode(BookSearchActivity.this);
            titleView.setTextColor(ThemeColors.textColorFor(dark));
            subtitleView.setTextColor(0xff999999);

            titleView.setText(highlightMatches(result.title, currentQuery));

            String sub = TextUtils.isEmpty(result.snippet) ? result.author : result.snippet;
            subtitleView.setText(highlightMatches(sub, currentQuery));

            String coverUrl = result.coverUrl;
            if (TextUtils.isEmpty(coverUrl) && result.book != null) {
                coverUrl = result.book.getCover();
            }
            String resizedUrl = TextUtils.isEmpty(coverUrl) ? "" : CommonUtils2.resizeImageUrl(coverUrl, 250);
            if (resizedUrl.equals(coverView.getTag())) return;
            coverView.setTag(resizedUrl);
            if (TextUtils.isEmpty(resizedUrl)) {
                coverView.setImageDrawable(null);
                return;
            }
            ImageLoadUtils.loadImageSimple(resizedUrl, coverView);
        }
    }

    private class HeaderViewHolder extends RecyclerView.ViewHolder {
        HeaderViewHolder(@NonNull View itemView) {
            super(itemView);
        }

        void bind(ResultRow row) {
            TextView headerView = (TextView) itemView;
            headerView.setTextColor(ThemeColors.textColorFor(
                    ThemeColors.isSystemDarkMode(BookSearchActivity.this)));
            headerView.setText(row.text);
        }
    }

    private class MoreViewHolder extends RecyclerView.ViewHolder {
        MoreViewHolder(@NonNull View itemView) {
            super(itemView);
        }

        void bind(ResultRow row) {
            TextView moreView = (TextView) itemView;
            moreView.setTextColor(0xff999999);
            if (row.moreKind == TAB_COLLECTIONS) {
                moreView.setText("展开更多 · " + row.count + "个书单");
            } else if (row.moreKind == TAB_PASSAGES) {
                moreView.setText("展开更多 · " + row.count + "条");
            } else {
                moreView.setText(getString(R.string.search_more_request, row.count));
            }
            moreView.setOnClickListener(v -> onMoreClicked(row, v));
        }

        private void onMoreClicked(ResultRow row, View v) {
            setTab(row.moreKind);
        }
    }

}
