/*
 * Searches inside a set of works or liked quotes whose scope comes from the launching intent: an
 * author, a collection name or id, a kind, a list, a study plan, the liked or collect-rank scene,
 * or the "all" type, which searches reviews instead of works. Text changes are debounced into
 * runSearch, which routes to an in-memory filter, a background AsyncTask over the local DAOs, or
 * cloud calls that first gather the ids to search within. Results are kept in allWorks/searchWorks
 * or allReviews/searchReviews and then narrowed by the match-mode and genre choices from the
 * filter popup. showWorks or showReviews then rebuilds the RecyclerView adapter. Callers must set
 * the static pending lists before starting the activity, because onCreate takes them and clears
 * them.
 */
package com.daltetec.com.xichuangzhu.poetry;

import android.animation.AnimatorInflater;
import android.content.res.ColorStateList;
import android.os.AsyncTask;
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
import com.daltetec.com.xichuangzhu.adapter.ReviewAdapter;
import com.daltetec.com.xichuangzhu.dao.ReviewDao;
import com.daltetec.com.xichuangzhu.dao.WorksDao;
import com.daltetec.com.xichuangzhu.model.Review;
import com.daltetec.com.xichuangzhu.model.StudyPlanWork;
import com.daltetec.com.xichuangzhu.poetry.adapter.WorksSearchAdapter;
import com.daltetec.com.xichuangzhu.poetry.dao.CollectionDao;
import com.daltetec.com.xichuangzhu.poetry.model.Works;
import com.daltetec.com.xichuangzhu.search.LibrarySearchMembershipCap;
import com.daltetec.com.xichuangzhu.search.SearchBrowseFilterPopup;
import com.daltetec.com.xichuangzhu.utils.CommonUtils2;
import com.daltetec.com.xichuangzhu.utils.KeyboardUtils;
import com.daltetec.com.xichuangzhu.utils.LoadingDialog;
import com.daltetec.com.xichuangzhu.utils.LogUtils;
import com.valdafen.commonlib.api.CloudApi;
import com.daltetec.com.xichuangzhu.utils.ChineseConverter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class InnerSearchActivity extends XCZBaseFragmentActivity {

    /**
     * Intent extra keys read once in onCreate; together with the plain "type", "listId", "author"
     * and "collections" keys they fix the search scope for the activity's lifetime.
     */
    public static final String SCENE_EXTRA = "scene";
    public static final String KIND_ID_EXTRA = "kindId";
    public static final String KIND_NAME_EXTRA = "kindName";
    public static final String COLLECTION_ID_EXTRA = "collectionId";
    public static final String PLAN_ID_EXTRA = "planId";
    public static final String PLAN_SCOPE_EXTRA = "planScope";
    /**
     * Hand-off lists filled by setPendingWorks and setPendingReviews before launch; the next
     * onCreate copies them into allWorks/allReviews and nulls them, so a later launch does not see
     * stale data.
     */
    private static List<Works> pendingWorks;
    private static List<Review> pendingReviews;

    /** 已显示的作品（供会员档位变化时刷新锁） */
    private List<Works> presentedWorks;
    /**
     * Set by showWorks when the membership cap held back results; onResume uses it to re-render
     * presentedWorks once the user has become a member.
     */
    private boolean hasMoreBeyondCap;

    public static final String WORK_IDS_EXTRA = "workIds";
    /**
     * Debounce window: each text change reposts the search, so a burst of keystrokes ends in a
     * single runSearch 250 ms after the last one.
     */
    private static final long SEARCH_DELAY_MS = 250;
    /**
     * Shared "off" value for both matchMode and genre; genre values above it index the KIND_*
     * arrays as genre - 1.
     */
    public static final int NO_FILTER = 0;
    public static final int PLAN_SCOPE_STUDIED = 1;
    /**
     * Paging limits for the cloud id fetches: pages of 1000 rows, stopping after 50 pages, so at
     * most 50,000 ids are gathered per fetch.
     */
    private static final int FETCH_PAGE_SIZE = 1000;
    private static final int MAX_FETCH_PAGES = 50;
    public static final String STUDY_PLAN_SCENE = "studyPlan";
    public static final String LIKED_SCENE = "liked";
    public static final String COLLECT_RANK_SCENE = "collectRank";

    /**
     * Parallel arrays indexed by genre - 1, giving the kind code, its display label and the
     * numeric kind id a work or review may carry; for example genre 3 maps to "wen", the third
     * label and id 5.
     */
    private static final String[] KIND_CODES = {"shi", "ci", "wen", "qu", "fu"};
    private static final String[] KIND_LABELS = {"\u8bd7", "\u8bcd", "\u6587", "\u66f2", "\u8d4b"};
    private static final int[] KIND_IDS = {1, 2, 5, 4, 3};


    /**
     * Paging state advanced by the scroll listener and sent by loadLikedWorks.
     */
    private int page = 1;
    private int perPage = 30;
    private List<Object> pageItems = new ArrayList<>();
private LoadingDialog loadingDialog;
    private TextView emptyView;
    private RecyclerView resultList;
    private View searchBar;
    private EditText searchInput;
    private ImageView clearButton;
    private TextView filterButton;
    /**
     * Bound to the main looper so the debounced runSearch and the UI work it triggers run on the
     * UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * A single Runnable instance is needed so removeCallbacks can find and drop the pending
     * search.
     */
    private final Runnable searchRunnable = this::runSearch;

    private String type, listId, planId, author, collections;
    private String collectionId;
    private String kindId;
    private String kindName;
    private String scene;
    private int planScope;
    private String keyword;
    /**
     * 0 matches any field; 1 limits keyword matching to titles (or work and title for reviews); 2
     * limits it to content (or quote for reviews).
     */
    private int matchMode;
    private int genre;
    /**
     * Integer work ids from the intent, used only when allWorks is empty and no keyword is typed.
     */
    private List<Integer> intentWorkIds;
    /**
     * allWorks/allReviews hold the unsearched scope; searchWorks/searchReviews hold the last
     * non-empty keyword result, shown again when a newer search comes back empty.
     */
    private List<Works> allWorks = new ArrayList<>();
    private List<Review> allReviews = new ArrayList<>();

    private List<Works> searchWorks;
    private List<Review> searchReviews;
    /**
     * At most one task of each kind is kept; each start method cancels the previous one, and
     * onPostExecute ignores cancelled tasks, so only the newest result reaches the list.
     */
    private AuthorSearchTask authorSearchTask;
    private CollectionSearchTask collectionSearchTask;
    private KindSearchTask kindSearchTask;
    private WorksSearchTask worksSearchTask;
    private ReviewSearchTask reviewSearchTask;
    /**
     * Id lists cached after the first cloud fetch so later keystrokes search at once; the loading
     * flags stop a second fetch from starting while one is in flight.
     */
    private List<Integer> likedQuoteIds;
    private List<String> workIdStrings;
    private List<Integer> workIdNumbers;
    private boolean loadingQuoteIds;
    private boolean loadingWorkIds;

    /**
     * Copies the given list so later changes by the caller do not reach the activity; null clears
     * any pending list.
     */
    public static void setPendingWorks(List<Works> works) {
        pendingWorks = works == null ? null : new ArrayList<>(works);
    }

    public static void setPendingReviews(List<Review> reviews) {
        pendingReviews = reviews == null ? null : new ArrayList<>(reviews);
    }


    /**
     * Reads the scope, takes the pending lists, wires the views and listeners, then runs a first
     * search only when some scope is present.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_works);
   emptyView=findViewById(R.id.empty_view);
        loadingDialog = new LoadingDialog(this);

        type = getIntent().getStringExtra("type");
        scene = getIntent().getStringExtra(SCENE_EXTRA);
        listId = getIntent().getStringExtra("listId");
        planId = getIntent().getStringExtra(PLAN_ID_EXTRA);
        planScope = getIntent().getIntExtra(PLAN_SCOPE_EXTRA, 0);

        author = getIntent().getStringExtra("author");
        collections = getIntent().getStringExtra("collections");
        collectionId = getIntent().getStringExtra(COLLECTION_ID_EXTRA);
        kindId = getIntent().getStringExtra(KIND_ID_EXTRA);
        kindName = getIntent().getStringExtra(KIND_NAME_EXTRA);
        intentWorkIds = getIntent().getIntegerArrayListExtra(WORK_IDS_EXTRA);
        // Pending lists must be copied before bindViews, because hasActiveFilter counts a
        // non-empty allWorks as a scope and bindViews uses it to decide whether the search bar
        // starts visible.
        if (pendingWorks != null) {
            allWorks.addAll(pendingWorks);
            pendingWorks = null;
        }
        if (pendingReviews != null) {
            allReviews.addAll(pendingReviews);
            pendingReviews = null;
        }

        resultList = findViewById(R.id.worksList);
        searchBar = findViewById(R.id.search_bar);
        searchInput = findViewById(R.id.search);
        clearButton = findViewById(R.id.clear_button);
        bindViews();
        // Gaining focus brings up the soft keyboard; losing focus is only logged.
        searchInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                LogUtils.log("focus--" + hasFocus);
                if (!hasFocus)
                    return;
                KeyboardUtils.showKeyboard(searchInput);
            }
        });
        searchInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Stored untrimmed; getKeyword trims it on every read.
                keyword = s.toString();
                if (clearButton != null) {
                    clearButton.setVisibility(TextUtils.isEmpty(s) ? View.GONE : View.VISIBLE);
                }
                scheduleSearch();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        if (clearButton != null) {
            // setText("") also fires the text watcher, which schedules again; scheduleSearch drops
            // the pending runnable first, so only one search runs.
            clearButton.setOnClickListener(v -> {
                searchInput.setText("");
                keyword = "";
                scheduleSearch();
            });
        }
        attachScrollListener();

        // Without any scope and with no keyword there is nothing to search, so the list stays as
        // the layout leaves it.
        if(hasActiveFilter()||isAllType()||!TextUtils.isEmpty(author)||!TextUtils.isEmpty(collections)||!TextUtils.isEmpty(kindId)){
            runSearch();
        }

    }


    /**
     * Shows the loading dialog, calls the getLikedWorks2 cloud function for the current page and
     * perPage, and dismisses the dialog in the callback; the returned list is not read.
     */
    private void loadLikedWorks() {
        LogUtils.log("scr======load"   );
        loadingDialog.show();
        Map<String, Object> params = new HashMap<>();
        params.put("page", page);
        params.put("perPage", perPage);
        // Text mode "2" adds tr=true to the request, the same rule fetchListWorks and
        // fetchStudyPlanWorks follow.
        if("2".equals(XichuangzhuApplication.getInstance().getTextMode()))
            params.put("tr",true);
        CloudApi.callList("getLikedWorks2", params, new FunctionCallback<List<Works>>() {
            @Override
            public void done(List<Works> list, LCException e) {
                if(loadingDialog!=null)loadingDialog.dismiss();
            }
        });
    }

    /**
     * Sets the hint and the title, makes the search icon toggle the search bar, opens the bar at
     * once for filter scopes and the all type, and sets up the filter button with its badge text.
     */
    private void bindViews() {
        TextView hintView = findViewById(R.id.search_hint);
        if (hintView != null) {
            hintView.setText(R.string.search_loaded_works_hint);
        }
        TextView titleView = findViewById(R.id.title);
        if (titleView != null) {
            titleView.setText(getTitleText());
        }
        ImageView searchToggle = findViewById(R.id.search_icon);
        filterButton =  findViewById(R.id.filter);
        if (searchToggle != null) {
            searchToggle.setVisibility(View.VISIBLE);
            searchToggle.setImageResource(R.drawable.search);
            searchToggle.setImageTintList(ColorStateList.valueOf(ContextCompat.getColor(this, R.color.doc_dark)));
            searchToggle.setContentDescription(getString(R.string.toggle_search));
            searchToggle.setOnClickListener(this::onToggleClicked);
        }
        if ((hasActiveFilter()||isAllType()) && searchBar != null) {
            searchBar.setVisibility(View.VISIBLE);
        }
        if(filterButton!=null){
            filterButton.setVisibility(View.VISIBLE);
            filterButton.setClickable(true);
            filterButton.setFocusable(true);
            filterButton.setBackground(null);
            filterButton.setStateListAnimator(
                    AnimatorInflater.loadStateListAnimator(this, R.animator.press_web_label));
            updateFilterBadge();
            // bringToFront reorders views within their parent, so the top search area and then the
            // filter button are raised above siblings that overlap them and can take their
            // touches.
            View topSearch = findViewById(R.id.top_search);
            if (topSearch != null) {
                topSearch.bringToFront();
            }
            filterButton.bringToFront();
            filterButton.setOnClickListener(this::onFilterClicked);
        }

    }


    /**
     * Removing the pending runnable stops a debounced search from firing after destroy; cancelling
     * the tasks makes each onPostExecute skip its UI update.
     */
    @Override
    protected void onDestroy() {
        handler.removeCallbacks(searchRunnable);
        if (worksSearchTask != null) worksSearchTask.cancel(true);
        if (collectionSearchTask != null) collectionSearchTask.cancel(true);
        if (reviewSearchTask != null) reviewSearchTask.cancel(true);
        if (authorSearchTask != null) authorSearchTask.cancel(true);
        if (kindSearchTask != null) kindSearchTask.cancel(true);
        super.onDestroy();
    }

    /**
     * Covers returning from a membership upsell: if the cap was hit and the user is now a member,
     * the uncapped presentedWorks list is shown again.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (hasMoreBeyondCap && CommonUtils2.isMember(LCUser.getCurrentUser())
                && presentedWorks != null) {
            showWorks(presentedWorks);
        }
    }

    /**
     * The type extra is compared with the localized "all" string resource, so callers must pass
     * that resource's text, not a fixed code.
     */
    private boolean isAllType() {
        return getResources().getString(R.string.all).equals(type);
    }

    private boolean isCollectRankScene() {
        return COLLECT_RANK_SCENE.equals(scene);
    }

    /**
     * Checked in priority order: collect-rank scene, author, study plan (planScope 1 means
     * studied, otherwise remaining), list, all type, kind (kind name if given), collection name,
     * liked works type, then the generic title.
     */
    private String getTitleText() {
        if (isCollectRankScene()) {
            return getString(isAllType() ? R.string.collect_rank_all : R.string.collect_rank_liked);
        }
        if (!TextUtils.isEmpty(author)) {
            return getString(R.string.author);
        }
        if (STUDY_PLAN_SCENE.equals(scene)) {
            return getString(planScope == 1 ? R.string.study_plan_studied : R.string.study_plan_remaining);
        }
        if (!TextUtils.isEmpty(listId)) {
            return getString(R.string.list_detail);
        }
        if (getResources().getString(R.string.all).equals(type)) {
            return getString(R.string.all_works);
        }
        if (!TextUtils.isEmpty(kindId)) {
            return TextUtils.isEmpty(kindName) ? getString(R.string.work) : getString(R.string.library_browse_works, kindName);
        }
        if (!TextUtils.isEmpty(collections)) {
            return getString(R.string.library_browse_works, collections);
        }
        if (getResources().getString(R.string.liked_works).equals(type)) {
            return getString(R.string.liked_works_title);
        }
        return getString(R.string.work);
    }

    /**
     * Hiding the bar also hides the keyboard; showing it moves focus to the input and opens the
     * keyboard.
     */
    private void toggleSearchBar() {
        if (searchBar == null) {
            return;
        }
        if (searchBar.getVisibility() == View.VISIBLE) {
            searchBar.setVisibility(View.GONE);
            KeyboardUtils.hideKeyboard(this);
        } else {
            searchBar.setVisibility(View.VISIBLE);
            searchInput.requestFocus();
            KeyboardUtils.showKeyboard(searchInput);
        }
    }

    /**
     * Restarts the debounce window on every call.
     */
    private void scheduleSearch() {
        handler.removeCallbacks(searchRunnable);
        handler.postDelayed(searchRunnable, SEARCH_DELAY_MS);
    }

    private String getKeyword() {
        return keyword == null ? "" : keyword.trim();
    }

    /**
     * Any of these counts as a scoped search; because it reads allWorks, its answer can change
     * once a kind or collection task fills that list.
     */
    private boolean hasActiveFilter() {
        return !TextUtils.isEmpty(listId)
                || STUDY_PLAN_SCENE.equals(scene)
                || LIKED_SCENE.equals(scene)
                || !TextUtils.isEmpty(kindId)
                || !TextUtils.isEmpty(collectionId)
                || !allWorks.isEmpty();
    }

    private void onToggleClicked(View view) {
        toggleSearchBar();
    }

    /**
     * The popup gets the current mode and genre; each callback changes one dimension and keeps the
     * other, and clear-all resets both to NO_FILTER.
     */
    private void onFilterClicked(View view) {
        SearchBrowseFilterPopup.show(this, view, matchMode, genre, new SearchBrowseFilterPopup.Listener() {
            @Override
            public void onMatchChanged(int mode) {
                applyFilter(mode, genre);
            }

            @Override
            public void onGenreChanged(int value) {
                applyFilter(matchMode, value);
            }

            @Override
            public void onClearAll() {
                applyFilter(NO_FILTER, NO_FILTER);
            }
        });
    }



    /**
     * Returns early when nothing changed. The all type re-filters the cached reviews, scoped
     * searches re-filter cached works without querying again, and any other case reruns the
     * search.
     */
    private void applyFilter(int mode, int genreFilter) {
        if (matchMode == mode && genre == genreFilter) {
            return;
        }
        matchMode = mode;
        genre = genreFilter;
        updateFilterBadge();
        if (isAllType()) {
            refreshReviews();
        } else if (hasActiveFilter()||!TextUtils.isEmpty(kindId)) {
            refreshWorks();
        }else{
            runSearch();
        }
    }



    /**
     * Counts the active dimensions (0 to 2), e.g. a title match mode plus a genre gives 2 in the
     * badge format; with none set the plain filter title is shown.
     */
    private void updateFilterBadge() {
        if (filterButton == null) {
            return;
        }
        int n = 0;
        if (matchMode != NO_FILTER) {
            n += 1;
        }
        if (genre != NO_FILTER) {
            n += 1;
        }
        String label = n > 0 ? getString(R.string.filter_badge_format, n) : getString(R.string.filter_title);
        filterButton.setText(label);
    }

    /**
     * Cancels any running author task and starts a new one with the trimmed keyword.
     */
    private void startAuthorSearch() {
        if (authorSearchTask != null) {
            authorSearchTask.cancel(true);
        }
        authorSearchTask = new AuthorSearchTask(getKeyword());
        authorSearchTask.execute();
    }

    /**
     * Cancels any running collection task and starts a new one with the trimmed keyword.
     */
    private void startCollectionSearch() {
        if (collectionSearchTask != null) {
            collectionSearchTask.cancel(true);
        }
        collectionSearchTask = new CollectionSearchTask(getKeyword());
        collectionSearchTask.execute();
    }

    /**
     * Once allWorks holds the kind's works, searches are filtered in memory; the task runs only
     * when nothing is loaded yet, and with an empty keyword its result becomes the new allWorks.
     */
    private void startKindSearch() {
        String q = getKeyword();
        if (TextUtils.isEmpty(q)) {
            searchWorks = null;
            if (!allWorks.isEmpty()) {
                saveWorksToDb(allWorks);
                showWorks(filterWorkList(new ArrayList<>(allWorks)));
                return;
            }
        } else if (!allWorks.isEmpty()) {
            List<Works> local = filterWorks(allWorks, q);
            searchWorks = local;
            saveWorksToDb(local);
            showWorks(filterWorkList(local));
            return;
        }
        if (kindSearchTask != null) {
            kindSearchTask.cancel(true);
        }
        kindSearchTask = new KindSearchTask(keyword);
        kindSearchTask.execute();
    }

    /**
     * Searches the local DB within the cached integer ids and remote object ids, cancelling any
     * earlier works task.
     */
    private void startWorkSearchByListIds() {
        if (worksSearchTask != null) {
            worksSearchTask.cancel(true);
        }
        worksSearchTask = new WorksSearchTask(getKeyword(), workIdNumbers, workIdStrings);
        worksSearchTask.execute();
    }

    /**
     * Returns the same list instance (or null) when no filter is set, otherwise a new list holding
     * the works that pass matchesWork.
     */
    private List<Works> filterWorkList(List<Works> works) {
        if (works == null || works.isEmpty() || (matchMode == NO_FILTER && genre == NO_FILTER)) {
            return works;
        }
        List<Works> filtered = new ArrayList<>();
        for (Works work : works) {
            if (matchesWork(work)) {
                filtered.add(work);
            }
        }
        return filtered;
    }

    /**
     * Unlike filterWorkList, null becomes a new empty list, so callers always get a list back.
     */
    private List<Review> filterReviewList(List<Review> reviews) {
        if (reviews == null || reviews.isEmpty() || (matchMode == NO_FILTER && genre == NO_FILTER)) {
            return reviews == null ? new ArrayList<>() : reviews;
        }
        List<Review> filtered = new ArrayList<>();
        for (Review review : reviews) {
            if (matchesReview(review)) {
                filtered.add(review);
            }
        }
        return filtered;
    }

    /**
     * Empty keyword re-filters allWorks; otherwise it re-filters the last keyword result, and when
     * there is none yet a full search runs instead. A copy is passed on so the list shown is not
     * allWorks itself.
     */
    private void refreshWorks() {
        List<Works> base;
        if (TextUtils.isEmpty(getKeyword())) {
            searchWorks = null;
            base = allWorks;
        } else {
            base = searchWorks;
            if (base == null) {
                runSearch();
                return;
            }
        }
        saveWorksToDb(base);
        showWorks(filterWorkList(new ArrayList<>(base)));
    }

    /**
     * Same choice as refreshWorks for reviews: allReviews without a keyword, searchReviews with
     * one, or a new search when no keyword result exists yet.
     */
    private void refreshReviews() {
        List<Review> base;
        if (TextUtils.isEmpty(getKeyword())) {
            searchReviews = null;
            base = allReviews;
        } else {
            base = searchReviews;
            if (base == null) {
                runSearch();
                return;
            }
        }
        showReviews(filterReviewList(base));
    }

    /**
     * Routes a search. Collect-rank filters in memory only. The all type shows allReviews for an
     * empty keyword, or loads liked quote ids and searches reviews. Other types run a task only
     * when some scope applies.
     */
    private void runSearch() {
        if (isCollectRankScene()) {
            applyLocalFilter();
            return;
        }
        if (isAllType()) {
            if (TextUtils.isEmpty(getKeyword())) {
                searchReviews = null;
                if (!allReviews.isEmpty()) {
                    showReviews(filterReviewList(allReviews));
                } else {
                   setEmptyState(true);
                }
            } else {
                startLikedQuoteSearch();
            }
            return;
        }
        if (getResources().getString(R.string.liked_works).equals(type)
                || !TextUtils.isEmpty(author)
                || !TextUtils.isEmpty(collections)
                || !TextUtils.isEmpty(kindId)
                ||hasActiveFilter()) {
            startSearchTask();
        }
    }

    /**
     * In-memory search for the collect-rank scene: with a keyword the matches become searchWorks
     * or searchReviews, without one those are cleared and the whole loaded set is filtered.
     */
    private void applyLocalFilter() {
        if (isAllType()) {
            boolean empty = TextUtils.isEmpty(getKeyword());
            List<Review> local = empty ? null : filterReviews(allReviews, getKeyword());
            searchReviews = local;
            List<Review> base = empty ? allReviews : local;
            showReviews(filterReviewList(base));
        } else {
            boolean empty = TextUtils.isEmpty(getKeyword());
            List<Works> local = empty ? null : filterWorks(allWorks, getKeyword());
            searchWorks = local;
            List<Works> base = empty ? new ArrayList<>(allWorks) : local;
            saveWorksToDb(base);
            showWorks(filterWorkList(base));
        }
    }

    /**
     * Priority: collection id, then author or collection name, then kind, then other scopes. The
     * last two branches are reached only for the liked-works type with no other scope.
     */
    private void startSearchTask() {
        if (!TextUtils.isEmpty(collectionId)) {
            startCollectionSearch();
        } else if (!TextUtils.isEmpty(author) || !TextUtils.isEmpty(collections)) {
            startAuthorSearch();
        } else if (!TextUtils.isEmpty(kindId)) {
            startKindSearch();
        }else if(hasActiveFilter()){
            runWorkSearch();
        }
        else if (TextUtils.isEmpty(keyword)) {
            setEmptyState(true);
        } else {
            startLikedWorksSearch();
        }
    }

    /**
     * Sends tr 0 in simplified mode and 1 otherwise. The typed keyword is captured so the callback
     * can drop a response that arrives after the user typed something else.
     */
    private void startLikedWorksSearch() {
        Map<String, Object> params = new HashMap<>();
        params.put("tr", XichuangzhuApplication.getInstance().isSimplifiedMode() ? 0 : 1);
        final String requestKeyword = keyword;
        params.put("keyword", requestKeyword);
        CloudApi.callList("searchLikedWorks", params, new FunctionCallback<List<Works>>() {
            @Override
            public void done(List<Works> list, LCException e) {
                if (!TextUtils.equals(requestKeyword, keyword)) {
                    return;
                }
                System.out.println("========");
                showWorks(filterWorkList(list));
            }
        });
    }

    /**
     * With no keyword, shows allWorks, else looks up the intent ids, else shows the empty state.
     * With a keyword, local matches appear at once, then a DB search within the scope's id set
     * refines them.
     */
    private void runWorkSearch() {
        if (TextUtils.isEmpty(getKeyword())) {
            searchWorks = null;
            if (!allWorks.isEmpty()) {
                saveWorksToDb(allWorks);
                showWorks(filterWorkList(new ArrayList<>(allWorks)));
            } else if (intentWorkIds != null && !intentWorkIds.isEmpty()) {
                searchWorksByIds(intentWorkIds);
            } else {
                setEmptyState(true);
            }
        } else {
            List<Works> local = filterWorks(allWorks, getKeyword());
            if (!local.isEmpty()) {
                saveWorksToDb(local);
                searchWorks = local;
                showWorks(filterWorkList(local));
            }
            // If the ids are still loading nothing more is started here; onWorkIdsLoaded starts
            // the search with whatever keyword is current when the load ends.
            if (workIdStrings != null || workIdNumbers != null) {
                startWorkSearchByListIds();
            } else if (!loadingWorkIds) {
                loadingWorkIds = true;
                if (STUDY_PLAN_SCENE.equals(scene)) {
                    fetchStudyPlanWorks(1, new ArrayList<>());
                } else {
                    loadAllWorkIds();
                }
            }
        }
    }

    /**
     * Cached ids go straight to the review search. While a load is in flight the call returns, and
     * onQuoteIdsLoaded later searches with the then-current keyword. The bulk cloud call is tried
     * first, then the paged one.
     */
    private void startLikedQuoteSearch() {
        if (likedQuoteIds != null) {
            startReviewSearch();
            return;
        }
        if (loadingQuoteIds) {
            return;
        }
        loadingQuoteIds = true;
        CloudApi.callAny("getAllLikedQuoteLocalIds", new HashMap<String, Object>(), new FunctionCallback<Object>() {
            @Override
            public void done(Object value, LCException e) {
                if (isFinishing()) {
                    return;
                }
                List<Integer> ids = parseIdList(value);
                if (!ids.isEmpty()) {
                    onQuoteIdsLoaded(ids);
                } else {
                    fetchLikedQuotes(1, new ArrayList<>());
                }
            }
        });

    }

    /**
     * Recurses one page at a time while pages come back full; e.g. 2,300 likes give full pages 1
     * and 2 and 300 rows on page 3, ending with 2,300 ids. A null list, or an error, ends the walk
     * with the ids gathered so far.
     */
    private void fetchLikedQuotes(int page, List<Integer> ids) {
        if (page > MAX_FETCH_PAGES) {
            onQuoteIdsLoaded(ids);
            return;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("page", page);
        params.put("perPage", FETCH_PAGE_SIZE);
        CloudApi.callList("getLikedQuotes", params, new FunctionCallback<List<LCObject>>() {
            @Override
            public void done(List<LCObject> list, LCException e) {
                if (isFinishing()) {
                    return;
                }
                if (list != null) {
                    for (LCObject like : list) {
                        int quoteId = extractQuoteId(like);
                        // extractQuoteId returns 0 when no id is found, so only positive ids are
                        // kept.
                        if (quoteId > 0) {
                            ids.add(quoteId);
                        }
                    }
                }
                if (list != null && list.size() >= FETCH_PAGE_SIZE) {
                    fetchLikedQuotes(page + 1, ids);
                } else {
                    onQuoteIdsLoaded(ids);
                }
            }
        });
    }

    /**
     * An empty list is cached too, so later keystrokes search at once without refetching.
     */
    private void onQuoteIdsLoaded(List<Integer> ids) {
        loadingQuoteIds = false;
        likedQuoteIds = ids;
        startReviewSearch();
    }

    private void startReviewSearch() {
        if (reviewSearchTask != null) {
            reviewSearchTask.cancel(true);
        }
        reviewSearchTask = new ReviewSearchTask(getKeyword(), likedQuoteIds);
        reviewSearchTask.execute();
    }

    /**
     * Asks for every work id in the liked scene or in a list (scene "list", with listId as
     * objectId when set). Numeric ids become workIdNumbers, which is set even when empty. Falls
     * back to paging the list, or to allWorks' object ids.
     */
    private void loadAllWorkIds() {
        Map<String, Object> params = new HashMap<>();
        params.put("scene", LIKED_SCENE.equals(scene) ? LIKED_SCENE : "list");
        if (!TextUtils.isEmpty(listId)) {
            params.put("objectId", listId);
        }
        CloudApi.callAny("getAllWorkIdsByScene", params, new FunctionCallback<Object>() {
            @Override
            public void done(Object value, LCException e) {
                if (isFinishing()) {
                    return;
                }
                List<String> remoteIds = new ArrayList<>();
                List<Integer> localIds = new ArrayList<>();
                parseLikedValues(value, remoteIds, localIds);
                workIdNumbers = localIds;
                if (!remoteIds.isEmpty() || !localIds.isEmpty()) {
                    onWorkIdsLoaded(remoteIds);
                } else if (!TextUtils.isEmpty(listId)) {
                    fetchListWorks(1, new ArrayList<>());
                } else {
                    onWorkIdsLoaded(collectWorkIds(allWorks));
                }
            }
        });
    }

    /**
     * Pages through the list's works with the same full-page rule and 50-page limit as
     * fetchLikedQuotes, keeping each row's work object id.
     */
    private void fetchListWorks(int page, List<String> ids) {
        if (page > MAX_FETCH_PAGES) {
            onWorkIdsLoaded(ids);
            return;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("listId", listId);
        params.put("page", page);
        params.put("perPage", FETCH_PAGE_SIZE);
        if("2".equals(XichuangzhuApplication.getInstance().getTextMode()))
            params.put("tr",true);
        CloudApi.callList("getListWorks2", params, new FunctionCallback<List<LCObject>>() {
            @Override
            public void done(List<LCObject> list, LCException e) {
                if (isFinishing()) {
                    return;
                }
                appendWorkIds(ids, list);
                if (list != null && list.size() >= FETCH_PAGE_SIZE) {
                    fetchListWorks(page + 1, ids);
                } else {
                    onWorkIdsLoaded(ids);
                }
            }
        });
    }

    /**
     * With no plan id it finishes at once with the ids gathered so far. planScope 1 pages the
     * studied works of the plan; any other value pages the unstudied works.
     */
    private void fetchStudyPlanWorks(int page, List<String> ids) {
        if (TextUtils.isEmpty(getPlanId())) {
            onWorkIdsLoaded(ids);
            return;
        }
        if (page > MAX_FETCH_PAGES) {
            onWorkIdsLoaded(ids);
            return;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("studyPlanId", getPlanId());
        params.put("page", page);
        params.put("perPage", FETCH_PAGE_SIZE);
        if("2".equals(XichuangzhuApplication.getInstance().getTextMode()))
            params.put("tr",true);
        String function = planScope == 1 ? "getStudiedWorksOfStudyPlan2" : "getUnstudiedWorksOfStudyPlan2";
        CloudApi.callList(function, params, new FunctionCallback<List<LCObject>>() {
            @Override
            public void done(List<LCObject> list, LCException e) {
                if (isFinishing()) {
                    return;
                }
                appendWorkIds(ids, list);
                if (list != null && list.size() >= FETCH_PAGE_SIZE) {
                    fetchStudyPlanWorks(page + 1, ids);
                } else {
                    onWorkIdsLoaded(ids);
                }
            }
        });

    }

    private String getPlanId() {
        return TextUtils.isEmpty(planId) ? "" : planId;
    }

    /**
     * Clears the loading flag and caches the ids, using allWorks' object ids when none came back.
     * It searches only if a keyword is present now, because the empty-keyword path reads allWorks
     * directly.
     */
    private void onWorkIdsLoaded(List<String> ids) {
        loadingWorkIds = false;
        workIdStrings = ids == null ? new ArrayList<String>() : ids;
        if (workIdStrings.isEmpty()) {
            workIdStrings = collectWorkIds(allWorks);
        }
        if (!TextUtils.isEmpty(getKeyword())) {
            startWorkSearchByListIds();
        }
    }

    /**
     * With an empty keyword the task looks works up by these integer ids alone.
     */
    private void searchWorksByIds(List<Integer> ids) {
        if (worksSearchTask != null) {
            worksSearchTask.cancel(true);
        }
        worksSearchTask = new WorksSearchTask(getKeyword(), ids, null);
        worksSearchTask.execute();
    }

    /**
     * Skips null works and works without an object id.
     */
    private static List<String> collectWorkIds(List<Works> works) {
        List<String> ids = new ArrayList<>();
        if (works == null) {
            return ids;
        }
        for (Works work : works) {
            if (work != null && !TextUtils.isEmpty(work.getObjectId())) {
                ids.add(work.getObjectId());
            }
        }
        return ids;
    }

    /**
     * Tries the row's own quoteId, then the nested quote's quoteId, then the nested quote's id,
     * then a map's numeric quoteId; 0 means nothing was found.
     */
    private static int extractQuoteId(Object item) {
        if (item instanceof LCObject) {
            LCObject object = (LCObject) item;
            int quoteId = object.getInt("quoteId");
            if (quoteId > 0) {
                return quoteId;
            }
            Object quote = object.get("quote");
            if (quote instanceof LCObject) {
                int id = ((LCObject) quote).getInt("quoteId");
                if (id > 0) {
                    return id;
                }
                return ((LCObject) quote).getInt("id");
            }
        }
        if (item instanceof Map) {
            Object quoteId = ((Map<?, ?>) item).get("quoteId");
            if (quoteId instanceof Number) {
                return ((Number) quoteId).intValue();
            }
        }
        return 0;
    }

    /**
     * Adds each row's work id in order, skipping rows with none; a null page adds nothing.
     */
    private static void appendWorkIds(List<String> ids, List<LCObject> list) {
        if (list == null) {
            return;
        }
        for (LCObject item : list) {
            String workId = extractWorkId(item);
            if (!TextUtils.isEmpty(workId)) {
                ids.add(workId);
            }
        }
    }

    /**
     * Numbers go to localIds when positive. Strings go to remoteIds, skipping blanks and the
     * literal "null", and all-digit strings also go to localIds: "123" lands in both lists, "abc"
     * only in remoteIds. Anything else is resolved through extractWorkId.
     */
    private static void parseLikedValues(Object value, List<String> remoteIds, List<Integer> localIds) {
        if (!(value instanceof List)) {
            return;
        }
        for (Object item : (List<?>) value) {
            if (item instanceof Number) {
                int id = ((Number) item).intValue();
                if (id > 0) {
                    localIds.add(id);
                }
            } else if (item instanceof String) {
                String id = ((String) item).trim();
                if (!TextUtils.isEmpty(id) && !"null".equals(id)) {
                    remoteIds.add(id);
                    if (id.matches("\\d+")) {
                        try {
                            // A digit string too large for an int throws here and is ignored, so
                            // it stays only a remote id.
                            int localId = Integer.parseInt(id);
                            if (localId > 0) {
                                localIds.add(localId);
                            }
                        } catch (NumberFormatException ignored) {
                        }
                    }
                }
            } else {
                String workId = extractWorkId(item);
                if (!TextUtils.isEmpty(workId)) {
                    remoteIds.add(workId);
                }
            }
        }
    }

    /**
     * Non-list input gives an empty list; numbers and numeric strings are kept when positive, and
     * strings that fail to parse are skipped.
     */
    private static List<Integer> parseIdList(Object value) {
        List<Integer> ids = new ArrayList<>();
        if (!(value instanceof List)) {
            return ids;
        }
        for (Object item : (List<?>) value) {
            if (item instanceof Number) {
                int id = ((Number) item).intValue();
                if (id > 0) {
                    ids.add(id);
                }
            } else if (item instanceof String) {
                try {
                    int id = Integer.parseInt(((String) item).trim());
                    if (id > 0) {
                        ids.add(id);
                    }
                } catch (NumberFormatException ignored) {
                }
            }
        }
        return ids;
    }

    /**
     * Resolves a work object id from a Works, a StudyPlanWork's work, an LCObject's "work" pointer
     * (skipped when it points to the row itself), or a map's objectId or nested work objectId;
     * otherwise null.
     */
    private static String extractWorkId(Object item) {
        if (item instanceof Works) {
            return ((Works) item).getObjectId();
        }
        if (item instanceof StudyPlanWork) {
            LCObject work = ((StudyPlanWork) item).getWorks();
            return work == null ? null : work.getObjectId();
        }
        if (item instanceof LCObject) {
            LCObject object = (LCObject) item;
            Object work = object.get("work");
            if (work instanceof LCObject && work != object) {
                String workId = ((LCObject) work).getObjectId();
                if (!TextUtils.isEmpty(workId)) {
                    return workId;
                }
            }
            if (item instanceof Works) {
                return object.getObjectId();
            }
        }
        if (item instanceof Map) {
            Map<?, ?> map = (Map<?, ?>) item;
            Object objectId = map.get("objectId");
            if (objectId instanceof String) {
                return (String) objectId;
            }
            Object work = map.get("work");
            if (work instanceof Map) {
                objectId = ((Map<?, ?>) work).get("objectId");
                if (objectId instanceof String) {
                    return (String) objectId;
                }
            }
        }
        return null;
    }

    /**
     * These scopes are the ones showWorks passes through the membership cap.
     */
    private boolean isLibraryScope() {
        return !TextUtils.isEmpty(collections) || !TextUtils.isEmpty(kindId) || !TextUtils.isEmpty(author);
    }

    /**
     * Runs WorksDao.fillWorksKinds over the list in place; here it runs on the UI thread, while
     * the tasks call it in the background.
     */
    private void saveWorksToDb(List<Works> works) {
        new WorksDao(this).fillWorksKinds(works);
    }

    /**
     * Builds a new adapter for every result, passing the trimmed keyword, and switches to the
     * empty state for null or empty input.
     */
    private void showReviews(List<Review> reviews) {
        if (reviews == null || reviews.isEmpty()) {
            setEmptyState(true);
            return;
        }
        setEmptyState(false);
        ReviewAdapter adapter = new ReviewAdapter(this, reviews);
        adapter.setKeyword(getKeyword());
        resultList.setLayoutManager(new LinearLayoutManager(this));
        resultList.setAdapter(adapter);
    }

    /**
     * If Works.presentable drops every item of a non-empty input, all non-null works are shown
     * instead, so a match never turns into an empty screen. presentedWorks keeps the uncapped list
     * for onResume.
     */
    private void showWorks(List<Works> works) {
        List<Works> presentable = Works.presentable(works);
        if (presentable.isEmpty() && works != null && !works.isEmpty()) {
            presentable = new ArrayList<>();
            for (Works w : works) {
                if (w != null) {
                    presentable.add(w);
                }
            }
        }
        if (presentable.isEmpty()) {
            presentedWorks = null;
            hasMoreBeyondCap = false;
            setEmptyState(true);
            return;
        }
        setEmptyState(false);
        presentedWorks = new ArrayList<>(presentable);
        List<Works> display = presentable;
        boolean capHit = false;
        // Library scopes go through LibrarySearchMembershipCap with a limit of 30 and the user's
        // membership; its items are shown and its hasMoreBeyondCap flag turns on the upsell row.
        if (isLibraryScope()) {
            LibrarySearchMembershipCap.Display d =
                    LibrarySearchMembershipCap.display(presentable, 30,
                            CommonUtils2.isMember(LCUser.getCurrentUser()));
            display = d.items;
            capHit = d.hasMoreBeyondCap;
        }
        hasMoreBeyondCap = capHit;
        WorksSearchAdapter adapter = new WorksSearchAdapter(this, display);
        adapter.setKeyword(getKeyword());
        adapter.setShowUpsell(capHit);
        resultList.setLayoutManager(new LinearLayoutManager(this));
        resultList.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    /**
     * The list and the empty view are always shown one at a time.
     */
    private void setEmptyState(boolean empty) {
        resultList.setVisibility(empty ? View.GONE : View.VISIBLE);
        emptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
    }

    /**
     * canScrollVertically(1) is false once the list is at the bottom; the page then advances only
     * when pageItems holds a full set, e.g. 30 items on page 1 moves to page 2.
     */
    private void attachScrollListener() {
        resultList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (!recyclerView.canScrollVertically(1) &&
                        pageItems.size() >= perPage * page) {
                    page = page + 1;
                }
            }
        });
    }

    /**
     * Always returns a new list. An empty query copies the source; otherwise a review matches on
     * the raw query or, when the script-converted query differs, on that form too.
     */
    private List<Review> filterReviews(List<Review> source, String q) {
        List<Review> result = new ArrayList<>();
        if (source == null || source.isEmpty()) {
            return result;
        }
        if (TextUtils.isEmpty(q)) {
            result.addAll(source);
            return result;
        }
        String converted = normalizeText(q);
        for (Review r : source) {
            if (reviewMatchesText(r, q) || (!converted.equals(q) && reviewMatchesText(r, converted))) {
                result.add(r);
            }
        }
        return result;
    }

    /**
     * Matches the quote, the work and the author, including the quote and author _tr fields.
     */
    private boolean reviewMatchesText(Review r, String q) {
        return r != null && (
                containsIgnoreCase(r.getQuote(), q) ||
                        containsIgnoreCase(r.getQuote_tr(), q) ||
                        containsIgnoreCase(r.getWork(), q) ||
                        containsIgnoreCase(r.getAuthor(), q) ||
                        containsIgnoreCase(r.getAuthor_tr(), q));
    }

    /**
     * Same two-pass rule as filterReviews, over title, content and author.
     */
    private List<Works> filterWorks(List<Works> source, String q) {
        List<Works> result = new ArrayList<>();
        if (source == null || source.isEmpty()) {
            return result;
        }
        if (TextUtils.isEmpty(q)) {
            result.addAll(source);
            return result;
        }
        String converted = normalizeText(q);
        for (Works w : source) {
            if (worksMatchText(w, q) || (!converted.equals(q) && worksMatchText(w, converted))) {
                result.add(w);
            }
        }
        return result;
    }

    private boolean worksMatchText(Works w, String q) {
        return w != null && (
                containsIgnoreCase(w.getTitle(), q) ||
                        containsIgnoreCase(w.getContent(), q) ||
                        containsIgnoreCase(w.getAuthor(), q));
    }

    /**
     * Turns the genre into a one-element code list for the DAO, e.g. genre 4 gives ["qu"]; null
     * means no kind limit.
     */
    private List<String> getKindFilter() {
        if (genre <= NO_FILTER) {
            return null;
        }
        List<String> kinds = new ArrayList<>();
        kinds.add(KIND_CODES[genre - 1]);
        return kinds;
    }

    /**
     * Genre is checked first. The match mode only narrows results when a keyword is present: mode
     * 1 needs the keyword in the work or title, mode 2 in the quote, and other modes pass.
     */
    private boolean matchesReview(Review r) {
        if (r == null) {
            return false;
        }
        if (!matchesReviewGenre(r)) {
            return false;
        }
        String q = getKeyword();
        if (matchMode == NO_FILTER || TextUtils.isEmpty(q)) {
            return true;
        }
        String converted = normalizeText(q);
        switch (matchMode) {
            case 1:
                return containsIgnoreCase(r.getWork(), q) || containsIgnoreCase(r.getTitle(), q)
                        || containsIgnoreCase(r.getWork(), converted)
                        || containsIgnoreCase(r.getTitle(), converted);
            case 2:
                return containsIgnoreCase(r.getQuote(), q) || containsIgnoreCase(r.getQuote(), converted);
            default:
                return true;
        }
    }

    /**
     * A review with no kind passes, so unknown kinds are never hidden. Otherwise it matches the
     * code (any case), the label or the numeric id; e.g. genre 3 with kind "5" parses to 5, which
     * equals KIND_IDS[2].
     */
    private boolean matchesReviewGenre(Review r) {
        if (genre <= NO_FILTER) {
            return true;
        }
        String k = r.getKind();
        if (TextUtils.isEmpty(k)) {
            return true;
        }
        String code = KIND_CODES[genre - 1];
        String label = KIND_LABELS[genre - 1];
        if (code.equalsIgnoreCase(k) || label.equals(k)) {
            return true;
        }
        try {
            return Integer.parseInt(k.trim()) == KIND_IDS[genre - 1];
        } catch (NumberFormatException ignored) {
            return false;
        }
    }

    /**
     * Same structure as matchesReview: mode 1 checks the title, mode 2 the content, each with the
     * raw and the converted keyword.
     */
    private boolean matchesWork(Works w) {
        if (w == null) {
            return false;
        }
        if (!matchesWorkGenre(w)) {
            return false;
        }
        String q = getKeyword();
        if (matchMode == NO_FILTER || TextUtils.isEmpty(q)) {
            return true;
        }
        String converted = normalizeText(q);
        switch (matchMode) {
            case 1:
                return containsIgnoreCase(w.getTitle(), q) || containsIgnoreCase(w.getTitle(), converted);
            case 2:
                return containsIgnoreCase(w.getContent(), q) || containsIgnoreCase(w.getContent(), converted);
            default:
                return true;
        }
    }

    /**
     * Works without any kind data pass. Otherwise kind and kind_cn are compared with the code and
     * label, then the kindId and kind fields with the numeric id, then kind is parsed as a number;
     * e.g. genre 1 with kind "SHI" matches "shi".
     */
    private boolean matchesWorkGenre(Works w) {
        if (genre <= NO_FILTER) {
            return true;
        }
        if (!hasKind(w)) {
            return true;
        }
        String code = KIND_CODES[genre - 1];
        String label = KIND_LABELS[genre - 1];
        int kindId = KIND_IDS[genre - 1];
        String k = w.getKind();
        String kindCn = w.getKind_cn();
        if (code.equalsIgnoreCase(k) || label.equals(k) || code.equalsIgnoreCase(kindCn) || label.equals(kindCn)) {
            return true;
        }
        if (getIntField(w, "kindId") == kindId || getIntField(w, "kind") == kindId) {
            return true;
        }
        if (!TextUtils.isEmpty(k)) {
            try {
                return Integer.parseInt(k.trim()) == kindId;
            } catch (NumberFormatException ignored) {
            }
        }
        return false;
    }

    /**
     * True when kind, kind_cn or a positive kindId is present.
     */
    private static boolean hasKind(Works w) {
        return w != null && (
                !TextUtils.isEmpty(w.getKind())
                        || !TextUtils.isEmpty(w.getKind_cn())
                        || getIntField(w, "kindId") > 0);
    }

    /**
     * Reads a number, or a string parsed as an int; anything else gives 0, which equals none of
     * the positive KIND_IDS values.
     */
    private static int getIntField(LCObject object, String key) {
        if (object == null || TextUtils.isEmpty(key)) {
            return 0;
        }
        Object value = object.get(key);
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        if (value instanceof String) {
            try {
                return Integer.parseInt(((String) value).trim());
            } catch (NumberFormatException ignored) {
            }
        }
        return 0;
    }

    /**
     * Empty value or query never matches; both sides are lowercased with the default locale before
     * the substring test.
     */
    private static boolean containsIgnoreCase(String value, String query) {
        return !TextUtils.isEmpty(value) && !TextUtils.isEmpty(query)
                && value.toLowerCase().contains(query.toLowerCase());
    }

    /** Converts the query between simplified and traditional script, depending on the text mode. */
    private static String normalizeText(String text) {
        // Text mode "1" converts to traditional, any other mode to simplified. If conversion
        // throws, the input is returned unchanged, and callers then run no second pass because the
        // result equals the query.
        if (TextUtils.isEmpty(text)) {
            return "";
        }
        try {
            if ("1".equals(XichuangzhuApplication.getInstance().getTextMode())) {
                return ChineseConverter.getInstance().toTraditional(text);
            }
            text = ChineseConverter.getInstance().toSimplified(text);
        } catch (Exception ignored) {
        }
        return text;
    }

    /** De-duplication key: remote objectId if present, otherwise the local work id. */
    private static String buildWorksKey(Works works) {
        if (works == null) {
            return null;
        }
        // The prefixes keep remote and local keys apart, e.g. objectId "42" gives "r:42" and local
        // id 42 gives "l:42"; a null key makes the merge loops keep the work without
        // de-duplication.
        if (!TextUtils.isEmpty(works.getObjectId())) {
            return "r:" + works.getObjectId();
        }
        int localWorkId = works.getLocalWorkId();
        if (localWorkId > 0) {
            return "l:" + localWorkId;
        }
        return null;
    }

    /**
     * Orders reviews by the position of their id in the given list; ids missing from it get index
     * -1 and so sort ahead of listed ones.
     */
    class ReviewOrderComparator implements Comparator {

        private List order;

        public ReviewOrderComparator(List order) {
            this.order = order;
        }

        @Override
        public int compare(Object a, Object b) {
            Review dtoA = (Review) a;
            Review dtoB = (Review) b;
            Integer id1 = dtoA.getId();
            id1.intValue();
            Integer id2 = dtoB.getId();
            id2.intValue();
            return Integer.valueOf(this.order.indexOf(id1)).compareTo(Integer.valueOf(this.order.indexOf(id2)));
        }
    }


    /**
     * Two paths: with an author, the DAO query itself applies the author, genre codes, keyword and
     * match mode (bounds 0 and 999); with a collection name, the collection query runs and
     * filterWorkList is applied in the background, so onPostExecute shows the result as is.
     */
    private class AuthorSearchTask extends AsyncTask<Void, Void, List<Works>> {

        private final String query;

        AuthorSearchTask(String query) {
            this.query = query;
        }

        @Override
        protected List<Works> doInBackground(Void... voids) {
            WorksDao dao = new WorksDao(InnerSearchActivity.this);
            if (!TextUtils.isEmpty(author)) {
                List<String> authors = new ArrayList<>();
                authors.add(author);
                return dao.searchWorksFiltered(null, authors, getKindFilter(), query, matchMode, 0L, 999L);
            }
            List<String> collectionNames = new ArrayList<>();
            collectionNames.add(collections);
            List<Works> collectionResult = dao.searchCollectionWorks(query, null, null,
                    collectionNames, 0L, 999L);
            return filterWorkList(collectionResult);
        }

        @Override
        protected void onPostExecute(List<Works> works) {
            // isCancelled lets a superseded task drop its result, and isFinishing skips UI work on
            // a closing activity.
            if (!isFinishing() && !isCancelled()) {
                showWorks(works);
            }
        }
    }

    private class CollectionSearchTask extends AsyncTask<Void, Void, List<Works>> {

        private final String query;

        CollectionSearchTask(String query) {
            this.query = query;
        }

        /**
         * Queries the collection with the raw text and, when the converted text differs, merges in
         * the converted results, keeping the first copy of each key and raw-query hits first.
         */
        private List<Works> queryWorksByText(CollectionDao dao, String text) {
            List<Works> merged = dao.searchCollectionWorks(collectionId, text);
            if (!TextUtils.isEmpty(text)) {
                String converted = normalizeText(text);
                if (!converted.equals(text)) {
                    Set<String> seen = new LinkedHashSet<>();
                    List<Works> combined = new ArrayList<>();
                    for (Works w : merged) {
                        String key = buildWorksKey(w);
                        if (w != null && (key == null || seen.add(key))) {
                            combined.add(w);
                        }
                    }
                    for (Works w : dao.searchCollectionWorks(collectionId, converted)) {
                        String key = buildWorksKey(w);
                        if (w != null && (key == null || seen.add(key))) {
                            combined.add(w);
                        }
                    }
                    merged = combined;
                }
            }
            return merged;
        }

        /**
         * If the DB finds nothing but allWorks is loaded, the in-memory filter over allWorks is
         * returned instead, without running fillWorksKinds.
         */
        @Override
        protected List<Works> doInBackground(Void... voids) {
            CollectionDao dao = new CollectionDao(InnerSearchActivity.this);
            String q = query == null ? "" : query.trim();
            List<Works> result = queryWorksByText(dao, q);
            if (result.isEmpty() && !allWorks.isEmpty()) {
                return filterWorks(allWorks, q);
            }
            new WorksDao(InnerSearchActivity.this).fillWorksKinds(result);
            return result;
        }

        /**
         * An empty query with results replaces allWorks so later filter changes re-use them. A
         * non-empty result becomes searchWorks. An empty keyword result keeps showing the previous
         * searchWorks.
         */
        @Override
        protected void onPostExecute(List<Works> works) {
            if (!isFinishing() && !isCancelled()) {
                String q = query == null ? "" : query.trim();
                if (TextUtils.isEmpty(q)) {
                    if (works != null && !works.isEmpty()) {
                        allWorks.clear();
                        allWorks.addAll(works);
                    }
                    searchWorks = null;
                } else if (works != null && !works.isEmpty()) {
                    searchWorks = works;
                } else if (searchWorks != null && !searchWorks.isEmpty()) {
                    showWorks(filterWorkList(new ArrayList<>(searchWorks)));
                    return;
                }
                showWorks(filterWorkList(works));
            }
        }
    }

    /**
     * Same raw-plus-converted merge as CollectionSearchTask, over works of the kind id, with
     * fillWorksKinds applied to the merged list.
     */
    private class KindSearchTask extends AsyncTask<Void, Void, List<Works>> {

        private final String query;

        KindSearchTask(String query) {
            this.query = query;
        }

        @Override
        protected List<Works> doInBackground(Void... voids) {
            CollectionDao dao = new CollectionDao(InnerSearchActivity.this);
            String q = query == null ? "" : query.trim();
            List<Works> merged = dao.searchWorksByKind(kindId, q);
            if (!TextUtils.isEmpty(q)) {
                String converted = normalizeText(q);
                if (!converted.equals(q)) {
                    Set<String> seen = new LinkedHashSet<>();
                    List<Works> combined = new ArrayList<>();
                    for (Works w : merged) {
                        String key = buildWorksKey(w);
                        if (w != null && (key == null || seen.add(key))) {
                            combined.add(w);
                        }
                    }
                    for (Works w : dao.searchWorksByKind(kindId, converted)) {
                        String key = buildWorksKey(w);
                        if (w != null && (key == null || seen.add(key))) {
                            combined.add(w);
                        }
                    }
                    merged = combined;
                }
            }
            new WorksDao(InnerSearchActivity.this).fillWorksKinds(merged);
            return merged;
        }

        @Override
        protected void onPostExecute(List<Works> works) {
            if (!isFinishing() && !isCancelled()) {
                String q = query == null ? "" : query.trim();
                // Unlike CollectionSearchTask, an empty query always replaces allWorks, even with
                // an empty result, so a failed kind load leaves allWorks empty.
                if (TextUtils.isEmpty(q)) {
                    allWorks.clear();
                    if (works != null) {
                        allWorks.addAll(works);
                    }
                    searchWorks = null;
                } else if (works != null && !works.isEmpty()) {
                    searchWorks = works;
                } else if (searchWorks != null && !searchWorks.isEmpty()) {
                    showWorks(filterWorkList(new ArrayList<>(searchWorks)));
                    return;
                }
                showWorks(filterWorkList(works));
            }
        }
    }

    /**
     * Searches the local DB within a set of integer ids and remote object ids; the constructor
     * copies both lists, so later changes to the activity's cached lists do not reach a running
     * task.
     */
    private class WorksSearchTask extends AsyncTask<Void, Void, List<Works>> {

        private final String query;
        private final List<Integer> quoteIds;
        private final List<String> workIdKeys;

        WorksSearchTask(String query, List<Integer> quoteIds, List<String> workIdKeys) {
            this.query = query;
            this.quoteIds = quoteIds == null ? new ArrayList<Integer>() : new ArrayList<>(quoteIds);
            this.workIdKeys = workIdKeys == null ? new ArrayList<String>() : new ArrayList<>(workIdKeys);
        }

        /**
         * Adds works whose key was not seen yet, or that have no key, keeping the order they
         * arrive in.
         */
        private void appendUnique(List<Works> into, Set<String> seen, List<Works> extra) {
            if (extra == null) {
                return;
            }
            for (Works w : extra) {
                if (w == null) {
                    continue;
                }
                String key = buildWorksKey(w);
                if (key == null || seen.add(key)) {
                    into.add(w);
                }
            }
        }

        /**
         * With an empty query, works are looked up by the integer ids alone. Otherwise raw-query
         * matches on remote ids, then on integer ids, then the same two with the converted query
         * are merged without duplicates. If all are empty, allWorks is filtered in memory.
         */
        @Override
        protected List<Works> doInBackground(Void... voids) {
            WorksDao dao = new WorksDao(InnerSearchActivity.this);
            if (TextUtils.isEmpty(query)) {
                List<Works> result = dao.findWorksByIdKeys(quoteIds);
                dao.fillWorksKinds(result);
                return result;
            }
            Set<String> seen = new LinkedHashSet<>();
            List<Works> merged = new ArrayList<>();
            if (!workIdKeys.isEmpty()) {
                appendUnique(merged, seen, dao.findWorksByRemoteIds(workIdKeys, query));
            }
            if (!quoteIds.isEmpty()) {
                appendUnique(merged, seen, dao.findWorksByIds(quoteIds, query));
            }
            String converted = normalizeText(query);
            if (!converted.equals(query)) {
                if (!workIdKeys.isEmpty()) {
                    appendUnique(merged, seen, dao.findWorksByRemoteIds(workIdKeys, converted));
                }
                if (!quoteIds.isEmpty()) {
                    appendUnique(merged, seen, dao.findWorksByIds(quoteIds, converted));
                }
            }
            if (merged.isEmpty()) {
                appendUnique(merged, seen, filterWorks(allWorks, query));
            }
            dao.fillWorksKinds(merged);
            return merged;
        }

        /**
         * An empty keyword result keeps showing the previous searchWorks; a non-empty one replaces
         * it. An empty-query result is shown without touching searchWorks.
         */
        @Override
        protected void onPostExecute(List<Works> works) {
            if (!isFinishing() && !isCancelled()) {
                if ((works == null || works.isEmpty()) && searchWorks != null && !searchWorks.isEmpty()
                        && !TextUtils.isEmpty(query)) {
                    showWorks(filterWorkList(new ArrayList<>(searchWorks)));
                    return;
                }
                if (!TextUtils.isEmpty(query) && works != null && !works.isEmpty()) {
                    searchWorks = works;
                }
                showWorks(filterWorkList(works));
            }
        }
    }

    /**
     * Searches reviews within the liked quote ids with the raw query and, when the converted query
     * differs, merges the second pass by review id.
     */
    private class ReviewSearchTask extends AsyncTask<Void, Void, List<Review>> {

        private final String query;
        private final List<Integer> quoteIds;

        ReviewSearchTask(String query, List<Integer> quoteIds) {
            this.query = query;
            this.quoteIds = quoteIds == null ? new ArrayList<Integer>() : new ArrayList<>(quoteIds);
        }

        @Override
        protected List<Review> doInBackground(Void... voids) {
            ReviewDao dao = new ReviewDao(InnerSearchActivity.this);
            List<Review> merged = dao.searchLoadedReviewsWide(quoteIds, query);
            String converted = normalizeText(query);
            if (converted.equals(query)) {
                return merged;
            }
            // Only the merged path drops reviews with a null id, because the id is the
            // de-duplication key.
            Set<Integer> seen = new LinkedHashSet<>();
            List<Review> combined = new ArrayList<>();
            for (Review r : merged) {
                if (r != null && r.getId() != null && seen.add(r.getId())) {
                    combined.add(r);
                }
            }
            for (Review r : dao.searchLoadedReviewsWide(quoteIds, converted)) {
                if (r != null && r.getId() != null && seen.add(r.getId())) {
                    combined.add(r);
                }
            }
            return combined;
        }

        /**
         * An empty result keeps showing the previous searchReviews; a non-empty one replaces it
         * before display.
         */
        @Override
        protected void onPostExecute(List<Review> reviews) {
            if (!isFinishing() && !isCancelled()) {
                if ((reviews == null || reviews.isEmpty()) && searchReviews != null && !searchReviews.isEmpty()) {
                    showReviews(filterReviewList(searchReviews));
                    return;
                }
                if (reviews != null && !reviews.isEmpty()) {
                    searchReviews = reviews;
                }
                showReviews(filterReviewList(reviews));
            }
        }
    }
}
