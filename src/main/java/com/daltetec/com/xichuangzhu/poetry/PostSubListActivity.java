/*
 * Shows a paged list in one of three modes chosen by the intent extra or scheme parameter "type":
 * 0 loads post collections with a sort toggle, 1 loads selected poetry lists with a search bar,
 * and any other value loads the lists of one workId. Pull-to-refresh and load-more set page and
 * call the matching cloud function, whose results fill the items list the adapter displays. In
 * mode 1, typing schedules a delayed search: it filters a growing pool of fetched lists on the
 * device, queries name and desc remotely in original, traditional and simplified forms, and pages
 * through all selected lists in the background. Version counters make callbacks from an older
 * search do nothing.
 */
package com.daltetec.com.xichuangzhu.poetry;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.leancloud.LCException;
import cn.leancloud.LCObject;
import cn.leancloud.LCQuery;
import cn.leancloud.LCUser;
import cn.leancloud.callback.FindCallback;
import cn.leancloud.callback.FunctionCallback;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.XCZBaseFragmentActivity;
import com.daltetec.com.xichuangzhu.adapter.CollectionListAdapter;
import com.daltetec.com.xichuangzhu.model.PoetryList;
import com.daltetec.com.xichuangzhu.model.PostCollection;
import com.daltetec.com.xichuangzhu.utils.DividerDecoration;
import com.daltetec.com.xichuangzhu.utils.KeyboardUtils;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.valdafen.commonlib.api.CloudApi;
import com.valdafen.commonlib.utils.AppUtils;
import com.daltetec.com.xichuangzhu.utils.ChineseConverter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PostSubListActivity extends XCZBaseFragmentActivity implements OnLoadMoreListener, OnRefreshListener, View.OnClickListener {

    private TextView titleView;
    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private TextView emptyView;
    /**
     * Backing list shared with the adapter; loaders clear it on page 1 and append later pages,
     * while filterLists replaces its contents with the search matches.
     */
    private List<LCObject> items = new ArrayList<>();
    private CollectionListAdapter adapter;
    /**
     * One-based page sent to the cloud functions; onRefresh resets it to 1 and onLoadMore
     * increments it before loading.
     */
    private int page = 1;
    /**
     * 0 专辑  1 诗单  其他 作品诗单
     */
    private int type = 0;
    private String workId;
    private LinearLayout sortLayout;
    private TextView sortText;
    private ImageView sortArrow;
    /**
     * Sent as showOrder for mode 0 only; onClick switches it between "asc" and "desc".
     */
    private String sortOrder = "asc";
    private View searchBar;
    private EditText searchInput;
    private ImageView clearButton;

    /**
     * The background scan fetches pages of 20 and stops after page 40, so it requests at most 800
     * lists per run.
     */
    private static final int REMOTE_SEARCH_PAGE_SIZE = 20;
    private static final int REMOTE_SEARCH_MAX_PAGES = 40;

    /**
     * Trimmed search text; empty means search mode is off.
     */
    private String keyword = "";
    /**
     * Pool of visible poetry lists gathered from every fetch, kept free of duplicate object ids by
     * seenIds; filterLists searches only this pool.
     */
    private final List<PoetryList> allLists = new ArrayList<>();
    private final Set<String> seenIds = new HashSet<>();
    /**
     * Main-looper handler used to delay searches while the user is typing.
     */
    private final android.os.Handler handler = new android.os.Handler(Looper.getMainLooper());
    private Runnable pendingSearch;
    /**
     * Raised on every keyword change; a queryRemote callback carrying an older value returns
     * without touching the pool.
     */
    private int requestVersion;
    /**
     * Identifies the current background paging chain; raising it makes callbacks of an earlier
     * chain return at once.
     */
    private int searchVersion;
    /**
     * True while a non-empty keyword is being searched; loaders then show filtered pool results
     * instead of raw pages.
     */
    private boolean searching;
    private boolean endReached;
    private boolean loading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collection_list);
        // The scheme value, when present (not -1), overrides the intent extra.
        type = getIntent().getIntExtra("type", 0);
        workId = getIntent().getStringExtra("workId");
        int schemeType = AppUtils.getSchemeInt(getIntent(), "type");
        if (schemeType != -1) {
            type = schemeType;
        }
        titleView = findViewById(R.id.title);
        // Type 0 gets one title and every other type gets the second title.
        titleView.setText(type == 0 ? getResources().getString(R.string.article_tag_jing) : getResources().getString(R.string.post_tag_shidan));
        initView();
    }

    /**
     * Does nothing while a chain is running or after it has ended; a new chain always starts at
     * page 1, apart from the page field.
     */
    private void loadNextSearchPage() {
        if (endReached || loading) return;
        loading = true;
        final int version = ++this.searchVersion;
        loadSelectedLists(1, version);
    }

    /**
     * The page parameter shadows the page field, so this chain never changes the page used by
     * refresh and load-more.
     */
    private void loadSelectedLists(int page, int version) {
        Map<String, Object> map = new HashMap<>();
        map.put("page", page);
        map.put("perPage", REMOTE_SEARCH_PAGE_SIZE);

        CloudApi.callFunction("getSelectedLists", map, new FunctionCallback<List<PoetryList>>() {
            @Override
            public void done(List<PoetryList> results, LCException e) {
                if (version != searchVersion) return;
                loading = false;

                // On error or an empty page, endReached is set only when the pool already holds
                // lists, so a failure before anything was fetched lets a later refresh start the
                // scan again.
                if (e != null || results == null || results.isEmpty()) {
                    endReached = !allLists.isEmpty();
                    if (searching) {
                        filterLists();
                    }
                    return;
                }

                addPoetryLists(results);
                if (searching) filterLists();

                // 未取满一页或已达页数上限时停止，否则继续拉取下一页
                if (results.size() < REMOTE_SEARCH_PAGE_SIZE || page >= REMOTE_SEARCH_MAX_PAGES) {
                    endReached = true;
                    return;
                }

                loading = true;
                loadSelectedLists(page + 1, version);
            }
        });
    }

    /**
     * Converts text to traditional characters and then lower case, so simplified and traditional
     * spellings compare equal; if the converter throws, only lower case is applied. Null or empty
     * text gives "".
     */
    private String normalizeText(String text) {
        if (TextUtils.isEmpty(text)) return "";
        try {
            return ChineseConverter.getInstance().toTraditional(text).toLowerCase();
        } catch (Exception e) {
            return text.toLowerCase();
        }
    }

    /**
     * Loads the lists of workId; an empty or failed first page hides the list and shows the empty
     * view, while an empty later page marks the end of the data.
     */
    private void loadWorkLists() {
        Map<String, Object> map = new HashMap<>();
        map.put("workId", workId);
        map.put("page", page);
        map.put("perPage", 20);
        CloudApi.callFunction("getWorkLists", map, new FunctionCallback<List<PoetryList>>() {
            @Override
            public void done(List<PoetryList> list, LCException e) {
                if (e != null || list == null || list.size() <= 0) {
                    if (page == 1) {
                        refreshLayout.finishRefresh();
                        refreshLayout.setVisibility(View.GONE);
                        emptyView.setVisibility(View.VISIBLE);
                    } else {
                        refreshLayout.finishLoadMoreWithNoMoreData();
                    }
                } else {
                    refreshLayout.setVisibility(View.VISIBLE);
                    emptyView.setVisibility(View.GONE);
                    if (page == 1) {
                        refreshLayout.finishRefresh();
                        items.clear();
                    } else {
                        refreshLayout.finishLoadMore();
                    }
                    items.addAll(list);
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    private void loadCurrentPageLists() {
        Map<String, Object> map = new HashMap<>();
        map.put("page", page);
        map.put("perPage", 20);
        CloudApi.callFunction("getSelectedLists", map, new FunctionCallback<List<PoetryList>>() {
            @Override
            public void done(List<PoetryList> list, LCException e) {
                // Fetched lists go into the search pool even when no search runs, so a later
                // search can match them without fetching again.
                if (e == null && list != null) {
                    addPoetryLists(list);
                }
                // During a search the refresh is closed and the filtered pool is shown in place of
                // the raw page.
                if (searching && !TextUtils.isEmpty(keyword)) {
                    if (page == 1) {
                        refreshLayout.finishRefresh();
                    } else {
                        refreshLayout.finishLoadMore();
                    }
                    filterLists();
                    return;
                }
                if (e != null || list == null || list.size() <= 0) {
                    if (page == 1) {
                        refreshLayout.finishRefresh();
                        emptyView.setVisibility(View.VISIBLE);
                        refreshLayout.setVisibility(View.GONE);
                    } else {
                        refreshLayout.finishLoadMoreWithNoMoreData();
                    }
                } else {
                    refreshLayout.setVisibility(View.VISIBLE);
                    emptyView.setVisibility(View.GONE);
                    if (page == 1) {
                        refreshLayout.finishRefresh();
                        items.clear();
                    } else {
                        refreshLayout.finishLoadMore();
                    }
                    items.addAll(list);
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Mode 0 loader: passes the chosen sort order and adds PostCollection results to items with
     * the same page-1 and later-page handling as the other loaders.
     */
    private void loadSelectedPostCollections() {
        Map<String, Object> map = new HashMap<>();
        map.put("page", page);
        map.put("perPage", 20);
        map.put("showOrder", sortOrder);

        CloudApi.callFunction("getSelectedPostCollections", map, new FunctionCallback<List<PostCollection>>() {
            @Override
            public void done(List<PostCollection> list, LCException e) {
                if (e != null || list == null || list.size() <= 0) {
                    if (page == 1) {
                        refreshLayout.finishRefresh();
                        emptyView.setVisibility(View.VISIBLE);
                        refreshLayout.setVisibility(View.GONE);
                    } else {
                        refreshLayout.finishLoadMoreWithNoMoreData();
                    }
                } else {
                    refreshLayout.setVisibility(View.VISIBLE);
                    emptyView.setVisibility(View.GONE);
                    if (page == 1) {
                        refreshLayout.finishRefresh();
                        items.clear();
                    } else {
                        refreshLayout.finishLoadMore();
                    }
                    items.addAll(list);
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    private void runSearch() {
        // An empty keyword leaves search mode, raises requestVersion so remote results still in
        // flight are dropped, and reloads page 1 of the normal list.
        if (TextUtils.isEmpty(keyword)) {
            searching = false;
            requestVersion++;
            page = 1;
            if (refreshLayout != null) {
                refreshLayout.setNoMoreData(false);
                refreshLayout.setVisibility(View.VISIBLE);
            }
            if (emptyView != null) emptyView.setVisibility(View.GONE);
            loadCurrentPageLists();
            return;
        }
        searching = true;
        // Matches already in the pool show at once; the remote query and the background scan then
        // grow the pool and filter it again as results arrive.
        int version = ++requestVersion;
        filterLists();
        searchRemote(keyword, version);
        loadNextSearchPage();
    }

    private void onSearchClick(View v) {
        toggleSearchBar();
    }

    private void onClearClick(View v) {
        if (searchInput != null) searchInput.setText("");
    }

    /**
     * A list matches when its name, description or the username of its included user contains the
     * normalized keyword; secret lists of other users never match.
     */
    private boolean matchesKeyword(PoetryList list, String lowerKeyword) {
        if (list == null || TextUtils.isEmpty(lowerKeyword)) return false;
        if (!isVisibleList(list)) return false;
        String userName = "";
        try {
            // If user lookup fails, userName stays "" and only name and description are checked.
            LCObject u = list.getLCObject("user");
            if (u instanceof LCUser) {
                userName = ((LCUser) u).getUsername();
            }
        } catch (Exception ignored) {
        }
        return contains(list.getName(), lowerKeyword)
                || contains(list.getDesc(), lowerKeyword)
                || contains(userName, lowerKeyword);
    }

    private void filterLists() {
        // With an empty pool the current items stay on screen until some fetch adds lists.
        if (!searching || TextUtils.isEmpty(keyword) || adapter == null || allLists.isEmpty()) return;
        if (refreshLayout != null) {
            refreshLayout.finishRefresh();
            refreshLayout.finishLoadMore();
            // Load-more is turned off during a search, since the background scan already brings in
            // the whole catalogue.
            refreshLayout.setNoMoreData(true);
        }
        String realKeyword = normalizeText(keyword);
        items.clear();
        for (PoetryList pl : allLists) {
            if (matchesKeyword(pl, realKeyword)) {
                items.add(pl);
            }
        }
        adapter.notifyDataSetChanged();
        if (items.isEmpty()) {
            refreshLayout.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            refreshLayout.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }
    }

    /**
     * Runs one combined remote query for all term variants; errors raised while building the query
     * are ignored, leaving the local filter as the only result.
     */
    private void searchRemote(String keyword, int version) {
        List<String> searchTerms = buildSearchTerms(keyword);
        if (searchTerms.isEmpty()) return;
        try {
            queryRemote(searchTerms, version);
        } catch (Exception ignored) {
        }
    }

    /**
     * Builds two contains-queries per term, one on name and one on desc, and joins them with OR;
     * for a single term that is two queries.
     */
    private void queryRemote(List<String> keywords, int version) {
        List<LCQuery<PoetryList>> queries = new ArrayList<>();
        for (String key : keywords) {
            queries.add(LCQuery.getQuery(PoetryList.class).whereContains("name", key).include("user").limit(50));
            queries.add(LCQuery.getQuery(PoetryList.class).whereContains("desc", key).include("user").limit(50));
        }
        LCQuery<PoetryList> query = queries.size() == 1
                ? queries.get(0)
                : LCQuery.or(queries);
        // The joined query returns at most 50 lists, each with its user included so matchesKeyword
        // can read the username.
        query.include("user").limit(50);
        CloudApi.findObjects(query, new FindCallback<PoetryList>() {
            @Override
            public void done(List<PoetryList> results, LCException e) {
                // Results for an outdated keyword are dropped, as are failed queries.
                if (version != requestVersion) return;
                if (e != null) return;
                addPoetryLists(results);
                if (searching) filterLists();
            }
        });
    }

    /**
     * LinkedHashSet keeps the order original, traditional, simplified and drops repeats, so a
     * keyword that is already simplified gives two terms instead of three.
     */
    private List<String> buildSearchTerms(String keyword) {
        LinkedHashSet<String> terms = new LinkedHashSet<>();
        if (!TextUtils.isEmpty(keyword)) terms.add(keyword);
        try {
            String traditional = ChineseConverter.getInstance().toTraditional(keyword);
            String simplified = ChineseConverter.getInstance().toSimplified(keyword);
            if (!TextUtils.isEmpty(traditional)) terms.add(traditional);
            if (!TextUtils.isEmpty(simplified)) terms.add(simplified);
        } catch (Exception ignored) {
        }
        return new ArrayList<>(terms);
    }

    private void addPoetryLists(List<PoetryList> results) {
        if (results == null) return;
        for (PoetryList pl : results) {
            if (pl == null || !isVisibleList(pl)) continue;
            String id = pl.getObjectId();
            // seenIds.add returns false for an id already seen, which skips duplicates; lists
            // without an id are always added.
            if (TextUtils.isEmpty(id) || seenIds.add(id)) allLists.add(pl);
        }
    }

    /**
     * Each keystroke cancels the pending search and schedules a new one 200 ms later, so only the
     * last change in a quick burst of typing runs.
     */
    private void scheduleDelayedSearch() {
        if (pendingSearch != null) handler.removeCallbacks(pendingSearch);
        pendingSearch = () -> runSearch();
        handler.postDelayed(pendingSearch, 200);
    }


    private void initSearchBar() {
        ImageView searchIcon = findViewById(R.id.action_bar_right_icon);
        searchBar = findViewById(R.id.search_bar);
        searchInput = findViewById(R.id.search_edit_text);
        clearButton = findViewById(R.id.clear_button);
        if (searchIcon != null) {
            searchIcon.setVisibility(View.VISIBLE);
            searchIcon.setOnClickListener(this::onSearchClick);
        }
        if (clearButton != null) {
            clearButton.setOnClickListener(this::onClearClick);
        }
        if (searchInput != null) {
            searchInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    if (clearButton != null) {
                        // The clear button shows only while the field has text.
                        clearButton.setVisibility(TextUtils.isEmpty(s) ? View.GONE : View.VISIBLE);
                    }
                    keyword = s.toString().trim();
                    scheduleDelayedSearch();
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
        }
    }

    /**
     * Non-secret lists are visible to everyone; a secret list is visible only when the current
     * user's object id equals its owner's. If reading these fields throws, the list is treated as
     * visible.
     */
    private boolean isVisibleList(PoetryList list) {
        try {
            if (!Boolean.TRUE.equals(list.getSecret())) {
                return true;
            }
            LCObject current = LCUser.getCurrentUser();
            LCObject owner = list.getUser();
            return current != null && owner != null && current.getObjectId().equals(owner.getObjectId());
        } catch (Exception e) {
            return true;
        }
    }

    private boolean contains(String text, String lowerKeyword) {
        return normalizeText(text).contains(lowerKeyword);
    }

    private void initView() {
        emptyView = findViewById(R.id.empty);
        sortLayout = findViewById(R.id.sort_button);
        sortLayout.setOnClickListener(this);
        sortText = findViewById(R.id.sort_text);
        sortArrow = findViewById(R.id.sort_arrow);

        // Only mode 0 shows the sort button and only mode 1 gets the search bar.
        if (type == 0) {
            emptyView.setText("暂无专辑");
            sortLayout.setVisibility(View.VISIBLE);
        } else {
            emptyView.setText("暂无诗单");
        }
        if (type == 1) {
            initSearchBar();
        }

        refreshLayout = findViewById(R.id.refreshLayout);
        refreshLayout.setOnLoadMoreListener(this);
        refreshLayout.setOnRefreshListener(this);
        recyclerView = findViewById(R.id.recyclerview);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.addItemDecoration(new DividerDecoration(this, 0, 1));
        adapter = new CollectionListAdapter(this, items);
        recyclerView.setAdapter(adapter);
        // Starts the first load by triggering onRefresh, which loads page 1 for the current mode.
        refreshLayout.autoRefresh();
    }

    /**
     * Hides the bar together with the keyboard, or shows it and focuses the input with the
     * keyboard open.
     */
    private void toggleSearchBar() {
        if (searchBar == null) return;
        if (searchBar.getVisibility() == View.VISIBLE) {
            searchBar.setVisibility(View.GONE);
            KeyboardUtils.hideKeyboard(this);
        } else {
            searchBar.setVisibility(View.VISIBLE);
            if (searchInput != null) {
                searchInput.requestFocus();
                KeyboardUtils.showKeyboard(searchInput);
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.sort_button) {
            // Switching from "asc" to "desc" labels the button newest-first with the arrow
            // unrotated; the other way labels it oldest-first with the arrow turned 180 degrees.
            if (sortOrder.equals("asc")) {
                sortOrder = "desc";
                sortText.setText(R.string.article_sort_newest);
                sortArrow.setRotation(0);
            } else {
                sortOrder = "asc";
                sortText.setText(R.string.article_sort_oldest);
                sortArrow.setRotation(180);
            }
            // Reloads from page 1 so the list follows the new order.
            refreshLayout.autoRefresh();
        }
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        page = 1;
        // In search mode a refresh restarts the background scan and repeats the remote query with
        // the current requestVersion, so its results are accepted, then filters the pool.
        if (type == 1 && searching && !TextUtils.isEmpty(keyword)) {
            endReached = false;
            loading = false;
            searchVersion++;
            loadNextSearchPage();
            searchRemote(keyword, requestVersion);
            filterLists();
            return;
        }
        switch (type) {
            case 0:
                loadSelectedPostCollections();
                break;
            case 1:
                loadCurrentPageLists();
                break;
            default:
                loadWorkLists();
                break;
        }
    }

    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
        // During a search there is no paging; the end of data is reported at once.
        if (type == 1 && searching && !TextUtils.isEmpty(keyword)) {
            refreshLayout.finishLoadMoreWithNoMoreData();
            return;
        }
        page++;
        switch (type) {
            case 0:
                loadSelectedPostCollections();
                break;
            case 1:
                loadCurrentPageLists();
                break;
            default:
                loadWorkLists();
                break;
        }
    }
}
