/*
 * Lists works, either from one book's catalog or from the dynasty, author and kind lists passed in
 * the intent, and pages them 30 at a time with keyword, match-scope and genre filters. In book
 * mode, loadPage first fetches the Book catalog. resolveArticles then turns its article ids into
 * work ids in batches, the local works are loaded and cached, and each page is cut from that cache
 * by sliceCatalog. In the other modes each page is a WorksDao query. Results are appended to
 * workList, which the adapter shares, and non-members are capped with an upsell row. pageToken and
 * catalogToken discard stale async results. openWork stores a per-title last-read record, and
 * jumpToLastRead with continueLastReadSeek pages forward until that work is loaded, then scrolls
 * to it and flashes it.
 */
package com.daltetec.com.xichuangzhu.search;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.res.ColorStateList;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.leancloud.LCException;
import cn.leancloud.LCObject;
import cn.leancloud.LCQuery;
import cn.leancloud.LCUser;
import cn.leancloud.callback.FindCallback;
import cn.leancloud.callback.GetCallback;

import com.google.android.material.card.MaterialCardView;
import com.google.android.material.chip.Chip;
import com.google.android.material.snackbar.Snackbar;
import com.daltetec.com.xichuangzhu.AppPrefs;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.XCZBaseFragmentActivity;
import com.daltetec.com.xichuangzhu.dao.WorksDao;
import com.daltetec.com.xichuangzhu.poetry.LibraryBrowsingHistoryHubActivity;
import com.daltetec.com.xichuangzhu.poetry.model.Works;
import com.daltetec.com.xichuangzhu.utils.CommonUtils2;
import com.daltetec.com.xichuangzhu.utils.IntentRouter;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 搜索-浏览汇总。按书目/作者/朝代进入同一作品列表：书目模式按 catalog 顺序在内存中筛选裁剪；
 * 其余模式按进入时的条件查本地库，每页 30 条。
 */
public class SearchBrowseWorksHubActivity extends XCZBaseFragmentActivity {
    /**
     * Intent extra keys. A non-empty book id switches loading to catalog mode; the three list
     * extras are the local filter criteria.
     */
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_BOOK_ID = "bookId";
    public static final String EXTRA_DYNASTIES = "dynasties";
    public static final String EXTRA_KIND_CODES = "kindCodes";
    public static final String EXTRA_AUTHOR_NAMES = "authorNames";
    /**
     * Number of catalog article ids sent in one BookArticle query. For example, 250 ids go out as
     * batches of 100, 100 and 50, one after another.
     */
    private static final int ARTICLE_BATCH = 100;
    /** 顶部入口静默追至最近阅读锚点时的最多额外拉取页数（仅会员） */
    private static final int SEEK_PAGE_LIMIT = 40;
    /** 末次阅读：按作品键（l:本地 / r:云端）寻址 */
    private String seekWorkKey;
    /**
     * Extra pages loaded by the current last-read seek. It is reset to 0 on each jump and compared
     * with SEEK_PAGE_LIMIT before each further page.
     */
    private int seekPages;

    private WorksDao worksDao;
    private RecyclerView recyclerView;
    private SearchBrowseWorkCardAdapter adapter;
    private SmartRefreshLayout refreshLayout;
    private TextView lastReadButton;
    private EditText searchEdit;
    private View searchBar;
    private ImageView searchClear;

    /**
     * Shared with the adapter. loadPage clears it for page 1 and appends later pages, and openWork
     * and the last-read lookups index into it.
     */
    private final List<Works> workList = new ArrayList<>();
    private ArrayList<String> dynasties;
    private ArrayList<String> kindCodes;
    /** 进入时的原始 kinds，用于“全部”默认集合和切回缺省时恢复 */
    private ArrayList<String> originalKindCodes;
    private ArrayList<String> authorNames;
    /**
     * Trimmed search text; an empty string means no keyword filter.
     */
    private String bookId, keyword = "";
    /** 匹配类型：0 全部 / 1 标题 / 2 正文 */
    private int matchScope = 0;
    /** 体裁下拉索引：0 全部（原始集合）；1..5 诗词文曲赋，互斥单选 */
    private int genreIndex = 0;
    /**
     * 1-based page number used to compute the query offset. Page 3 starts at item (3 - 1) * 30 =
     * 60.
     */
    private int pageIndex = 1;
    private final int pageSize = 30;
    /**
     * loading drops load-more calls while a request is running. listExhausted marks a short or
     * empty last page, or a non-member's capped page, and stops any last-read seek.
     */
    private boolean loading, listExhausted;
    /** 页面加载序号：重置时递增，旧请求结果到达时丢弃 */
    private int pageToken;
    /** 末次阅读闪烁：标记动画进行中，防重入 */
    private boolean flashing;

    /** 书目模式缓存，避免翻页和筛选时重查 Book/BookArticle。 */
    private List<Works> catalogWorks;
    /**
     * Set when the catalog could not be read, so the next reset load discards the cached list and
     * fetches again.
     */
    private boolean catalogFailed;
    /**
     * Set by any failed BookArticle batch during the current fetch. Together with an empty final
     * result it marks the catalog as failed.
     */
    private boolean catalogBatchError;
    /**
     * Incremented for each catalog fetch. Callbacks that carry an older value are ignored, so only
     * the latest fetch writes catalogWorks.
     */
    private int catalogToken;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_browse_works_hub_activity);
        worksDao = new WorksDao(this);
        // Missing list extras become empty lists, so the later copies and contains checks never
        // see null.
        dynasties = getIntent().getStringArrayListExtra(EXTRA_DYNASTIES);
        if (dynasties == null) dynasties = new ArrayList<>();
        kindCodes = getIntent().getStringArrayListExtra(EXTRA_KIND_CODES);
        if (kindCodes == null) kindCodes = new ArrayList<>();
        // Copied before any genre choice changes kindCodes. Genre index 0, clear-all and the
        // last-read reset all restore kindCodes from this copy.
        originalKindCodes = new ArrayList<>(kindCodes);
        authorNames = getIntent().getStringArrayListExtra(EXTRA_AUTHOR_NAMES);
        if (authorNames == null) authorNames = new ArrayList<>();
        bookId = getIntent().getStringExtra(EXTRA_BOOK_ID);
        String title = getIntent().getStringExtra(EXTRA_TITLE);

        ((TextView) findViewById(R.id.commonTitleTextView)).setText(R.string.browse);
        ((TextView) findViewById(R.id.titleSTextView))
                .setText(TextUtils.isEmpty(title) ? "" : title);

        // 顶栏搜索：点放大镜内联展开输入框
        searchBar = findViewById(R.id.search_bar);
        searchEdit = findViewById(R.id.search_edit);
        searchClear = findViewById(R.id.search_clear);
        int libInk = ContextCompat.getColor(this, R.color.libInk);
        android.content.res.ColorStateList libInkTint = android.content.res.ColorStateList.valueOf(libInk);
        ImageView searchIcon = findViewById(R.id.common_top_search);
        // The top-bar icons are looked up defensively and configured only when the layout provides
        // them.
        if (searchIcon != null) {
            searchIcon.setVisibility(View.VISIBLE);
            searchIcon.setImageResource(R.drawable.ic_lib_search);
            searchIcon.setImageTintList(libInkTint);
            searchIcon.setContentDescription(getString(R.string.search_in_works));
            searchIcon.setOnClickListener(view -> toggleSearchBar());
        }
        ImageView moreIcon = findViewById(R.id.common_top_more);
        if (moreIcon != null) moreIcon.setVisibility(View.GONE);

        // 用 Material Chip 替换原计数视图，作为筛选入口
        setupFilterTab();
        // Accepts either the IME search action or a hardware Enter key-down, and submits the whole
        // text. Other actions return false so default handling continues.
        searchEdit.setOnEditorActionListener((v, actionId, event) -> {
            boolean enter = actionId == EditorInfo.IME_ACTION_SEARCH
                    || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER
                    && event.getAction() == KeyEvent.ACTION_DOWN);
            if (enter) {
                applyKeyword(searchEdit.getText() == null ? "" : searchEdit.getText().toString());
                return true;
            }
            return false;
        });
        searchEdit.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                searchClear.setVisibility(TextUtils.isEmpty(s) ? View.GONE : View.VISIBLE);
            }

            public void afterTextChanged(Editable s) {
            }
        });
        // Clearing the field also reloads the list with no keyword, not just the visible text.
        searchClear.setOnClickListener(view -> {
            searchEdit.setText("");
            applyKeyword("");
        });

        refreshLayout = findViewById(R.id.smartRefreshLayout);
        recyclerView = findViewById(R.id.list_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setBackgroundColor(getResources().getColor(R.color.secondaryBackground));
        adapter = new SearchBrowseWorkCardAdapter(this, workList);
        // A card click goes through openWork, which records last-read before opening. The upsell
        // row hands off to the membership gate.
        adapter.setOnWorkClickListener(works -> openWork(works));
        adapter.setOnUpsellClickListener(() -> MembershipGate.allowMember(this));
        recyclerView.setAdapter(adapter);
        // 静默追至锚点的滚动闪烁：等滚动停稳再闪
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@androidx.annotation.NonNull RecyclerView rv, int newState) {
                // A flash deferred by scrollAndFlash runs only once scrolling settles, when the
                // target's view holder can be found. The index is reset before flashing so it
                // fires at most once per scroll.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && pendingFlashIndex >= 0) {
                    int p = pendingFlashIndex;
                    pendingFlashIndex = -1;
                    flashItem(p);
                }
            }
        });

        // “末次阅读”按钮：跳到本汇总最近一次浏览的作品并闪烁
        lastReadButton = findViewById(R.id.c_last_read_button);
        // 浏览历史入口
        View historyView = findViewById(R.id.c_last_view);
        lastReadButton.setOnClickListener(v -> jumpToLastRead());
        historyView.setOnClickListener(v ->
                LibraryBrowsingHistoryHubActivity.start(SearchBrowseWorksHubActivity.this, 1));
        // Colors the last-read button before the first page arrives.
        bindLastRead();

        // Pull-to-refresh restarts from page 1 with the current filters.
        refreshLayout.setOnRefreshListener(layout -> {
            pageIndex = 1;
            loadPage(true);
        });
        refreshLayout.setOnLoadMoreListener(layout -> {
            // For a capped non-member, load-more stops immediately without querying.
            if (LibrarySearchMembershipCap.showsUpsell(CommonUtils2.isMember(LCUser.getCurrentUser()))) {
                refreshLayout.finishLoadMore();
                refreshLayout.setNoMoreData(true);
                return;
            }
            loadPage(false);
        });

        // First load. In book mode this call only starts the catalog fetch, and the page itself
        // loads from its callback.
        loadPage(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // For a member, the upsell row is hidden and load-more is re-enabled, so a previously
        // capped list can page further without a refresh.
        if (CommonUtils2.isMember(LCUser.getCurrentUser())) {
            adapter.setShowUpsell(false);
            refreshLayout.setNoMoreData(false);
        }
        bindLastRead();
    }

    /**
     * 加载一页。书目模式首次先读取并缓存目录顺序，之后在内存中按条件取页；其他模式用进入时保存的本地筛选参数。
     */
    private void loadPage(boolean reset) {
        // A load-more during a running request is ignored. A reset always proceeds, and bumping
        // pageToken makes the older request's result be dropped on arrival.
        if (loading && !reset) return;
        if (reset) pageToken++;
        // 书目目录曾读取失败时，刷新时重新读取
        if (reset && catalogFailed) {
            catalogWorks = null;
            catalogFailed = false;
        }
        if (reset) {
            pageIndex = 1;
            listExhausted = false;
            refreshLayout.setNoMoreData(false);
        }
        // 书目模式：首载前按目录 objectId 顺序懒加载一次，之后只在内存中筛选和裁剪页面。
        if (!TextUtils.isEmpty(bookId) && catalogWorks == null) {
            loading = true;
            fetchCatalog(() -> {
                loading = false;
                if (!isFinishing()) loadPage(false);
            });
            return;
        }
        loading = true;
        // Filter state is copied into finals so that UI changes while the task runs do not alter
        // this query. Page 2, for example, gives offset 30.
        final int offset = (pageIndex - 1) * pageSize;
        final String kw = keyword;
        final int scope = matchScope;
        final ArrayList<String> ds = new ArrayList<>(dynasties);
        final ArrayList<String> names = new ArrayList<>(authorNames);
        final ArrayList<String> kinds = new ArrayList<>(kindCodes);
        // Non-null only in book mode, where it selects in-memory slicing over the DAO query.
        final List<Works> source = catalogWorks;
        final int loadToken = pageToken;
        new AsyncTask<Void, Void, List<Works>>() {
            @Override
            protected List<Works> doInBackground(Void... params) {
                if (source != null) {
                    return sliceCatalog(source, kinds, kw, scope, offset, pageSize);
                }
                return worksDao.searchWorksFiltered(ds, names, kinds,
                        kw, scope, offset, pageSize);
            }

            @SuppressLint("NotifyDataSetChanged")
            @Override
            protected void onPostExecute(List<Works> results) {
                // A result from before the latest reset is discarded here, and loading stays owned
                // by the newer request.
                if (loadToken != pageToken) return;
                loading = false;
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
                // An empty page 1 clears the list and shows the "no works" message unless a
                // last-read seek is running. An empty later page only marks the end.
                if (results == null || results.isEmpty()) {
                    listExhausted = true;
                    if (pageIndex == 1) {
                        workList.clear();
                        adapter.setKeyword(kw);
                        adapter.setShowUpsell(false);
                        adapter.notifyDataSetChanged();
                        if (TextUtils.isEmpty(seekWorkKey))
                            Snackbar.make(refreshLayout, R.string.no_works, Snackbar.LENGTH_SHORT).show();
                    }
                    refreshLayout.setNoMoreData(true);
                    continueLastReadSeek();
                    return;
                }
                if (pageIndex == 1) workList.clear();
                boolean member = CommonUtils2.isMember(LCUser.getCurrentUser());
                // The test uses the raw row count, taken before Works.presentable filters the
                // list. A full 30-row page means more may follow; a short page ends the list.
                boolean dbHasMore = results.size() >= pageSize;
                List<Works> presentable = Works.presentable(results);
                if (!member) {
                    // Non-members get only the items the cap helper returns, and paging stops
                    // after this page. The upsell row shows when the helper reports more beyond
                    // its cap or the query page was full.
                    LibrarySearchMembershipCap.Display display =
                            LibrarySearchMembershipCap.display(presentable, pageSize, false);
                    workList.addAll(display.items);
                    adapter.setShowUpsell(display.hasMoreBeyondCap || dbHasMore);
                    refreshLayout.setNoMoreData(true);
                    listExhausted = true;
                } else {
                    workList.addAll(presentable);
                    adapter.setShowUpsell(false);
                    // pageIndex advances only here, after a member's non-empty page, so the next
                    // load-more requests the following offset.
                    pageIndex++;
                    listExhausted = !dbHasMore;
                    refreshLayout.setNoMoreData(listExhausted);
                }
                adapter.setKeyword(kw);
                adapter.notifyDataSetChanged();
                // Each completed page lets an active seek look again or request the next page.
                continueLastReadSeek();
            }
        }.execute();
    }

    /** 书目模式：对整本目录按条件过滤后取指定窗口。 */
    private static List<Works> sliceCatalog(List<Works> source, List<String> kinds, String keyword,
                                            int matchScope, int offset, int limit) {
        // Keeps catalog order and applies only kinds, keyword and scope; dynasties and author
        // names are not used in book mode. With 75 matches, offset 60 and limit 30 give end 75 and
        // 15 items. Offset 90 returns an empty list, which loadPage treats as the end.
        List<Works> filtered = new ArrayList<>();
        if (source != null) {
            for (Works works : source) {
                if (works == null) continue;
                if (kinds != null && !kinds.isEmpty() && !kinds.contains(works.getKind())) continue;
                if (matches(works, keyword, matchScope)) filtered.add(works);
            }
        }
        if (offset >= filtered.size() || limit <= 0) return new ArrayList<>();
        int end = Math.min(filtered.size(), offset + limit);
        return new ArrayList<>(filtered.subList(Math.max(0, offset), end));
    }

    private static boolean matches(Works works, String keyword, int matchScope) {
        // An empty keyword matches everything. Scope 1 checks the title getter and the raw title
        // and titleTr fields, and scope 2 checks the content equivalents. Scope 0 accepts title,
        // content or author. Matching is a case-sensitive substring test.
        if (TextUtils.isEmpty(keyword)) return true;
        boolean title = contains(works.getTitle(), keyword) || contains(works.getString("title"), keyword)
                || contains(works.getString("titleTr"), keyword);
        if (matchScope == 1) return title;
        boolean content = contains(works.getContent(), keyword) || contains(works.getString("content"), keyword)
                || contains(works.getString("contentTr"), keyword);
        if (matchScope == 2) return content;
        return title || content || contains(works.getAuthor(), keyword);
    }

    private static boolean contains(String value, String keyword) {
        return value != null && value.contains(keyword);
    }

    /** 读取书目 catalog，解析出其中的作品后回调。 */
    private void fetchCatalog(Runnable done) {
        // Taking a new token invalidates any earlier fetch's callbacks, and the batch error flag
        // starts clean for this fetch.
        final int token = ++catalogToken;
        catalogBatchError = false;
        LCQuery<LCObject> query = new LCQuery<>("Book");
        query.selectKeys(Arrays.asList("catalog"));
        com.valdafen.commonlib.api.CloudApi.getBookWithKeys(query, bookId, new GetCallback<LCObject>() {
            @Override
            public void done(LCObject book, LCException e) {
                if (token != catalogToken || isFinishing()) return;
                // On an error the book is treated as null, which yields no ids. An empty catalog
                // is cached as an empty list and counts as failed only when the request itself
                // errored.
                List<String> articleIds = articleIds(e == null ? book : null);
                if (articleIds.isEmpty()) {
                    catalogWorks = new ArrayList<>();
                    catalogFailed = e != null;
                    done.run();
                    return;
                }
                // Resolution starts at id 0 with an empty article-to-work map.
                resolveArticles(token, articleIds, new HashMap<String, String>(), 0, done);
            }
        });
    }

    private static List<String> articleIds(LCObject book) {
        List<String> ids = new ArrayList<>();
        if (book == null) return ids;
        List<?> catalog = book.getList("catalog");
        if (catalog == null) return ids;
        for (Object node : catalog) {
            // Only catalog nodes whose kind field equals "work" contribute an id. Empty ids and
            // the literal string "null" are skipped.
            if (!"work".equals(field(node, "kind"))) continue;
            String articleId = field(node, "articleId");
            if (!TextUtils.isEmpty(articleId) && !"null".equals(articleId)) ids.add(articleId);
        }
        return ids;
    }

    private void resolveArticles(int token, List<String> articleIds,
                                 Map<String, String> workByArticle, int start, Runnable done) {
        // After the last batch, the resolved work ids are collected in catalog order. Articles
        // that failed or had no work pointer are left out, and the local rows are then looked up
        // off the main thread.
        if (start >= articleIds.size()) {
            final List<String> remoteIds = new ArrayList<>();
            for (String articleId : articleIds) {
                String remoteId = workByArticle.get(articleId);
                if (!TextUtils.isEmpty(remoteId)) remoteIds.add(remoteId);
            }
            new AsyncTask<Void, Void, List<Works>>() {
                @Override
                protected List<Works> doInBackground(Void... params) {
                    return worksDao.findWorksByRemoteIdKeys(remoteIds);
                }

                @Override
                protected void onPostExecute(List<Works> works) {
                    if (token != catalogToken || isFinishing()) return;
                    catalogWorks = works == null ? new ArrayList<Works>() : works;
                    // Partial results count as success. Failure is recorded only when nothing
                    // resolved and at least one batch errored.
                    catalogFailed = catalogWorks.isEmpty() && catalogBatchError;
                    done.run();
                }
            }.execute();
            return;
        }
        // The batch covers ids [start, end), and the query limit equals the batch size so one
        // response can cover the whole batch.
        int end = Math.min(articleIds.size(), start + ARTICLE_BATCH);
        LCQuery<LCObject> query = new LCQuery<>("BookArticle");
        query.whereContainedIn("objectId", new ArrayList<>(articleIds.subList(start, end)));
        query.selectKeys(Arrays.asList("work"));
        query.limit(end - start);
        com.valdafen.commonlib.api.CloudApi.findObjects(query, new FindCallback<LCObject>() {
            @Override
            public void done(List<LCObject> articles, LCException e) {
                if (token != catalogToken || isFinishing()) return;
                // A failed batch is recorded but does not stop resolution. Each callback requests
                // the next batch starting at end, so only one query is in flight at a time.
                if (e != null) {
                    catalogBatchError = true;
                } else if (articles != null) {
                    for (LCObject article : articles) {
                        if (article == null || TextUtils.isEmpty(article.getObjectId())) continue;
                        String workId = pointerId(article.get("work"));
                        if (!TextUtils.isEmpty(workId)) workByArticle.put(article.getObjectId(), workId);
                    }
                }
                resolveArticles(token, articleIds, workByArticle, end, done);
            }
        });
    }

    /**
     * 取 catalog 节点的某个字段，兼容 Map 与 LCObject 两种形态；缺失时返回空串。
     */
    private static String field(Object obj, String key) {
        if (obj instanceof java.util.Map) {
            Object value = ((java.util.Map<?, ?>) obj).get(key);
            return value == null ? "" : String.valueOf(value);
        }
        if (obj instanceof LCObject) {
            Object value = ((LCObject) obj).get(key);
            return value == null ? "" : String.valueOf(value);
        }
        return "";
    }

    /**
     * A work pointer may arrive as an LCObject or as a Map holding objectId; anything else yields
     * an empty string.
     */
    private static String pointerId(Object obj) {
        if (obj instanceof LCObject) return ((LCObject) obj).getObjectId();
        if (obj instanceof java.util.Map) {
            Object value = ((java.util.Map<?, ?>) obj).get("objectId");
            return value == null ? "" : String.valueOf(value);
        }
        return "";
    }

    /**
     * 搜索框确认关键词。
     */
    private void applyKeyword(String text) {
        // Always reloads from page 1, even when the keyword is unchanged.
        keyword = text == null ? "" : text.trim();
        pageIndex = 1;
        loadPage(true);
    }

    /**
     * 匹配类型过滤（标题/正文），互斥单选。
     */
    private void applyMatch(int scope) {
        // Choosing the current scope again does nothing; a new scope reloads from page 1.
        if (matchScope == scope) return;
        matchScope = scope;
        pageIndex = 1;
        loadPage(true);
    }

    /** 切换“搜索”框（内联展开）：打开时聚焦输入，收起时清空关键词回到全部作品 */
    private void toggleSearchBar() {
        // Closing the bar while a keyword is active clears the keyword and reloads. Closing it
        // with no keyword only hides it.
        if (searchBar.getVisibility() == View.VISIBLE) {
            searchBar.setVisibility(View.GONE);
            if (!TextUtils.isEmpty(keyword)) applyKeyword("");
        } else {
            searchBar.setVisibility(View.VISIBLE);
            searchEdit.requestFocus();
        }
    }

    /**
     * 在原计数视图的位置插入一枚 Material Chip，点击弹出匹配类型/体裁筛选。
     */
    private void setupFilterTab() {
        TextView countView = findViewById(R.id.c_select_count);
        ViewGroup row = countView == null ? null : (ViewGroup) countView.getParent();
        // When the count view is missing or has no parent, no chip is added and the filter popup
        // is unreachable.
        if (row == null) return;
        // 隐藏原计数视图
        countView.setVisibility(View.GONE);
        Chip chip = new Chip(this, null, R.attr.chipStyle);
        chip.setText(R.string.library_search_chip);
        chip.setCheckable(false);
        chip.setClickable(true);
        chip.setCloseIconVisible(false);
        chip.setEnsureMinTouchTargetSize(true);
        chip.setChipBackgroundColor(ColorStateList.valueOf(ContextCompat.getColor(this, R.color.cardBackground)));
        chip.setChipStrokeWidth(0f);
        chip.setChipCornerRadius(CommonUtils2.dpToPx(this, 16f));
        chip.setTextColor(ContextCompat.getColor(this, R.color.libInk));
        chip.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f);
        chip.setChipMinHeight(CommonUtils2.dpToPx(this, 32f));
        int padH = CommonUtils2.dpToPx(this, 12f);
        chip.setPadding(padH, 0, padH, 0);
        // The popup receives the current scope and genre for its initial selection. Each callback
        // goes through the same reset-and-reload path.
        chip.setOnClickListener(v -> SearchBrowseFilterPopup.show(this, v, matchScope, genreIndex, new SearchBrowseFilterPopup.Listener() {
            @Override
            public void onGenreChanged(int index) {
                applyGenre(index);
            }

            @Override
            public void onMatchChanged(int scope) {
                applyMatch(scope);
            }

            @Override
            public void onClearAll() {
                // Clear-all returns early when scope and genre are already default. It does not
                // touch the keyword.
                if (matchScope == 0 && genreIndex == 0) return;
                matchScope = 0;
                genreIndex = 0;
                kindCodes.clear();
                kindCodes.addAll(originalKindCodes);
                pageIndex = 1;
                loadPage(true);
            }
        }));
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER_VERTICAL;
        lp.rightMargin = CommonUtils2.dpToPx(this, 4f);
        // 放到原计数视图的位置
        int index = row.indexOfChild(countView);
        // The chip takes the hidden count view's slot in the row, or is appended when that index
        // is not found.
        row.addView(chip, index < 0 ? row.getChildCount() : index, lp);
    }

    /**
     * 按体裁筛选（互斥单选）。
     */
    private void applyGenre(int index) {
        // The index must be 0 to 5. Index 0 restores the entry kinds, and 1 to 5 replace them with
        // a single code from the array, so index 3 selects "wen". Choosing the current index again
        // does nothing.
        if (genreIndex == index) return;
        genreIndex = index;
        kindCodes.clear();
        if (index == 0) {
            kindCodes.addAll(originalKindCodes);
        } else {
            String[] codes = {"shi", "ci", "wen", "qu", "fu"};
            kindCodes.add(codes[index - 1]);
        }
        pageIndex = 1;
        loadPage(true);
    }

    private void openWork(Works works) {
        if (works == null) return;
        // The record is saved before opening, so the button highlight and any later seek target
        // this work.
        saveLastRead(works);
        ArrayList<String> ids = new ArrayList<>();
        int index = 0;
        // The pager gets the local ids of every non-null loaded work, as strings, plus the clicked
        // work's position among them. If no entry matches, it opens at position 0.
        for (int i = 0; i < workList.size(); i++) {
            Works work = workList.get(i);
            if (work == null) continue;
            ids.add(String.valueOf(work.getLocalWorkId()));
            if (work == works || sameWork(work, works.getLocalWorkId(), works.getObjectId())) {
                index = ids.size() - 1;
            }
        }
        IntentRouter.openPoetryPager(this, ids, index, false, false);
    }

    // ---- 末次阅读（本汇总内最近浏览位置） ----
    private String hubTitle() {
        // Last-read records are keyed by this title, so hubs with the same title share one record
        // and an empty title disables the feature.
        String t = getIntent().getStringExtra(EXTRA_TITLE);
        return t == null ? "" : t;
    }

    private static String lastReadIdKey(String hubTitle) {
        return "SearchBrowseHubLastId:" + hubTitle;
    }

    private static String lastReadRemoteKey(String hubTitle) {
        return "SearchBrowseHubLastRemote:" + hubTitle;
    }

    private boolean hasLastRead() {
        String hubTitle = hubTitle();
        if (TextUtils.isEmpty(hubTitle)) return false;
        // A record exists when the stored local id is positive or the stored remote id is
        // non-empty.
        return AppPrefs.getDefaultedInt(this, lastReadIdKey(hubTitle)) > 0
                || !TextUtils.isEmpty(AppPrefs.getString3(this, lastReadRemoteKey(hubTitle)));
    }

    private void saveLastRead(Works works) {
        String hubTitle = hubTitle();
        if (TextUtils.isEmpty(hubTitle) || works == null) return;
        // Both ids are stored, and a null remote id is saved as an empty string.
        AppPrefs.putInt(this, lastReadIdKey(hubTitle), works.getLocalWorkId());
        String remoteId = works.getObjectId();
        AppPrefs.putString(this, lastReadRemoteKey(hubTitle), remoteId == null ? "" : remoteId);
        bindLastRead();
    }

    private void bindLastRead() {
        if (lastReadButton == null) return;
        boolean has = hasLastRead();
        // 有记录时高亮
        lastReadButton.setTextColor(getResources().getColor(has ? R.color.primaryTint : 2131099749));
    }

    private int indexOfLoadedWork(int localId, String remoteId) {
        return indexOfLoadedKey(workKey(localId, remoteId));
    }

    /**
     * Linear scan over the loaded works. Because matching follows workKey, a work that has a local
     * id is found only through that id, never through its remote id.
     */
    private int indexOfLoadedKey(String key) {
        if (TextUtils.isEmpty(key)) return -1;
        for (int i = 0; i < workList.size(); i++) {
            Works work = workList.get(i);
            if (work != null && key.equals(workKey(work.getLocalWorkId(), work.getObjectId()))) return i;
        }
        return -1;
    }

    /** 作品键：优先用本地 id，否则用云端 objectId，均无时返回空串 */
    private static String workKey(int localId, String remoteId) {
        // Local id 42 gives "l:42". Local id 0 with remote id X gives "r:X", and with no remote id
        // gives "", which matches nothing.
        if (localId > 0) return "l:" + localId;
        if (TextUtils.isEmpty(remoteId)) return "";
        return "r:" + remoteId;
    }

    private static boolean sameWork(Works work, int localId, String remoteId) {
        if (work == null) return false;
        // Looser than workKey: either a positive equal local id or an equal non-empty remote id is
        // enough.
        if (localId > 0 && work.getLocalWorkId() == localId) return true;
        return !TextUtils.isEmpty(remoteId) && remoteId.equals(work.getObjectId());
    }

    /** 命中项尚不可见时记录待闪序号，等滚动结束再闪 */
    private int pendingFlashIndex = -1;
    /** 末次阅读闪烁的峰值混色比例 */
    private static final float LAST_READ_FLASH_STRENGTH = 0.22f;

    /**
     * 跳转至最近一次浏览的作品：已加载则直接定位闪烁；否则记下作品键，
     * 有筛选时先清空回到初始条件，再逐页加载查找。
     */
    private void jumpToLastRead() {
        String hubTitle = hubTitle();
        if (TextUtils.isEmpty(hubTitle) || !hasLastRead()) return;
        int lastId = AppPrefs.getDefaultedInt(this, lastReadIdKey(hubTitle));
        String lastRemote = AppPrefs.getString3(this, lastReadRemoteKey(hubTitle));
        int index = indexOfLoadedWork(lastId, lastRemote);
        if (index >= 0) {
            scrollAndFlash(index);
            return;
        }
        // The work is not loaded yet, so its key is remembered and the page counter restarts for
        // this seek.
        seekWorkKey = workKey(lastId, lastRemote);
        seekPages = 0;
        // 有筛选时先清空回到初始条件
        if (!TextUtils.isEmpty(keyword) || genreIndex != 0 || matchScope != 0) {
            keyword = "";
            matchScope = 0;
            genreIndex = 0;
            kindCodes.clear();
            kindCodes.addAll(originalKindCodes);
            if (searchEdit != null) searchEdit.setText("");
            loadPage(true);
        } else if (!listExhausted){
            loadPage(false);
        } else {
            // Nothing is left to load, so the seek is abandoned at once.
            seekWorkKey = null;
        }
    }

    /**
     * 每页加载后继续查找末次阅读作品，会员最多追翻 SEEK_PAGE_LIMIT 页。
     */
    private void continueLastReadSeek() {
        if (TextUtils.isEmpty(seekWorkKey) || isFinishing()) return;
        // Runs after every page load. A match ends the seek and scrolls to the work.
        int index = indexOfLoadedKey(seekWorkKey);
        if (index >= 0) {
            seekWorkKey = null;
            scrollAndFlash(index);
            return;
        }
        // 非会员、列表已到底或超出页数上限时放弃查找
        if (!CommonUtils2.isMember(LCUser.getCurrentUser())
                || listExhausted || seekPages >= SEEK_PAGE_LIMIT) {
            seekWorkKey = null;
            return;
        }
        // Counts this extra page. At the limit of 40 pages, and 30 rows each, a seek requests at
        // most 1200 further rows.
        seekPages++;
        loadPage(false);
    }

    /**
     * 已完整可见则直接闪烁，否则先滚动过去，等滚动停稳后在 onScrollStateChanged 中闪烁。
     */
    private void scrollAndFlash(int index) {
        if (recyclerView != null && index >= 0) {
            RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();
            if (lm instanceof LinearLayoutManager) {
                LinearLayoutManager llm = (LinearLayoutManager) lm;
                // Uses fully visible positions only. A first position of -1 means no item is fully
                // visible, which forces the scroll path.
                int first = llm.findFirstCompletelyVisibleItemPosition();
                int last = llm.findLastCompletelyVisibleItemPosition();
                if (first >= 0 && index >= first && index <= last) {
                    flashItem(index);
                    return;
                }
            }
            // Otherwise the index is recorded and the list scrolls. The flash then comes from the
            // scroll listener once the state becomes idle.
            pendingFlashIndex = index;
            recyclerView.smoothScrollToPosition(index);
        }
    }

    /**
     * 作品卡片背景淡色闪烁后恢复。
     */
    private void flashItem(int index) {
        // While a flash is running, further requests are dropped rather than queued.
        if (recyclerView == null || flashing) return;
        RecyclerView.ViewHolder holder =
                recyclerView.findViewHolderForAdapterPosition(index);
        // Nothing flashes when the holder is not laid out or its view is not a card.
        if (holder == null || !(holder.itemView instanceof MaterialCardView)) return;
        flashing = true;
        final MaterialCardView card = (MaterialCardView) holder.itemView;
        final int baseColor = ContextCompat.getColor(this, R.color.cardBackground);
        final int flashColor = ContextCompat.getColor(this, R.color.primaryTint);
        // The value runs 0, then 1, then 0 over 1500 ms. Multiplied by 0.22, the blend peaks at
        // 22% toward the tint around 750 ms.
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f, 0f);
        animator.setDuration(1500);
        animator.addUpdateListener(a ->
                card.setCardBackgroundColor(ColorUtils.blendARGB(
                        baseColor, flashColor, (float) a.getAnimatedValue() * LAST_READ_FLASH_STRENGTH)));
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator a) {
                // Both end and cancel restore the base color and release the flag, so a cancelled
                // flash cannot block later ones.
                card.setCardBackgroundColor(baseColor);
                flashing = false;
            }

            @Override
            public void onAnimationCancel(Animator a) {
                card.setCardBackgroundColor(baseColor);
                flashing = false;
            }
        });
        animator.start();
    }
}
