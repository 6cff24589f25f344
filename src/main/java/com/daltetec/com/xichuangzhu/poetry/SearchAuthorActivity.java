/*
 * Searches authors in one of two modes chosen by intent extras. In the normal mode each text
 * change starts a SearchAuthorTask that pages through the local AuthorDao, optionally within one
 * dynasty, and pages are appended as the list scrolls to its end. In liked-only mode every liked
 * author is fetched from the "getLikedAuthors" cloud function first, and then the list is narrowed
 * in memory by the query and the match filter. Both modes write into the single `authors` list
 * that the adapter displays, so every change to it is followed by notifyDataSetChanged. Paging
 * state (`page`, `perPage`, `searching`, `currentTask`) is shared between the text watcher, the
 * scroll listener and the task.
 */
package com.daltetec.com.xichuangzhu.poetry;

import android.app.Activity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import cn.leancloud.LCException;
import cn.leancloud.LCObject;
import cn.leancloud.LCUser;
import cn.leancloud.callback.FunctionCallback;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.XichuangzhuApplication;
import com.daltetec.com.xichuangzhu.me.MyBaseActivity;
import com.daltetec.com.xichuangzhu.model.Authors;
import com.daltetec.com.xichuangzhu.model.QuoteSubscription;
import com.daltetec.com.xichuangzhu.dao.AuthorDao;
import com.daltetec.com.xichuangzhu.poetry.adapter.AuthorListAdapter;
import com.daltetec.com.xichuangzhu.search.LibrarySearchMembershipCap;
import com.daltetec.com.xichuangzhu.search.SearchBrowseFilterPopup;
import com.daltetec.com.xichuangzhu.utils.CommonUtils2;
import com.daltetec.com.xichuangzhu.utils.IntentRouter;
import com.daltetec.com.xichuangzhu.utils.KeyboardUtils;
import com.daltetec.com.xichuangzhu.utils.LogUtils;
import com.valdafen.commonlib.api.CloudApi;
import com.daltetec.com.xichuangzhu.utils.ChineseConverter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 搜索-作者
 */
public class SearchAuthorActivity extends MyBaseActivity {

    public static final String EXTRA_DYNASTY = "dynasty";
    public static final String EXTRA_LIKED_ONLY = "likedOnly";

    private ListView resultList;
    private AuthorListAdapter adapter;
    /**
     * Backing list handed to AuthorListAdapter; it is cleared and refilled in place, never
     * replaced, so the adapter keeps seeing the same instance.
     */
    private List<Authors> authors = new ArrayList<>();
    // 分页
    private int page = 1;
    /**
     * Row count per local page: 20 by default, raised to 30 in onCreate when a dynasty filter
     * applies and on every text change.
     */
    private int perPage = 20;
    /**
     * Page size for the liked-authors cloud call; a page with fewer rows ends the fetch loop.
     */
    private static final int PAGE_SIZE = 50;

    private String source;
    private String query;
    private String dynasty;
    private boolean likedOnly;
    private AuthorDao authorDao;
    private boolean loading;

    private boolean searching = false;
    /**
     * Task whose results may be shown; older tasks that finish later are ignored.
     */
    private SearchAuthorTask currentTask;
    /**
     * Full liked-author set collected by loadLikedAuthors; null until that load finishes.
     */
    private List<Authors> allAuthors;
    private List<Authors> filteredAuthors;
    private View searchBar;

    private EditText searchInput;
    private ImageView clearButton;
    private TextView btnFilter;
    private int genreFilter;
    private int matchFilter;

    /**
     * Re-filters only when a value actually changed. For example, choosing the match kind already
     * selected returns without touching the list.
     */
    private void updateFilters(int newMatchFilter, int newGenreFilter){
        if (matchFilter == newMatchFilter && genreFilter == newGenreFilter) {
            return;
        }
        matchFilter = newMatchFilter;
        genreFilter = newGenreFilter;
        updateFilterLabel();
        filterAuthors(query);
    }

    /**
     * Applies the membership cap only in dynasty mode. LibrarySearchMembershipCap.display trims
     * `authors` to at most 30 items for the given membership, and the footer is shown if more
     * exist beyond the cap or if a non-member's last page came back full. For example, a
     * non-member with perPage 30 who receives 30 rows sees the footer.
     */
    private void capAuthorList(int newItemCount){
        boolean hasCap = hasDynastyFilter();
        if (!hasCap) {
            adapter.setShowVipFooter(false);
            return;
        }
        boolean isMember = CommonUtils2.isMember(LCUser.getCurrentUser());
        LibrarySearchMembershipCap.Display display =
                LibrarySearchMembershipCap.display(authors, 30, isMember);
        authors.clear();
        authors.addAll(display.items);
        adapter.setShowVipFooter(display.hasMoreBeyondCap ||
                (!isMember && newItemCount >= perPage));
    }

    /**
     * Second-stage filter. Match kind 0 or a blank query passes everything, 1 checks name fields
     * and 2 checks intro fields; any other kind also passes. Converted keywords are tried only
     * against getName and getIntro, while the raw "name", "nameTr", "desc" and "descTr" values are
     * matched with the raw query only.
     */
    private boolean matchesAuthorFilter(Authors author, String rawQuery){
        if (author == null) {
            return false;
        }
        if (matchFilter == 0 || TextUtils.isEmpty(rawQuery == null ? "" : rawQuery.trim())) {
            return true;
        }
        String keyword = rawQuery.trim();
        String traditionalKeyword = convertText(keyword);
        // 1: match by name
        if (matchFilter == 1) {
            return containsIgnoreCase(author.getName(), rawQuery) ||
                    containsIgnoreCase(author.getName(), traditionalKeyword) ||
                    containsIgnoreCase(author.getString("name"), rawQuery) ||
                    containsIgnoreCase(author.getString("nameTr"), rawQuery);
        }
        // 2: match by intro
        if (matchFilter == 2) {
            return containsIgnoreCase(author.getIntro(), rawQuery) ||
                    containsIgnoreCase(author.getIntro(), traditionalKeyword) ||
                    containsIgnoreCase(author.getString("desc"), rawQuery) ||
                    containsIgnoreCase(author.getString("descTr"), rawQuery);
        }
        return true;
    }

    /**
     * First-stage match: passes if name, dynasty or intro contains either query form, or if the
     * stored "name"/"nameTr" values contain either form.
     */
    private boolean matchesQuery(Authors author, String rawQuery, String traditionalQuery){
        if (author == null) {
            return false;
        }
        return containsIgnoreCase(author.getName(), rawQuery) ||
                containsIgnoreCase(author.getName(), traditionalQuery) ||
                containsIgnoreCase(author.getDynasty(), rawQuery) ||
                containsIgnoreCase(author.getDynasty(), traditionalQuery) ||
                containsIgnoreCase(author.getIntro(), rawQuery) ||
                containsIgnoreCase(author.getIntro(), traditionalQuery) ||
                containsIgnoreCase(author.getString("name"), rawQuery) ||
                containsIgnoreCase(author.getString("nameTr"), rawQuery) ||
                containsIgnoreCase(author.getString("name"), traditionalQuery) ||
                containsIgnoreCase(author.getString("nameTr"), traditionalQuery);
    }

    /**
     * Rebuilds `authors` from allAuthors in two passes: matchesQuery picks candidates, then
     * matchesAuthorFilter narrows them. A blank query keeps every author as a candidate and resets
     * filteredAuthors to null.
     */
    private void filterAuthors(String rawQuery){
        authors.clear();
        if (allAuthors == null) {
            adapter.notifyDataSetChanged();
            return;
        }

        String trimmedQuery = rawQuery == null ? "" : rawQuery.trim();
        List<Authors> matchingAuthors = new ArrayList<>();
        if (TextUtils.isEmpty(trimmedQuery)) {
            filteredAuthors = null;
            matchingAuthors.addAll(allAuthors);
        } else {
            String traditionalQuery = convertText(trimmedQuery);
            for (Authors author : allAuthors) {
                if (matchesQuery(author, trimmedQuery, traditionalQuery)) {
                    matchingAuthors.add(author);
                }
            }
            filteredAuthors = matchingAuthors;
        }

        for (Authors author : matchingAuthors) {
            if (matchesAuthorFilter(author, trimmedQuery)) {
                authors.add(author);
            }
        }
        // Highlights using the `query` field rather than the trimmed argument, so the keyword
        // keeps the user's spacing.
        adapter.setKeyword(query);
        adapter.notifyDataSetChanged();
    }

    private boolean hasDynastyFilter(){
        // Dynasty mode is off in liked-only mode even when a dynasty extra is given; the dynasty
        // is then only sent as a cloud parameter.
        return !TextUtils.isEmpty(dynasty) && !likedOnly;
    }

    /**
     * Returns false when either side is null or empty. Lowercasing uses the default locale and has
     * no effect on Han characters.
     */
    private static boolean containsIgnoreCase(String source, String part){
        return !TextUtils.isEmpty(source) && !TextUtils.isEmpty(part) &&
                source.toLowerCase().contains(part.toLowerCase());
    }

    /**
     * Converts the query into the script matching the app's text mode: mode "1" gives traditional,
     * any other mode gives simplified. Any exception returns the input unchanged, so the
     * "traditional" form may equal the raw query.
     */
    private static String convertText(String source){
        try {
            if (XichuangzhuApplication.getInstance().getTextMode().equals("1")) {
                return ChineseConverter.getInstance().toTraditional(source);
            }
            return ChineseConverter.getInstance().toSimplified(source);
        } catch (Exception e) {
            return source;
        }
    }

    /**
     * Fetches liked authors one cloud page at a time into `collected` until a page returns fewer
     * than PAGE_SIZE rows. Only a new page-1 request is blocked while loading, because the
     * recursive calls for later pages run with `loading` already true. Example: 50 rows on page 1
     * triggers page 2; 12 rows there stop the loop with 62 collected.
     */
    private void loadLikedAuthors(final int targetPage, final List<Authors> collected){
        if (loading && targetPage == 1) {
            return;
        }
        loading = true;
        HashMap<String, Object> params = new HashMap<>();
        params.put("page", targetPage);
        params.put("perPage", PAGE_SIZE);
        if (!TextUtils.isEmpty(dynasty)) {
            params.put(EXTRA_DYNASTY, dynasty);
        }
        CloudApi.callFunction("getLikedAuthors", params, new FunctionCallback<List<LCObject>>() {
            @Override
            public void done(List<LCObject> targets, LCException error) {
                // Results that arrive after the activity starts finishing are dropped.
                if (isFinishing()) {
                    return;
                }
                if (targets != null) {
                    for (LCObject record : targets) {
                        // Records that fromLikedRecord cannot turn into an author (null) are
                        // skipped.
                        Authors author = Authors.fromLikedRecord(record);
                        if (author != null) {
                            collected.add(author);
                        }
                    }
                }
                // A null result, including one that comes with an error, ends the loop and
                // publishes whatever was collected so far.
                if (targets != null && targets.size() >= PAGE_SIZE) {
                    loadLikedAuthors(targetPage + 1, collected);
                    return;
                }
                loading = false;
                allAuthors = collected;
                filterAuthors(query);
            }
        });
    }

    private void clearQuery(View v){
        searchInput.setText("");
    }

    /**
     * Every popup callback goes through updateFilters, which updates the label and re-filters only
     * when a value changed.
     */
    private void showFilterPopup(View anchor){
        SearchBrowseFilterPopup.show(this, anchor, matchFilter, genreFilter, new SearchBrowseFilterPopup.Listener() {
            @Override
            public void onMatchChanged(int matchKind) {
                updateFilters(matchKind, genreFilter);
            }

            @Override
            public void onGenreChanged(int itemGenre) {
                updateFilters(matchFilter, itemGenre);
            }

            @Override
            public void onClearAll() {
                updateFilters(0, 0);
            }
        });
    }

    private void onSearchIconClick(View v){
        toggleSearchBar();
    }

    /**
     * An empty query starts no task, so clearing the input leaves the previous rows on screen in
     * normal mode.
     */
    private void startSearchTask(String rawQuery){
        if (TextUtils.isEmpty(rawQuery)) {
            return;
        }
        // An AsyncTask instance can run only once, so each search creates a new task.
        new SearchAuthorTask().search(rawQuery);
    }

    private void setupSearchInput(){
        searchInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    return;
                }
                KeyboardUtils.showKeyboard(searchInput);
            }
        });
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (clearButton != null) {
                    clearButton.setVisibility(TextUtils.isEmpty(s) ? View.GONE : View.VISIBLE);
                }
                // Every edit restarts paging at page 1 with 30 rows per page, whatever perPage was
                // before.
                query = s.toString();
                page = 1;
                perPage = 30;
                // Liked-only mode already holds the full set, so it filters in memory instead of
                // querying the database.
                if (likedOnly) {
                    filterAuthors(query);
                    return;
                }
                startSearchTask(query);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    private void setupFilterButton(){
        if (btnFilter == null) {
            return;
        }
        // The filter button is shown only in liked-only mode, the only mode that applies the
        // filters.
        if (!likedOnly) {
            btnFilter.setVisibility(View.GONE);
            return;
        }
        btnFilter.setVisibility(View.VISIBLE);
        btnFilter.setClickable(true);
        updateFilterLabel();
        btnFilter.setOnClickListener(this::showFilterPopup);
    }

    /**
     * Depends on initView having run first, because setupFilterButton reads btnFilter, which
     * initView assigns.
     */
    private void setupHeader(){
        TextView titleView = this.findViewById(R.id.tvTitle);
        if (titleView != null) {
            titleView.setText(R.string.search_author);
        }
        TextView tvSecondTitle = this.findViewById(R.id.tv_second_title);
        if (tvSecondTitle != null) {
            // Falls back to the modern_or_other text when no dynasty was passed.
            String headline = TextUtils.isEmpty(dynasty) ? getString(R.string.modern_or_other) : dynasty;
            tvSecondTitle.setText(headline);
        }

        ImageView btnMore = this.findViewById(R.id.img_more);
        if (btnMore != null) {
            btnMore.setVisibility(View.VISIBLE);
            btnMore.setImageResource(R.mipmap.icon_search);
            btnMore.setImageTintList(ColorStateList.valueOf(ContextCompat.getColor(this, R.color.textColorSecond)));
            btnMore.setContentDescription(getString(R.string.search));
            btnMore.setOnClickListener(this::onSearchIconClick);
        }
        setupFilterButton();
    }

    private void initView() {
        searchBar = this.findViewById(R.id.search_bar);
        clearButton = this.findViewById(R.id.btn_clear);

        searchInput = this.findViewById(R.id.search_input);
        searchInput.setHint(R.string.modern_or_other);
        // Prefills the input before setupSearchInput attaches its watcher, so this text does not
        // start a search; onCreate starts that search explicitly.
        if (!TextUtils.isEmpty(query)) {
            searchInput.setText(query);
            searchInput.setSelection(query.length());
        }
        if (clearButton != null) {
            clearButton.setVisibility(TextUtils.isEmpty(query) ? View.GONE : View.VISIBLE);
            clearButton.setOnClickListener(this::clearQuery);
        }
        btnFilter = this.findViewById(R.id.btn_filter);
        resultList = this.findViewById(R.id.list_result);
        adapter = new AuthorListAdapter(this, authors);
        resultList.setAdapter(adapter);
        resultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    if(position < 0 || position >= authors.size())
                        return;
                    Authors author = authors.get(position);
                    // When opened from "quote_sub", a tap returns a QuoteSubscription built from
                    // the author's name, the "作者" type and the local author id, then closes the
                    // activity; otherwise the author page opens by object id.
                    if ("quote_sub".equals(source)) {
                        QuoteSubscription subscription = new QuoteSubscription(author.getName(), "作者", author.getLocalAuthorId()+"");
                        Intent result = new Intent();
                        result.putExtra("sub", subscription);
                        setResult(Activity.RESULT_OK, result);
                        finish();
                    } else {
                        IntentRouter.openAuthorPage(SearchAuthorActivity.this, author.getObjectId());
                    }
                }catch (Exception ex){
                    ex.printStackTrace();
                }
            }
        });
        resultList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                LogUtils.log("onScrollStateChanged==");
                // Any scroll-state change hides the keyboard.
                KeyboardUtils.hideKeyboard(SearchAuthorActivity.this);

                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    // The next page loads only when scrolling stops on the last row and no search
                    // is running.
                    if (!searching && resultList.getLastVisiblePosition() == resultList.getCount() - 1) {
                        // Liked-only mode already holds all rows, so there is nothing more to page
                        // in.
                        if (likedOnly) {
                            return;
                        }
                        // In dynasty mode no further pages load while showsUpsell is true for the
                        // user's membership.
                        if (hasDynastyFilter() &&
                                LibrarySearchMembershipCap.showsUpsell(CommonUtils2.isMember(LCUser.getCurrentUser()))) {
                            return;
                        }
                        // The page is advanced before the task is created because doInBackground
                        // reads `page` to compute its offset.
                        page++;
                        // 开始抓数据
                        new SearchAuthorTask().search(query);
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
    }

    private void updateFilterLabel(){
        if (btnFilter == null) {
            return;
        }
        // Counts active filters, 0 to 2; for example match 1 and genre 0 give a label with count
        // 1.
        int active = (matchFilter == 0 ? 0 : 1) + (genreFilter == 0 ? 0 : 1);
        btnFilter.setText(active > 0
                ? getString(R.string.filter_with_count, active)
                : getString(R.string.filter));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_author);
        // Optional extras: "from" selects the tap behaviour and "search" gives an initial query.
        source = getIntent().getStringExtra("from");
        query = getIntent().getStringExtra("search");
        dynasty = getIntent().getStringExtra(EXTRA_DYNASTY);
        likedOnly = getIntent().getBooleanExtra(EXTRA_LIKED_ONLY, false);
        authorDao = new AuthorDao(this);
        // Dynasty mode starts with 30 rows per page, matching the cap passed to
        // LibrarySearchMembershipCap.display.
        if (hasDynastyFilter()) {
            perPage = 30;
        }

        initView();
        setupHeader();
        setupSearchInput();
        if (likedOnly) {
            loadLikedAuthors(1, new ArrayList<Authors>());
        } else if (!TextUtils.isEmpty(query)) {
            startSearchTask(query);
        }
        // With no initial query the search bar is opened so the user can type at once.
        if (TextUtils.isEmpty(query)) {
            toggleSearchBar();
        }
    }

    /**
     * Shows or hides the search bar, moving focus and the keyboard with it.
     */
    private void toggleSearchBar(){
        if (searchBar == null) {
            return;
        }
        if (searchBar.getVisibility() == View.VISIBLE) {
            searchBar.setVisibility(View.GONE);
            KeyboardUtils.hideKeyboard(this);
            return;
        }
        searchBar.setVisibility(View.VISIBLE);
        searchInput.requestFocus();
        KeyboardUtils.showKeyboard(searchInput);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Membership is re-checked on each resume, and the footer is hidden whenever the current
        // user is a member.
        if (CommonUtils2.isMember(LCUser.getCurrentUser())) {
            adapter.setShowVipFooter(false);
        }
    }
    
    /**
     * Runs one page of the local search off the main thread and merges it into `authors` on the
     * main thread. The raw List type lets onPostExecute add the rows straight into `authors`.
     */
    class SearchAuthorTask extends AsyncTask<String, Integer, List>{

        /**
         * Shadows the activity's `query`; onPostExecute uses SearchAuthorActivity.this.query when
         * it means the activity field.
         */
        private String query;

        @Override
        protected List doInBackground(String... params) {
            query = params[0];
            List<Authors> works;
            // In dynasty mode an empty query returns no rows instead of querying. The offset is
            // (page - 1) * perPage, so page 3 at 30 rows starts at row 60.
            if (!TextUtils.isEmpty(dynasty)) {
                if (TextUtils.isEmpty(query)) {
                    return new ArrayList<>();
                }
                works = authorDao.searchAuthorsByDynastyAndName(dynasty, query, (page - 1) * perPage, perPage);
            } else {
                works = authorDao.searchAuthorsPage(query, (page - 1) * perPage, perPage);
            }
            if (works != null) {
                for (Authors w:works) {
                    // Each author gets a random review attached as its quotes before
                    // Authors.presentable prepares the list.
                    w.setQuotes(authorDao.getRandomReview(w));
                }
                works = Authors.presentable(works);
            }
            return works;
        }

        @Override
        protected void onPostExecute(List workList) {
            // Only the most recently started task may publish rows or clear searching.
            if (this != currentTask) {
                return;
            }
            // A null result only clears the searching flag and leaves the rows unchanged.
            if (authors == null || workList == null) {
                searching = false;
                return;
            }
            LogUtils.log("worksize-----"+workList.size());
            // Page 1 replaces the rows and later pages append; the cap is then applied to the
            // combined list.
            if (page == 1){
                authors.clear();
                authors.addAll(workList);
            }else {
                authors.addAll(workList);
            }
            capAuthorList(workList.size());
            adapter.setKeyword(SearchAuthorActivity.this.query);
            adapter.notifyDataSetChanged();

            searching = false;
        }

        /**
         * Must be called on the main thread. It sets `searching` and `currentTask` before execute,
         * so the scroll listener waits and any older task's results are discarded.
         */
        public void search(String query) {
            searching = true;
            currentTask = this;
            this.execute(query);
        }
    }
}
