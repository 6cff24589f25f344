/*
 * An Android screen with two modes chosen by the "type" intent extra. Type 0 lists hot study-plan
 * collections from the "getHotCollectionsForStudyPlan" cloud function and filters them on the
 * device by keyword. Any other type lists hot works from "getHotWorks" and switches to a
 * server-side work search once a keyword is typed. SmartRefreshLayout's refresh and load-more
 * callbacks reset or advance the shared page counter and call the loader for the current mode, and
 * every result reaches the screen through the single items list behind WorksCollectionAdapter.
 * Responses that arrive late are dropped by comparing them with two counters: requestId for the
 * collection paging chain and searchRequestId for work search.
 */
package com.daltetec.com.xichuangzhu.plan;

import com.daltetec.com.xichuangzhu.utils.ChineseConverter;
import android.animation.AnimatorInflater;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.leancloud.LCException;
import cn.leancloud.LCObject;
import cn.leancloud.LCUser;
import cn.leancloud.callback.FunctionCallback;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.XCZBaseFragmentActivity;
import com.daltetec.com.xichuangzhu.XichuangzhuApplication;
import com.daltetec.com.xichuangzhu.poetry.model.Works;
import com.daltetec.com.xichuangzhu.search.LibraryWorkSearchRpc;
import com.daltetec.com.xichuangzhu.search.SearchBrowseFilterPopup;
import com.daltetec.com.xichuangzhu.utils.CommonUtils2;
import com.daltetec.com.xichuangzhu.utils.KeyboardUtils;
import com.daltetec.com.xichuangzhu.utils.TextSpanUtils;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.valdafen.commonlib.api.CloudApi;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SquareMoreActivity extends XCZBaseFragmentActivity implements com.scwang.smart.refresh.layout.listener.OnLoadMoreListener, com.scwang.smart.refresh.layout.listener.OnRefreshListener {
    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private WorksCollectionAdapter adapter;
    /**
     * Backs the adapter and is changed in place, followed by notifyDataSetChanged; it holds
     * LCObject collections in type 0 and Works entries otherwise.
     */
    private final List<Object> items = new ArrayList<>();
    /**
     * 1-based page shared by refresh, load-more and all loaders; loadCollections and loadHotWorks
     * read it again inside their callbacks, so its value at response time decides whether a result
     * replaces or appends.
     */
    private int page = 1;
    private int type = 0;
    /**
     * Lowered to 15 by applyFilter when a kind filter is set and the current user is not a member.
     */
    private int pageSize = 20;
    /**
     * Name of the cloud function searchWorks calls; applyFilter picks it from matchMode.
     */
    private String searchApi = "searchWorks4";
    private int matchMode = 0;
    private int genreId = 0;
    private int kindId = 0;
    private TextView titleView;
    private TextView filterButton;
    private ImageView searchToggleButton;
    private View searchBar;
    private EditText searchInput;
    private ImageView clearButton;
    private String keyword = "";
    private boolean searchActive;
    /**
     * Every collection seen in type 0, which local search filters; entries are only added, never
     * removed.
     */
    private final List<LCObject> allWorks = new ArrayList<>();
    /**
     * objectIds already in allWorks, used by addUniqueWork to skip duplicates across pages.
     */
    private final Set<String> seenIds = new HashSet<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * The debounced resetAndLoad call still waiting on the handler, kept so a newer keystroke can
     * cancel it.
     */
    private Runnable pendingSearch;
    /**
     * Incremented when a collection reload or local search starts; a loadCollectionsPage response
     * whose id differs is ignored, which ends its paging chain.
     */
    private int requestId = 0;
    /**
     * Bumped whenever a new server search starts from page 1 or the keyword is cleared; search
     * responses carrying an older id are dropped.
     */
    private int searchRequestId = 0;
    /**
     * True while a loadCollectionsPage request is in flight, so searchLocal does not start a
     * second chain.
     */
    private boolean loading;
    /**
     * Set once the paging chain stops; while true, searchLocal filters the cache without fetching
     * again.
     */
    private boolean reachedEnd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zpplan_square_more);
        // A missing extra defaults to 0, the collection mode.
        type = getIntent().getIntExtra("type", 0);
        String from = getIntent().getStringExtra("from");
        titleView = findViewById(R.id.title);
        filterButton = findViewById(R.id.menu_item);
        searchToggleButton = findViewById(R.id.search_button);
        searchBar = findViewById(R.id.search_layout);
        searchInput = findViewById(R.id.search_et);
        clearButton = findViewById(R.id.search_clear);
        if (type == 0) {
            titleView.setText(R.string.string_48);
            initCollectionMode();
            // Only when opened with from "topic" does collection mode show a button that opens
            // MyPlanActivity.
            if ("topic".equals(from) && filterButton != null) {
                filterButton.setVisibility(View.VISIBLE);
                filterButton.setText(R.string.zp_manage_plan);
                filterButton.setTextColor(0xff007aff);
                filterButton.setOnClickListener(v -> startActivity(new Intent(this, MyPlanActivity.class)));
            }
        } else {
            titleView.setText(R.string.string_157);
            initSearchMode();
        }
        // Runs after the mode setup because autoRefresh here calls onRefresh, which reads type and
        // the search state.
        initViews();
    }

    private void initViews() {
        refreshLayout = findViewById(R.id.refreshLayout);
        recyclerView = findViewById(R.id.recycleView);
        refreshLayout.setOnLoadMoreListener(this);
        refreshLayout.setOnRefreshListener(this);
        adapter = new WorksCollectionAdapter(this, items);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        refreshLayout.autoRefresh();
    }

    @Override
    public void onRefresh(@NonNull com.scwang.smart.refresh.layout.api.RefreshLayout refreshLayout) {
        // Every refresh restarts at page 1; clearing reachedEnd lets searchLocal start a new
        // background fetch chain.
        page = 1;
        if (type == 0 && searchActive && !TextUtils.isEmpty(keyword)) {
            reachedEnd = false;
            searchLocal();
        } else if (type == 0) {
            reachedEnd = false;
            loadCollections();
        } else {
            if (searchActive && !TextUtils.isEmpty(keyword)) {
                searchWorks();
            } else {
                loadHotWorks();
            }
        }
    }

    @Override
    public void onLoadMore(@NonNull com.scwang.smart.refresh.layout.api.RefreshLayout refreshLayout) {
        // Local filtering already shows every cached match at once, so there is no next page to
        // load.
        if (type == 0 && searchActive && !TextUtils.isEmpty(keyword)) {
            refreshLayout.finishLoadMoreWithNoMoreData();
            return;
        }
        // The page is advanced before the loader runs; the loaders read it to build the request.
        page++;
        if (type == 0) {
            loadCollections();
        } else {
            if (searchActive && !TextUtils.isEmpty(keyword)) {
                searchWorks();
            } else {
                loadHotWorks();
            }
        }
    }

    private void initCollectionMode() {
        if (searchToggleButton != null) {
            searchToggleButton.setVisibility(View.GONE);
        }
        if (searchBar != null) {
            // In collection mode the search bar is always shown and no toggle button is offered.
            searchBar.setVisibility(View.VISIBLE);
        }
        if (searchInput != null) {
            searchInput.setHint(R.string.zp_search_plan_hint);
        }
        if (clearButton != null) {
            clearButton.setOnClickListener(v -> onClearInput(v));
        }
        if (searchInput != null) {
            searchInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    if (clearButton != null) {
                        clearButton.setVisibility(TextUtils.isEmpty(s) ? View.GONE : View.VISIBLE);
                    }
                    keyword = s.toString().trim();
                    // Each keystroke only records the trimmed keyword and restarts the 200 ms
                    // debounce; the search runs later in resetAndLoad.
                    scheduleSearch();
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
        }
    }

    private void initSearchMode() {
        TextView headerTitle = findViewById(R.id.header_title);
        if (headerTitle != null) {
            headerTitle.setText(R.string.string_153);
        }
        if (searchToggleButton != null) {
            searchToggleButton.setVisibility(View.VISIBLE);
            searchToggleButton.setImageResource(R.drawable.ic_dsif_list_search);
            searchToggleButton.setImageTintList(ColorStateList.valueOf(ContextCompat.getColor(this, R.color.text_search_toggle)));
            searchToggleButton.setContentDescription(getString(R.string.string_385));
            searchToggleButton.setOnClickListener(this::onSearchToggleClick);
        }
        if (filterButton != null) {
            filterButton.setVisibility(View.VISIBLE);
            filterButton.setClickable(true);
            filterButton.setFocusable(true);
            filterButton.setBackground(null);
            filterButton.setStateListAnimator(
                AnimatorInflater.loadStateListAnimator(this, R.animator.search_defined_button_state_list_anim)
            );
            updateFilterLabel();
            filterButton.setOnClickListener(this::onFilterClick);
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
                        clearButton.setVisibility(TextUtils.isEmpty(s) ? View.GONE : View.VISIBLE);
                    }
                    // Text that TextSpanUtils.isAlphanumeric accepts leaves keyword unchanged and
                    // starts no request.
                    if (TextSpanUtils.isAlphanumeric(s.toString())) {
                        return;
                    }
                    keyword = s.toString().trim();
                    page = 1;
                    if (TextUtils.isEmpty(keyword)) {
                        searchActive = false;
                        // Bumping the id makes any search response still in flight look stale, so
                        // it cannot overwrite the hot list loaded next.
                        searchRequestId++;
                        loadHotWorks();
                    } else {
                        searchActive = true;
                        searchWorks();
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
        }
    }

    private void resetAndLoad() {
        // An empty keyword leaves search mode. Bumping requestId stops any running paging chain,
        // and clearing loading and reachedEnd lets a later search start fresh. The list then
        // reloads from page 1.
        if (TextUtils.isEmpty(keyword)) {
            searchActive = false;
            reachedEnd = false;
            loading = false;
            requestId++;
            page = 1;
            if (refreshLayout != null) {
                refreshLayout.setNoMoreData(false);
            }
            loadCollections();
        } else {
            searchActive = true;
            searchLocal();
        }
    }

    private void scheduleSearch() {
        // Debounce: typing three characters less than 200 ms apart cancels the first two posts, so
        // only the final keyword is searched.
        if (pendingSearch != null) {
            handler.removeCallbacks(pendingSearch);
        }
        pendingSearch = this::resetAndLoad;
        handler.postDelayed(pendingSearch, 200);
    }

    private void searchLocal() {
        // On the first search the cache is seeded from what the list already shows, so matches
        // appear before any fetch returns.
        if (allWorks.isEmpty()) {
            for (Object item : items) {
                if (item instanceof LCObject) {
                    addUniqueWork((LCObject) item);
                }
            }
        }
        // Filters straight away with whatever is cached; the background chain re-filters as more
        // pages arrive.
        filterItems(keyword);
        if (!reachedEnd && !loading) {
            loading = true;
            // The pre-increment gives this chain a new id, which also invalidates any older chain
            // still running.
            loadCollectionsPage(1, ++requestId);
        }
    }

    private void searchWorks() {
        if (TextUtils.isEmpty(keyword)) {
            // Without a keyword there is nothing to search, so only the spinner that matches the
            // current page is stopped.
            if (page == 1) {
                refreshLayout.finishRefresh();
            } else {
                refreshLayout.finishLoadMore();
            }
            return;
        }
        String q = keyword;
        int searchType = 0;
        try {
            // Text mode "1" converts the query to simplified with searchType 0, otherwise to
            // traditional with searchType 1; if conversion throws, the typed text is sent with
            // searchType 0.
            if (XichuangzhuApplication.getInstance().getTextMode().equals("1")) {
                q = ChineseConverter.getInstance().toSimplified(q);
                searchType = 0;
            } else {
                q = ChineseConverter.getInstance().toTraditional(q);
                searchType = 1;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Map<String, Object> params = LibraryWorkSearchRpc.params(q, searchType, page, pageSize);
        if (kindId != 0) {
            params.put("kindIds", new int[]{kindId});
        }
        final int requestPage = page;
        // Only a page-1 search starts a new id; later pages reuse the current one. Example: page 1
        // of "a" gets id 3, the user types "ab" and id becomes 4, so the late reply for id 3 fails
        // the check below and is dropped.
        final int currentSearchId = requestPage == 1 ? ++searchRequestId : searchRequestId;
        LibraryWorkSearchRpc.search(searchApi, params, new FunctionCallback<List<Map>>() {
            @Override
            public void done(List<Map> maps, LCException e) {
                if (currentSearchId != searchRequestId) {
                    // A stale later page must still end its load-more spinner; a stale page 1
                    // needs nothing, because the newer search handles refresh.
                    if (requestPage > 1) {
                        refreshLayout.finishLoadMore();
                    }
                    return;
                }
                if (requestPage == 1) {
                    refreshLayout.finishRefresh();
                    // Page 1 always replaces the list, even on error, so a failed first page
                    // leaves the list empty.
                    items.clear();
                } else {
                    // An empty, missing or failed later page tells the layout there is no more
                    // data.
                    if (maps == null || maps.isEmpty() || e != null) {
                        refreshLayout.finishLoadMoreWithNoMoreData();
                    } else {
                        refreshLayout.finishLoadMore();
                    }
                }
                if (maps != null && e == null) {
                    List<Works> pageItems = Works.presentable(Works.mapToWorks(maps));
                    if (pageItems != null) {
                        items.addAll(pageItems);
                    }
                }
                adapter.notifyDataSetChanged();
            }
        });
    }

    private void loadCollections() {
        Map params = new HashMap();
        params.put("page", page);
        params.put("perPage", pageSize);
        CloudApi.callFunction("getHotCollectionsForStudyPlan", params, new FunctionCallback<List<LCObject>>() {
            @Override
            public void done(List<LCObject> lcObjects, LCException e) {
                // If local search started while this request was in flight, the response is
                // discarded and only the spinner stops, so it cannot overwrite the filtered list.
                if (searchActive && !TextUtils.isEmpty(keyword)) {
                    if (page == 1) {
                        refreshLayout.finishRefresh();
                    } else {
                        refreshLayout.finishLoadMore();
                    }
                    return;
                }
                if (e == null && lcObjects != null && lcObjects.size() > 0) {
                    if (page == 1) {
                        refreshLayout.finishRefresh();
                        items.clear();
                    } else {
                        refreshLayout.finishLoadMore();
                    }
                    for (LCObject work : lcObjects) {
                        // Results are also cached so a later local search can filter them.
                        addUniqueWork(work);
                    }
                    items.addAll(lcObjects);
                    adapter.notifyDataSetChanged();
                } else {
                    // A failed or empty page 1 keeps the old items; a failed later page marks the
                    // end of data.
                    if (page == 1) {
                        refreshLayout.finishRefresh();
                    } else {
                        refreshLayout.finishLoadMoreWithNoMoreData();
                    }
                }
            }
        });
    }

    // Fetches collection pages one after another (up to 40) so the local search can filter them;
    // responses of an outdated request are ignored.
    private void loadCollectionsPage(final int targetPage, final int currentRequestId) {
        Map params = new HashMap();
        params.put("page", targetPage);
        params.put("perPage", 20);
        CloudApi.callFunction("getHotCollectionsForStudyPlan", params, new FunctionCallback<List<LCObject>>() {
            @Override
            public void done(List<LCObject> lcObjects, LCException e) {
                // A newer reset or search has changed requestId, so this chain stops here without
                // touching loading.
                if (currentRequestId != requestId) {
                    return;
                }
                loading = false;
                if (e == null && lcObjects != null && !lcObjects.isEmpty()) {
                    for (LCObject work : lcObjects) {
                        addUniqueWork(work);
                    }
                    if (searchActive) {
                        filterItems(keyword);
                    }
                    // A full page of 20 suggests more data may exist; the targetPage limit stops
                    // the chain after page 40 even if that page is full.
                    if (lcObjects.size() >= 20 && targetPage < 40) {
                        loading = true;
                        loadCollectionsPage(targetPage + 1, currentRequestId);
                    } else {
                        reachedEnd = true;
                    }
                } else {
                    // An empty or failed page ends the chain only if something is cached; with an
                    // empty cache reachedEnd stays false, so the next searchLocal tries again.
                    reachedEnd = !allWorks.isEmpty();
                    if (searchActive) {
                        filterItems(keyword);
                    }
                }
            }
        });
    }

    private void loadHotWorks() {
        CloudApi.callFunction("getHotWorks", Works.hotWorksParams(page, pageSize), new FunctionCallback<List<Works>>() {
            @Override
            public void done(List<Works> works, LCException e) {
                // Same replace-or-append rule as loadCollections, decided by the page value read
                // when the response arrives.
                if (e == null && works != null && works.size() > 0) {
                    if (page == 1) {
                        refreshLayout.finishRefresh();
                        items.clear();
                    } else {
                        refreshLayout.finishLoadMore();
                    }
                    items.addAll(Works.presentableHotWorks(works));
                    adapter.notifyDataSetChanged();
                } else {
                    if (page == 1) {
                        refreshLayout.finishRefresh();
                        // After a failed first page the adapter is refreshed only when the list is
                        // empty; otherwise the previous items stay on screen untouched.
                        if (items.isEmpty()) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        refreshLayout.finishLoadMoreWithNoMoreData();
                    }
                }
            }
        });
    }

    private void onSearchToggleClick(View v) {
        toggleSearchBar();
    }

    private void onFilterClick(View v) {
        // Each popup callback changes one setting and passes the current value of the other, so
        // the two filters are combined in applyFilter.
        SearchBrowseFilterPopup.show(this, v, matchMode, genreId, new SearchBrowseFilterPopup.Listener() {
            @Override
            public void onMatchChanged(int nextMatchMode) {
                applyFilter(nextMatchMode, genreId);
            }

            @Override
            public void onGenreChanged(int nextGenreId) {
                applyFilter(matchMode, nextGenreId);
            }

            @Override
            public void onClearAll() {
                applyFilter(0, 0);
            }
        });
    }

    private void onClearClick(View v) {
        if (searchInput != null) {
            // Clearing the text fires the TextWatcher, which resets the keyword and reloads the
            // hot list.
            searchInput.setText("");
        }
    }

    private void onClearInput(View v) {
        if (searchInput != null) {
            // Clearing fires the collection-mode TextWatcher, which debounces into resetAndLoad
            // and reloads unfiltered collections.
            searchInput.setText("");
        }
    }

    private boolean matchesCollection(LCObject item, String keyword) {
        // The keyword is expected already normalized; an empty keyword matches nothing.
        if (item == null || TextUtils.isEmpty(keyword)) {
            return false;
        }
        LCObject collection = item.getLCObject("collection");
        if (collection == null) {
            return false;
        }
        // Substring match against the nested "collection" object's name, desc and shortDesc, each
        // normalized the same way as the keyword.
        return normalizeText(collection.getString("name")).contains(keyword)
            || normalizeText(collection.getString("desc")).contains(keyword)
            || normalizeText(collection.getString("shortDesc")).contains(keyword);
    }

    private String normalizeText(String text) {
        // Null or empty text becomes "", so callers can call contains on the result without a null
        // check.
        if (TextUtils.isEmpty(text)) {
            return "";
        }
        try {
            // Converting to simplified and lowercasing lets traditional and simplified input, and
            // different letter case, compare equal; if conversion fails, only lowercasing is
            // applied.
            return ChineseConverter.getInstance().toSimplified(text).toLowerCase();
        } catch (Exception e) {
            return text.toLowerCase();
        }
    }

    private void addUniqueWork(LCObject work) {
        if (work == null) {
            return;
        }
        String objectId = work.getObjectId();
        // Objects without an objectId cannot be deduplicated and are always added; Set.add returns
        // false for an id already seen, which skips the duplicate.
        if (TextUtils.isEmpty(objectId) || seenIds.add(objectId)) {
            allWorks.add(work);
        }
    }

    private void filterItems(String keyword) {
        // The guard checks the keyword field while filtering uses the parameter; every caller
        // passes the field, so the two are the same.
        if (type != 0 || !searchActive || TextUtils.isEmpty(this.keyword) || adapter == null) {
            return;
        }
        if (refreshLayout != null) {
            refreshLayout.finishRefresh();
            refreshLayout.finishLoadMore();
            // The filtered result is complete, so both spinners stop and load-more is disabled.
            refreshLayout.setNoMoreData(true);
        }
        String normalized = normalizeText(keyword);
        // The list is rebuilt from the whole cache on each call rather than narrowed, so a shorter
        // keyword can bring back earlier matches.
        items.clear();
        for (LCObject item : allWorks) {
            if (matchesCollection(item, normalized)) {
                items.add(item);
            }
        }
        adapter.notifyDataSetChanged();
    }

    private void applyFilter(int nextMatchMode, int nextGenreId) {
        // Choosing the settings already in use causes no search and no label change.
        if (matchMode == nextMatchMode && genreId == nextGenreId) {
            return;
        }
        matchMode = nextMatchMode;
        genreId = nextGenreId;
        kindId = computeKindId();
        // matchMode 0 searches everything, 1 titles only, and any other value content only.
        if (matchMode == 0) {
            searchApi = "searchWorks4";
        } else if (matchMode == 1) {
            searchApi = "searchWorksByTitle";
        } else {
            searchApi = "searchWorksByContent";
        }
        // Example: genre 3 maps to kindId 5; for a non-member that gives 15 results per page,
        // while with no genre it stays 20.
        pageSize = kindId != 0 && !CommonUtils2.isMember(LCUser.getCurrentUser()) ? 15 : 20;
        updateFilterLabel();
        // Without a keyword the new filters are only stored; the hot list is not reloaded and they
        // apply from the next search.
        if (!TextUtils.isEmpty(keyword)) {
            page = 1;
            searchActive = true;
            searchWorks();
        }
    }

    // Maps the selected genre to the kind id sent to the search API.
    private int computeKindId() {
        // Genres 3 and 5 swap values, 1, 2 and 4 pass through unchanged, and any other value gives
        // 0, which searchWorks treats as no kind filter.
        switch (genreId) {
            case 1:
                return 1;
            case 2:
                return 2;
            case 3:
                return 5;
            case 4:
                return 4;
            case 5:
                return 3;
            default:
                return 0;
        }
    }

    private void updateFilterLabel() {
        if (filterButton == null || type == 0) {
            return;
        }
        // Counts active filters: title matching plus a genre gives 2 in the label; with none set,
        // the plain label is shown.
        int activeCount = (matchMode != 0 ? 1 : 0) + (genreId != 0 ? 1 : 0);
        filterButton.setText(activeCount > 0
            ? getString(R.string.string_382, activeCount)
            : getString(R.string.string_381));
    }

    private void toggleSearchBar() {
        if (searchBar == null) {
            return;
        }
        // Hiding the bar also hides the keyboard but keeps the typed keyword; showing it focuses
        // the input and opens the keyboard.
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
}
