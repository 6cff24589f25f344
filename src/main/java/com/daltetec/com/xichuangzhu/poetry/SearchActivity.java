/*
 * Runs a paged search for works: each query is first sent to a remote search RPC, and if the first
 * remote page comes back empty or fails, this page and later pages are read from the local
 * database instead. Several things reset or advance `page` and then call `search()`: typing, the
 * editor search action, filter popup changes and scrolling near the list end. Each call increments
 * `requestSeq`, so callbacks from superseded requests are dropped. Both sources feed
 * `appendResults` on the UI thread. It de-duplicates by `workKey`, reorders by collected works,
 * caps non-members at 30 rows plus a "vip" marker row, and restores the scroll anchor. The
 * `loading`, `hasMore`, `emptyCount` and `localOnly` flags together decide whether `loadMore` may
 * request another page.
 */
package com.daltetec.com.xichuangzhu.poetry;

import android.animation.AnimatorInflater;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.os.Looper;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import cn.leancloud.LCException;
import cn.leancloud.LCUser;
import cn.leancloud.callback.FunctionCallback;

import com.daltetec.com.xichuangzhu.AppPrefs;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.XichuangzhuApplication;
import com.daltetec.com.xichuangzhu.dao.WorksDao;
import com.daltetec.com.xichuangzhu.me.MyBaseActivity;
import com.daltetec.com.xichuangzhu.poetry.adapter.SearchResultAdapter;
import com.daltetec.com.xichuangzhu.poetry.model.Works;
import com.daltetec.com.xichuangzhu.search.LibraryWorkSearchRank;
import com.daltetec.com.xichuangzhu.search.LibraryWorkSearchRpc;
import com.daltetec.com.xichuangzhu.search.SearchBrowseFilterPopup;
import com.daltetec.com.xichuangzhu.utils.CommonUtils2;
import com.daltetec.com.xichuangzhu.utils.KeyboardUtils;
import com.daltetec.com.xichuangzhu.utils.LogUtils;
import com.daltetec.com.xichuangzhu.utils.TextSpanUtils;
import com.daltetec.com.xichuangzhu.utils.ToastUtils;

import com.daltetec.com.xichuangzhu.utils.ChineseConverter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SearchActivity extends MyBaseActivity {
    private EditText searchInput;
    private TextView filterButton;
    private ImageView clearButton;
    private View filterBar;
    private ListView listView;
    private SearchResultAdapter adapter;
    /**
     * Shared with the adapter, so every change must be followed by `notifyDataSetChanged`. It
     * holds `Works` objects and, for non-members over the cap, a trailing "vip" string marker.
     */
    private List<Object> results = new ArrayList<>();
    private String query;
    private String type;
    private int mode; // 0: 默认, 1: 标题, 其他: 内容
    private int genre; // 0: 全部, 1: 诗, 2: 词, 3: 文, 4: 曲, 5: 赋
    private int kind = 0; // 0: 全部, 1: 诗, 2: 词, 3: 赋, 4: 曲, 5: 文
    /**
     * Chosen by `updateFilter` from `mode`: 0 maps to `searchWorks4`, 1 to `searchWorksByTitle`,
     * anything else to `searchWorksByContent`.
     */
    private String rpcMethod = "searchWorks4"; // 默认搜索接口
    private int page = 1;
    private int pageSize = 30;
    /**
     * `loading` is set by `search()` and cleared when results or an empty outcome arrive; while it
     * is set, `loadMore` requests nothing.
     */
    private boolean loading = false;
    private boolean hasMore = true;
    /**
     * Counts consecutive pages that added no new work; non-member paging stops at 3.
     */
    private int emptyCount = 0;
    /**
     * Set once the remote first page yields nothing, so later pages of the same query also go to
     * the local database; reset on page 1.
     */
    private boolean localOnly = false;
    /**
     * Incremented per request and captured by each callback; a response whose captured value no
     * longer matches is ignored.
     */
    private int requestSeq = 0;

    /**
     * Converts the popup's genre numbering to the `kind` numbering used for the RPC `kindIds` and
     * `getKindCode`. For example, genre 3 (文) becomes kind 5, which `getKindCode` turns into
     * "wen".
     */
    private int mapGenreToKind() {
        switch (genre) {
            case 1: return 1; // 诗
            case 2: return 2; // 词
            case 3: return 5; // 文
            case 4: return 4; // 曲
            case 5: return 3; // 赋
            default: return 0; // 全部
        }
    }

    private void updateFilter(int newMode, int newGenre) {
        // Skips the reset and re-search when the popup reports the current selection again.
        if (mode == newMode && genre == newGenre) return;
        mode = newMode;
        genre = newGenre;
        kind = mapGenreToKind();

        if (mode == 0) {
            rpcMethod = "searchWorks4";
        } else if (mode == 1) {
            rpcMethod = "searchWorksByTitle";
        } else {
            rpcMethod = "searchWorksByContent";
        }

        // Starts the result set over, because the old pages were fetched under a different method
        // and kind.
        page = 1;
        pageSize = 30;
        hasMore = true;
        emptyCount = 0;
        updateFilterLabel();
        if (listView != null) {
            listView.smoothScrollToPosition(0);
        }
        // If no query has been entered, `search()` returns immediately, so a filter change only
        // updates the label.
        search();
    }

    private boolean containsWork(Works work) {
        return indexOfWork(work) >= 0;
    }

    /**
     * Linear scan comparing `workKey` values; the "vip" marker is skipped because it is not a
     * `Works`. Returns the list position or -1.
     */
    private int indexOfWork(Works work) {
        String key = workKey(work);
        for (int i = 0; i < results.size(); i++) {
            Object obj = results.get(i);
            if (obj instanceof Works && key.equals(workKey((Works) obj))) {
                return i;
            }
        }
        return -1;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        // A "writework" type makes item clicks hand the chosen work back to the caller instead of
        // opening its detail page.
        type = getIntent().getStringExtra("type");
        query = getIntent().getStringExtra("search");
        initView();
        setupToolbar();
        bindListeners();
        search();
        // With no initial query, the filter bar is opened with keyboard focus so the user can type
        // one.
        if (TextUtils.isEmpty(query)) {
            toggleSearchBar();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 成为会员后移除会员提示，并重新评估是否加载更多
        if (!CommonUtils2.isMember(LCUser.getCurrentUser())) return;
        if (results.contains("vip")) {
            results.remove("vip");
            hasMore = true;
            adapter.notifyDataSetChanged();
            if (listView != null) listView.post(this::loadMore);
        }
    }

    private void initView() {
        filterBar = findViewById(R.id.filterBar);
        clearButton = findViewById(R.id.clear);
        searchInput = findViewById(R.id.searchInput);
        if (!TextUtils.isEmpty(query)) {
            searchInput.setText(query);
            searchInput.setSelection(query.length());
        }
        if (clearButton != null) {
            clearButton.setVisibility(TextUtils.isEmpty(query) ? View.GONE : View.VISIBLE);
            clearButton.setOnClickListener(this::onClearClick);
        }
        listView = findViewById(R.id.listView);
        adapter = new SearchResultAdapter(this, results);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The click position indexes `results` directly, which relies on the list having
                // no header rows.
                Object obj = results.get(i);
                LogUtils.e("obj==" + obj);
                if (!(obj instanceof Works)) return;
                if ("writework".equals(type)) {
                    Intent intent = new Intent();
                    LogUtils.e("obj==" + obj.toString());
                    // The caller receives the work's `toString()` text under "work" with result
                    // code 11.
                    intent.putExtra("work", obj.toString());
                    setResult(11, intent);
                    finish();
                    return;
                }
                Works works = (Works) obj;
                Intent intent;
                // A `TRANS_LAYOUT` preference of 2 opens `PoetryDetSecActivity`; any other value
                // opens `PoetryDetailAct`.
                if (AppPrefs.getDefaultedInt(SearchActivity.this, "TRANS_LAYOUT") == 2) {
                    intent = new Intent(SearchActivity.this, PoetryDetSecActivity.class);
                } else {
                    intent = new Intent(SearchActivity.this, PoetryDetailAct.class);
                }
                intent.putExtra("from", SearchActivity.class.getSimpleName());
                intent.putExtra("workId", works.getLocalWorkId());
                startActivity(intent);
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
                if (i == SCROLL_STATE_IDLE || i == SCROLL_STATE_TOUCH_SCROLL) {
                    loadMore();
                }
            }
            @Override
            public void onScroll(AbsListView absListView, int i, int i1, int i2) {
                // Called on every scroll frame as well; the guards in `loadMore` keep these
                // repeated calls from requesting duplicate pages.
                loadMore();
            }
        });
    }

    private void loadMore() {
        // Acts only when more pages are expected and no request is in flight.
        if (!hasMore || loading || listView == null) return;
        if (results.contains("vip")) return;
        int count = listView.getCount();
        // A list with no laid-out children has no meaningful last visible position yet.
        if (count <= 0 || listView.getChildCount() <= 0) return;
        int last = listView.getLastVisiblePosition();
        // Triggers within 4 rows of the end. For example, with 30 rows and last visible position
        // 26: 26 >= 26, so the next page is requested.
        boolean nearEnd = last >= count - 4;
        boolean atEnd = last >= count - 1 && !listView.canScrollVertically(1);
        if (nearEnd || atEnd) {
            // `page` is advanced before `search()`; `search()` then sets `loading`, which blocks
            // further scroll callbacks until results arrive.
            page++;
            search();
        }
    }

    private void bindListeners() {
        searchInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (!b) return;
                KeyboardUtils.showKeyboard(searchInput);
            }
        });
        searchInput.setOnEditorActionListener(this::onEditorAction);
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (clearButton != null) {
                    clearButton.setVisibility(TextUtils.isEmpty(charSequence) ? View.GONE : View.VISIBLE);
                }
                // Text that `TextSpanUtils` reports as alphanumeric only updates the clear button
                // and does not search; the editor search action still searches it.
                if (TextSpanUtils.isAlphanumeric(charSequence.toString())) return;
                query = charSequence.toString();
                page = 1;
                pageSize = 30;
                hasMore = true;
                emptyCount = 0;
                search();
            }
            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
    }

    /**
     * Handles both the IME search action and a hardware Enter key-down. It returns true to consume
     * the event and, unlike the text watcher, applies no alphanumeric check.
     */
    private boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_SEARCH
                || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN)) {
            query = searchInput.getText().toString();
            page = 1;
            pageSize = 30;
            hasMore = true;
            emptyCount = 0;
            search();
            return true;
        }
        return false;
    }

    private void onClearClick(View v) {
        // Setting empty text also fires `onTextChanged`. The existing results stay on screen
        // because `search()` ignores an empty query.
        searchInput.setText("");
        query = "";
        page = 1;
        pageSize = 30;
    }

    private void setupToolbar() {
        TextView toolbarTitle = findViewById(R.id.title_txt);
        if (toolbarTitle != null) {
            toolbarTitle.setText(R.string.browse);
        }
        TextView toolbarSubtitle = findViewById(R.id.title_sub);
        if (toolbarSubtitle != null) {
            toolbarSubtitle.setText(R.string.browse_subtitle);
        }

        ImageView actionButton = findViewById(R.id.add);
        filterButton = findViewById(R.id.filter_action);
        if (actionButton != null) {
            actionButton.setVisibility(View.VISIBLE);
            actionButton.setImageResource(R.drawable.ic_search_action);
            actionButton.setImageTintList(ColorStateList.valueOf(
                    ContextCompat.getColor(SearchActivity.this, R.color.color_text_black)));
            actionButton.setContentDescription(getString(R.string.search_toggle_hint));
            actionButton.setOnClickListener(SearchActivity.this::onToggleClick);
        }
        if (filterButton != null) {
            filterButton.setVisibility(View.VISIBLE);
            filterButton.setClickable(true);
            filterButton.setFocusable(true);
            filterButton.setBackground(null);
            filterButton.setStateListAnimator(AnimatorInflater.loadStateListAnimator(
                    SearchActivity.this, R.animator.tap_pop_lift));
            updateFilterLabel();
            filterButton.setOnClickListener(SearchActivity.this::onFilterClick);
        }
    }

    private void updateFilterLabel() {
        if (filterButton == null) return;
        // Counts the non-default filters, from 0 to 2; for example, mode 1 with genre 0 shows the
        // active label with 1.
        int activeCount = (mode == 0 ? 0 : 1) + (genre == 0 ? 0 : 1);
        filterButton.setText(activeCount > 0
                ? getString(R.string.browse_filter_active, activeCount)
                : getString(R.string.browse_filter));
    }

    /**
     * Builds a de-duplication key. A local id above 0 gives "l" plus the id; otherwise a non-empty
     * objectId gives "o" plus the id; otherwise title and author are joined with "|". The prefixes
     * keep the three forms from colliding, and a getter that throws falls through to the next
     * form.
     */
    private String workKey(Works work) {
        if (work.getLocalWorkId() > 0) return "l" + work.getLocalWorkId();
        try {
            String objectId = work.getObjectId();
            if (!TextUtils.isEmpty(objectId)) return "o" + objectId;
        } catch (Exception ignored) {
        }
        String title = "";
        String author = "";
        try {
            title = work.getTitle();
            author = work.getAuthor();
        } catch (Exception ignored) {
        }
        return "t" + title + "|" + author;
    }

    private void toggleSearchBar() {
        if (filterBar == null) return;
        if (filterBar.getVisibility() == View.VISIBLE) {
            filterBar.setVisibility(View.GONE);
            KeyboardUtils.hideKeyboard(SearchActivity.this);
        } else {
            filterBar.setVisibility(View.VISIBLE);
            searchInput.requestFocus();
            KeyboardUtils.showKeyboard(searchInput);
        }
    }

    private void onToggleClick(View view) {
        toggleSearchBar();
    }

    private void onFilterClick(View view) {
        SearchBrowseFilterPopup.show(SearchActivity.this, view, mode, genre,
                new SearchBrowseFilterPopup.Listener() {
                    @Override
                    public void onMatchChanged(int newMode) {
                        updateFilter(newMode, genre);
                    }

                    @Override
                    public void onGenreChanged(int newGenre) {
                        updateFilter(mode, newGenre);
                    }

                    @Override
                    public void onClearAll() {
                        updateFilter(0, 0);
                    }
                });
    }

    private void search() {
        // An empty trimmed query returns before `loading` is set or `requestSeq` changes.
        final String raw = query == null ? "" : query.trim();
        if (TextUtils.isEmpty(raw)) return;

        final int seq = ++requestSeq;
        final int curPage = page;
        loading = true;

        // A fresh first page always tries the remote search again, even if the previous query fell
        // back to local.
        if (page == 1) {
            localOnly = false;
        }
        if (localOnly) {
            searchLocalAsync(seq, curPage, raw);
            return;
        }

        // The query is converted to the app's current text mode; format 0 means standard and 1
        // means alternate. If conversion throws, the raw text is sent with format 0, because
        // `format` is assigned only after a successful call.
        String converted = raw;
        int format = 0;
        try {
            if (XichuangzhuApplication.getInstance().isStandardTextMode()) {
                converted = ChineseConverter.getInstance().toStandardText(raw);
                format = 0;
            } else {
                converted = ChineseConverter.getInstance().toAlternateText(raw);
                format = 1;
            }
        } catch (Exception ignored) {
        }

        Map<String, Object> params = LibraryWorkSearchRpc.params(converted, format, curPage, pageSize);
        // Kind 0 means all kinds, so no `kindIds` filter is sent.
        if (kind != 0) {
            params.put("kindIds", new int[]{kind});
        }

        final String keyword = raw;
        LibraryWorkSearchRpc.search(rpcMethod, params, new FunctionCallback<List<Map>>() {
            @Override
            public void done(List<Map> rpcResults, LCException e) {
                // Drops responses for superseded requests and for a closing activity.
                if (seq != requestSeq || isFinishing()) return;
                List<Works> parsed = null;
                if (e == null && rpcResults != null) {
                    try {
                        parsed = LibraryWorkSearchRank.fromRpc(rpcResults, keyword);
                    } catch (Exception ignored) {
                    }
                }
                // An empty or failed later page ends this round. With no error, it counts toward
                // the three-empty-pages stop; with an error, `page` is rolled back so the next
                // scroll retries the same page. An empty or failed first page switches this query
                // to local search instead.
                if (parsed == null || parsed.isEmpty()) {
                    if (curPage > 1) {
                        loading = false;
                        if (e == null) {
                            emptyCount++;
                            hasMore = emptyCount < 3;
                        } else {
                            page = curPage - 1;
                        }
                        return;
                    }
                    localOnly = true;
                    searchLocalAsync(seq, curPage, keyword);
                    return;
                }
                // Judged from the raw RPC row count against `pageSize`, not from the parsed list
                // size.
                boolean hasNext = rpcResults != null && rpcResults.size() >= pageSize;
                postResults(seq, curPage, keyword, parsed, hasNext);
            }
        });
    }

    /**
     * Queries the local database on a worker thread and applies the outcome on the UI thread. The
     * text is always converted to standard form, and the row offset is `(curPage - 1) * pageSize`
     * computed as a long; for example, page 3 with size 30 starts at row 60.
     */
    private void searchLocalAsync(int seq, int curPage, String raw) {
        new Thread(() -> {
            String converted = raw;
            try {
                converted = ChineseConverter.getInstance().toStandardText(raw);
            } catch (Exception ignored) {
            }
            List<Works> newResults = null;
            try {
                WorksDao dao = new WorksDao(SearchActivity.this);
                newResults = LibraryWorkSearchRank.order(dao.searchWorksFuzzy(converted, mode, getKindCode(),
                        (curPage - 1L) * pageSize, pageSize), raw);
            } catch (Exception ignored) {
            }
            List<Works> finalResults = Works.presentable(newResults);
            runOnUiThread(() -> {
                // Same stale-request check as the remote path, made after returning to the UI
                // thread.
                if (seq != requestSeq || isFinishing()) return;
                // An empty local page ends paging. On page 1 it also clears old results and shows
                // a "not found" toast.
                if (finalResults.isEmpty()) {
                    loading = false;
                    hasMore = false;
                    if (curPage == 1) {
                        results.clear();
                        adapter.notifyDataSetChanged();
                        ToastUtils.showMessage("未搜索到相关作品");
                    }
                    return;
                }
                postResults(seq, curPage, raw, finalResults, finalResults.size() >= pageSize);
            });
        }).start();
    }

    /**
     * The remote callback may already be on the main thread, in which case the append runs
     * immediately; otherwise it is posted there.
     */
    private void postResults(final int seq, final int curPage, final String raw,
                             List<Works> newResults, final boolean expectMore) {
        final List<Works> finalResults = newResults;
        Runnable r = () -> appendResults(seq, curPage, finalResults, raw, expectMore);
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            runOnUiThread(r);
        }
    }

    private void appendResults(int seq, int curPage, List<Works> newResults, String raw, boolean expectMore) {
        if (seq != requestSeq || isFinishing()) return;
        loading = false;

        // 记住当前滚动位置（基于首个可见 Works + 偏移），避免追加后"掉回顶部"
        Works anchor = null;
        int anchorOffset = 0;
        // Remembers the first visible work and its pixel offset, because the re-sort below can
        // move rows and the list would otherwise jump.
        if (curPage > 1 && listView != null && listView.getChildCount() > 0) {
            int first = listView.getFirstVisiblePosition();
            if (first >= 0 && first < results.size()) {
                Object obj = results.get(first);
                if (obj instanceof Works) {
                    anchor = (Works) obj;
                    anchorOffset = listView.getChildAt(0).getTop();
                }
            }
        }

        if (curPage == 1) {
            results.clear();
            emptyCount = 0;
        }
        int added = 0;
        // Skips works already present by `workKey`; `added` counts only genuinely new rows.
        for (Works w : newResults) {
            if (containsWork(w)) continue;
            results.add(w);
            added++;
        }

        // 收藏加权重排
        List<Works> workList = new ArrayList<>();
        for (Object o : results) if (o instanceof Works) workList.add((Works) o);
        // Re-sorts the whole accumulated list, not just the new page, so earlier rows can change
        // position.
        workList = LibraryWorkSearchRank.boostCollected(SearchActivity.this, workList, raw);
        boolean isMember = CommonUtils2.isMember(LCUser.getCurrentUser());
        // `totalCount` is taken before truncation. For example, 28 shown plus 5 new gives 33,
        // which is above 30, so non-members are cut to 30 and get the "vip" row.
        int totalCount = workList.size();
        if (!isMember && totalCount > 30) {
            workList = new ArrayList<>(workList.subList(0, 30));
        }
        results.clear();
        results.addAll(workList);

        if (added == 0) {
            emptyCount++;
        } else {
            emptyCount = 0;
        }

        // Non-members also get the marker at exactly 30 when more pages are expected; the marker
        // stops paging.
        if (!isMember && (totalCount > 30 || (totalCount >= 30 && expectMore))) {
            results.add("vip");
            hasMore = false;
        } else if (isMember) {
            // Members keep paging only while a page is expected to be full and actually added new
            // works.
            hasMore = expectMore && added > 0;
        } else {
            // Non-members under the cap keep paging while more is expected and fewer than 3
            // consecutive pages added nothing.
            hasMore = expectMore && emptyCount < 3;
        }

        adapter.setKeyword(raw);
        adapter.notifyDataSetChanged();

        // 还原到锚点项的位置
        if (anchor != null && listView != null) {
            int idx = indexOfWork(anchor);
            if (idx >= 0) {
                // Restores the anchor work at its old pixel offset, wherever the re-sort placed
                // it.
                listView.setSelectionFromTop(idx, anchorOffset);
            }
        }

        if (listView != null) {
            // Re-checks after layout, so a result list shorter than the screen pulls the next page
            // without any scroll.
            listView.post(this::loadMore);
        }
    }

    /**
     * Maps `kind` to the category code for the local DAO query; null means no kind filter.
     */
    private String getKindCode() {
        switch (kind) {
            case 1: return "shi";
            case 2: return "ci";
            case 3: return "fu";
            case 4: return "qu";
            case 5: return "wen";
            default: return null;
        }
    }
}
