/*
 * Shows a paged list of works in a RecyclerView, either a default highlighted list or a query
 * built from a keyword plus selected authors, dynasties and forms, and switches between the two as
 * filters change. Each load runs in an AsyncTask that captures the current requestId;
 * cancelLoading bumps that counter, so results from a superseded task are dropped in the
 * background and again on delivery. onPageLoaded merges each page into the shared works list,
 * limits logged-out users to 30 works and toggles an upsell row. Scrolling to the bottom advances
 * page and calls whichever fetch matches filterMode, and a mode change notifies the parent
 * FragmentLibrary.
 */
package com.daltetec.com.xichuangzhu.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import cn.leancloud.LCUser;

import com.google.android.material.appbar.AppBarLayout;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.XichuangzhuApplication;
import com.daltetec.com.xichuangzhu.dao.WorksDao;
import com.daltetec.com.xichuangzhu.poetry.adapter.WorksSearchAdapter;
import com.daltetec.com.xichuangzhu.poetry.model.Works;
import com.daltetec.com.xichuangzhu.utils.CommonUtils2;
import com.daltetec.com.xichuangzhu.utils.LoadingDialog;
import com.daltetec.com.xichuangzhu.utils.ToastUtils;
import com.daltetec.com.xichuangzhu.widget.MyLinearLayoutManager;
import com.daltetec.com.xichuangzhu.widget.WorkFiltersView;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import com.daltetec.com.xichuangzhu.utils.ChineseConverter;

public class FragmentFilterWorks extends Fragment {
    private View rootView;
    private ImageView arrowView;
    private AppBarLayout appBarLayout;
    private LinearLayout filterHeader;
    private WorksDao workDao;
    private LoadingDialog loadingDialog;
    private WorkFiltersView filtersView;
    private RecyclerView recyclerView;
    private TextView filterText;
    private LinearLayout resetLayout;
    private ScrollView scrollView;
    private View emptyView;
    private WorksSearchAdapter adapter;
    /**
     * The same list instance is passed to the adapter's constructor and is only changed in place,
     * never reassigned, so every change must be followed by an adapter notification through
     * updateAdapter.
     */
    private List<Works> works=new ArrayList<>();
    /**
     * One-based page number; the query offset is (page - 1) * pageSize, so page 3 with 30 per page
     * starts at offset 60.
     */
    private int page = 1;
    private int pageSize = 30;
    /**
     * Mirrors the app bar state; it is set by the offset listener and flipped by the header click
     * and toggleAppBar.
     */
    private boolean headerExpanded = false;
    /**
     * True from a task's onPreExecute until its onPostExecute or cancelLoading; while it is set,
     * scroll paging and loadIfEmpty do not start another load.
     */
    private boolean loading = false;
    /**
     * Generation counter that cancelLoading increments; each task compares its captured copy with
     * this field and discards its result if they differ.
     */
    private int requestId;
    /**
     * Selects fetchFilteredWorks or fetchPage for paging and retry; each fetch resets page to 1
     * when it flips this flag.
     */
    private boolean filterMode = false;
    /**
     * These selections stay null until a filter is set; setFilters stores copies, but the
     * filter-view listener stores the lists it receives.
     */
    private List<String> selectedAuthors;
    private List<String> selectedDynasties;
    private List<String> selectedForms;
    private String keyword;
    private AsyncTask<?, ?, ?> loadTask;

    /**
     * Joins values with "、" and puts " - " first when the builder already holds text, so builder
     * "月" with values [李白, 杜甫] becomes "月 - 李白、杜甫"; a null or empty list leaves the builder
     * unchanged.
     */
    private void appendFilterValues(StringBuilder builder, List<String> values) {
        if (values == null || values.isEmpty()) {
            return;
        }
        if (!TextUtils.isEmpty(builder)) {
            builder.append(" - ");
        }
        for (int i = 0; i < values.size(); i++) {
            builder.append(values.get(i));
            if (i < values.size() - 1) {
                builder.append("、");
            }
        }
    }

    /**
     * Merges one loaded page into works and refreshes the adapter, upsell row, empty view and
     * filters view; a null result is handled like an empty page.
     */
    private void onPageLoaded(int requestedPage, List<Works> result, boolean isFilterRequest, int loadedPageSize) {
        if (result == null) {
            result = new ArrayList<>();
        }
        setLoadingVisible(false);
        // Taken before page 1 clears the list; updateAdapter ignores it for page 1 because that
        // page always triggers a full refresh.
        int oldSize = works.size();
        boolean emptyPage = result.isEmpty();
        if (requestedPage == 1) {
            works.clear();
        }
        int appendedCount = 0;
        boolean loggedIn = isLoggedIn();
        if (!emptyPage) {
            if (loggedIn) {
                works.addAll(result);
                appendedCount = result.size();
            } else {
                // Without login the list is capped at 30 works
                int remaining = Math.max(0, 30 - works.size());
                if (remaining > 0) {
                    if (result.size() <= remaining) {
                        works.addAll(result);
                        appendedCount = result.size();
                    } else {
                        works.addAll(result.subList(0, remaining));
                        appendedCount = result.size();
                    }
                }
            }
        }
        // Only filtered loads show a toast: a no-results message for an empty first page and a
        // no-more-data message for an empty later page.
        if (isFilterRequest && emptyPage) {
            ToastUtils.showMessage(requestedPage == 1 ? "未搜索到相关诗词" : "暂无更多数据");
        }
        // The list has already been updated at this point; the UI work below is skipped when no
        // adapter exists or the fragment is detached.
        if (adapter == null || !isAdded()) {
            return;
        }
        // Because works.size() >= 30 is already required, this is true exactly when the user is
        // logged out and the list holds 30 or more works.
        boolean showUpsell = !loggedIn && works.size() >= 30
                && (appendedCount >= loadedPageSize || works.size() >= 30);
        // The old flag is kept so updateAdapter can fall back to a full refresh when the upsell
        // row appears or disappears and the item count shifts.
        boolean previousUpsell = adapter.isShowUpsell();
        adapter.setUpsell(showUpsell, showUpsell ? getString(R.string.works_limit_upsell) : null, null);
        updateAdapter(requestedPage, oldSize, previousUpsell, showUpsell);
        updateEmptyView(requestedPage);
        // After a first page with results, the filters view reload is posted to the RecyclerView's
        // queue, so it runs after the current UI pass.
        if (requestedPage == 1 && !emptyPage && filtersView != null) {
            recyclerView.post(this::reloadFilterView);
        }
    }

    /**
     * Incrementing requestId before cancelling is what invalidates the old task, because
     * cancel(false) does not interrupt a running doInBackground and the task's own requestId
     * checks do the discarding.
     */
    private void cancelLoading() {
        requestId += 1;
        if (loadTask != null) {
            loadTask.cancel(false);
            loadTask = null;
        }
        loading = false;
    }

    /**
     * In text mode "2", the keyword and every selected value are passed through ChineseConverter;
     * otherwise the lists are copied as they are.
     */
    private void fetchFilteredWorks() {
        List<String> authors = new ArrayList<>();
        List<String> dynasties = new ArrayList<>();
        List<String> forms = new ArrayList<>();
        if (XichuangzhuApplication.getInstance().getTextMode().equals("2")) {
            try {
                // The keyword field itself is overwritten, so the converted value is also what
                // getKeywordList returns later.
                keyword = ChineseConverter.getInstance().convert(this.keyword);
                if (selectedAuthors != null && selectedAuthors.size() > 0) {
                    for (int i = 0; i < selectedAuthors.size(); i++) {
                        authors.add(ChineseConverter.getInstance().convert(selectedAuthors.get(i)));
                    }
                }
                if (selectedDynasties != null && selectedDynasties.size() > 0) {
                    for (int i = 0; i < selectedDynasties.size(); i++){
                        dynasties.add(ChineseConverter.getInstance().convert(selectedDynasties.get(i)));
                    }
                }
                if (selectedForms != null && selectedForms.size() > 0) {
                    for (int i = 0; i < selectedForms.size(); i++) {
                        forms.add(i, ChineseConverter.getInstance().convert(selectedForms.get(i)));
                    }
                }
            } catch (Exception ignored) {
            }
        } else {
            if (selectedAuthors != null) {
                authors.addAll(selectedAuthors);
            }
            if (selectedDynasties != null) {
                dynasties.addAll(selectedDynasties);
            }
            if (selectedForms != null) {
                forms.addAll(selectedForms);
            }
        }
        pageSize = 30;
        // Entering filter mode from the default list restarts at page 1; when the fragment is
        // already in filter mode, page is kept, and scroll paging relies on that.
        if (!filterMode) {
            page = 1;
            filterMode = true;
            notifyParentFilterChanged();
        }

        cancelLoading();
        // These values are captured at launch, so the task queries with the page and size in force
        // at that moment even if the fields change later.
        final int requestId = this.requestId;
        final int requestedPage = page;
        final int requestedPageSize = pageSize;
        loadTask = new AsyncTask<Void, Void, List<Works>>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // A dialog appears only for later pages; the first page uses the placeholder from
                // setLoadingVisible instead.
                if (requestedPage > 1 && loadingDialog != null) {
                    loadingDialog.show();
                }
                loading = true;
            }

            @Override
            protected List<Works> doInBackground(Void... voids) {
                // Skip work for requests that were superseded in the meantime
                if (isCancelled() || requestId != FragmentFilterWorks.this.requestId) {
                    return new ArrayList<>();
                }
                List<Works> result;
                // The branch tests selectedDynasties: without dynasties the query uses the plain
                // forms, and with dynasties it uses forms expanded by CommonUtils2.expandForms
                // together with the dynasty list.
                if (selectedDynasties == null || selectedDynasties.size() == 0) {
                    result = workDao.listWorksByDynasty(keyword, authors, forms, (requestedPage - 1) * requestedPageSize, requestedPageSize);
                } else {
                    result = workDao.listCollectionWorks(keyword, authors, CommonUtils2.expandForms(forms), dynasties, (requestedPage - 1) * requestedPageSize, requestedPageSize);
                }
                // Checked again after the query, because the request may have been superseded
                // while it ran.
                if (isCancelled() || requestId != FragmentFilterWorks.this.requestId) {
                    return new ArrayList<>();
                }
                return Works.presentable(result);
            }

            @Override
            protected void onPostExecute(List<Works> result) {
                super.onPostExecute(result);
                // A stale task returns without touching loadTask, loading or the dialog, because
                // those now belong to the newer request.
                if (requestId != FragmentFilterWorks.this.requestId) {
                    return;
                }
                loadTask = null;
                loading = false;
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                // The loading state is reset even when the fragment has detached, so a later load
                // is not blocked.
                if (!isAdded()) {
                    return;
                }
                onPageLoaded(requestedPage, result, true, requestedPageSize);
            }
        }.execute();

    }

    /**
     * This string doubles as the sentinel reloadWorks compares the summary text against to choose
     * between the default list and a filtered query.
     */
    private String resolveDefaultFilterText() {
        return getString(R.string.poetry_filter_text);
    }

    /**
     * Looks up the views and wires the filter listener, the app bar behaviour, the header and
     * reset clicks, and the RecyclerView with its scroll paging.
     */
    private void initView() {
        filterHeader = rootView.findViewById(R.id.layout_filter);
        arrowView = rootView.findViewById(R.id.iv_arrow);
        filterText = rootView.findViewById(R.id.text_filter);
        resetLayout = rootView.findViewById(R.id.layout_reset);
        filtersView = rootView.findViewById(R.id.poetry_filters);
        appBarLayout = rootView.findViewById(R.id.poetry_appbar);
        recyclerView = rootView.findViewById(R.id.recycler_search_works);
        scrollView = rootView.findViewById(R.id.layout_load_container);
        emptyView = rootView.findViewById(R.id.layout_empty);
        View retryText = rootView.findViewById(R.id.tv_retry);
        if (retryText != null) {
            retryText.setOnClickListener(this::onRetryClicked);
        }
        // The callback expects non-null lists, since it calls size() on each of them; it stores
        // them, builds a summary in the same format as appendFilterValues and then reloads.
        filtersView.setChangeListener(new WorkFiltersView.OnFilterChangeListener() {
            @Override
            public void onFilterChanged(String keyword, List<String> authors, List<String> dynasties, List<String> forms) {
                FragmentFilterWorks.this.keyword = keyword;
                FragmentFilterWorks.this.selectedAuthors = authors;
                FragmentFilterWorks.this.selectedDynasties = dynasties;
                FragmentFilterWorks.this.selectedForms = forms;
                StringBuilder sb = new StringBuilder();
                if (!TextUtils.isEmpty(keyword)){
                    sb.append(keyword);
                }
                if (authors.size() > 0) {
                    if (!TextUtils.isEmpty(sb)){
                        sb.append(" - ");
                    }
                    for (int i = 0; i < authors.size(); i++) {
                        sb.append(authors.get(i));
                        if (i == authors.size() - 1) {
                            break;
                        }
                        sb.append("、");
                    }
                }
                if (dynasties.size() > 0) {
                    if (!TextUtils.isEmpty(sb)){
                        sb.append(" - ");
                    }
                    for (int i = 0; i < dynasties.size(); i++) {
                        sb.append(dynasties.get(i));
                        if (i == dynasties.size() - 1) {
                            break;
                        }
                        sb.append("、");
                    }
                }
                if (forms.size() > 0) {
                    if (!TextUtils.isEmpty(sb)){
                        sb.append(" - ");
                    }
                    for (int i = 0; i < forms.size(); i++) {
                        sb.append(forms.get(i));
                        if (i == forms.size() - 1) {
                            break;
                        }
                        sb.append("、");
                    }
                }
                // An empty summary falls back to the default text, which makes reloadWorks load
                // the default list instead of a filtered query.
                if(TextUtils.isEmpty(sb)) {
                    sb.append(resolveDefaultFilterText());
                }
                filterText.setText(sb);
                reloadWorks();
            }

            @Override
            public void onMoreClick(int position) {
                // Maps the position to a parent tab: 0 goes to tab 1, 2 goes to tab 3, and any
                // other position is used unchanged, so 1 also goes to tab 1.
                if (!(getParentFragment() instanceof FragmentLibrary)) {
                    return;
                }
                FragmentLibrary parent = (FragmentLibrary) getParentFragment();

                if (position == 0) {
                    parent.selectTab(1);
                } else if (position == 2){
                    parent.selectTab(3);
                } else {
                    parent.selectTab(position);
                }


            }
        });
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // Offset 0 means fully expanded and a magnitude at or above the total scroll range
                // means fully collapsed; intermediate offsets leave the state unchanged.
                if(verticalOffset==0){
                    headerExpanded = true;
                    arrowView.setRotation(180);
                    collapseFilterViewIfNeeded();
                }
                else if(Math.abs(verticalOffset)>=appBarLayout.getTotalScrollRange()){
                    headerExpanded = false;
                    arrowView.setRotation(0);
                }
            }
        });
        // Applies the initial state, which is collapsed because headerExpanded starts false.
        appBarLayout.setExpanded(headerExpanded);
        filterHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                headerExpanded = !headerExpanded;
                appBarLayout.setExpanded(headerExpanded, true);
                if (headerExpanded) {
                    // Expanding also scrolls the list back to its first item.
                    recyclerView.smoothScrollToPosition(0);
                }
            }
        });

        resetLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reloads from page 1, using whatever the summary text currently shows.
                reloadWorks();
            }
        });

        RecyclerView.LayoutManager layoutManager = new MyLinearLayoutManager(getActivity());
        // Item prefetch is turned off on this layout manager.
        layoutManager.setItemPrefetchEnabled(false);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new WorksSearchAdapter(getActivity(), works );
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Loads the next page when the list cannot scroll further down, no load is
                // running, the user is logged in or holds fewer than 30 works, and the list has at
                // least one full page; a first page of 12 works therefore stops paging.
                if (!recyclerView.canScrollVertically(1) && !loading
                        && (isLoggedIn() || works.size() < 30)
                        && works != null && works.size() >= pageSize) {
                    // page is advanced before the fetch; the fetch keeps it because the mode does
                    // not change.
                    page += 1;
                    if(filterMode){
                        fetchFilteredWorks();
                    }else {
                        fetchPage();
                    }
                }
            }
        });
    }

    /**
     * Default-list counterpart of fetchFilteredWorks: leaving filter mode resets page to 1 and
     * notifies the parent, then the load runs with the same requestId checks.
     */
    private void fetchPage() {
        pageSize = 30;
        if (filterMode) {
            filterMode = false;
            page = 1;
            notifyParentFilterChanged();
        }
        cancelLoading();
        final int requestId = this.requestId;
        final int requestedPage = page;
        final int requestedPageSize = pageSize;
        loadTask = new AsyncTask<Void, Void, List<Works>>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                if (requestedPage > 1 && loadingDialog != null) {
                    loadingDialog.show();
                }
                loading = true;
            }
            @Override
            protected List<Works> doInBackground(Void... voids) {
                if (isCancelled() || requestId != FragmentFilterWorks.this.requestId) {
                    return new ArrayList<>();
                }
                // Example: requestedPage 2 with 30 per page asks for 30 highlighted works starting
                // at offset 30.
                List<Works> result = workDao.listHighlightedWorks((requestedPage - 1) * requestedPageSize, requestedPageSize);
                if (isCancelled() || requestId != FragmentFilterWorks.this.requestId) {
                    return new ArrayList<>();
                }
                return Works.presentable(result);
            }

            @Override
            protected void onPostExecute(List<Works> result) {
                super.onPostExecute(result);
                if (requestId != FragmentFilterWorks.this.requestId) {
                    return;
                }
                loadTask = null;
                loading = false;
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                if (!isAdded()) {
                    return;
                }
                onPageLoaded(requestedPage, result, false, requestedPageSize);
            }
        }.execute();
    }

    private boolean isLoggedIn() {
        return CommonUtils2.isUserLoggedIn(LCUser.getCurrentUser());
    }

    private void reloadFilterView() {
        if (filtersView != null) {
            filtersView.load();
        }
    }

    /**
     * Restarts the current mode at page 1.
     */
    private void onRetryClicked(View view) {
        page = 1;
        if (filterMode) {
            fetchFilteredWorks();
        } else {
            fetchPage();
        }
    }

    /**
     * Lets the parent FragmentLibrary refresh its filter tint after the mode or the filters
     * change; other parents are ignored.
     */
    private void notifyParentFilterChanged() {
        Fragment parent = getParentFragment();
        if (parent instanceof FragmentLibrary) {
            ((FragmentLibrary) parent).refreshFilterTint();
        }
    }

    /**
     * insertedCount is the growth of works since oldSize; for example, oldSize 30 and 60 works
     * gives notifyItemRangeInserted(30, 30).
     */
    private void updateAdapter(int requestedPage, int oldSize, boolean previousUpsell, boolean showUpsell) {
        if (adapter == null || recyclerView == null) {
            return;
        }
        int insertedCount = works.size() - oldSize;
        // Scrolling is stopped and layout suppressed while the adapter is notified; the finally
        // block re-enables layout even if a notification throws.
        recyclerView.stopScroll();
        recyclerView.suppressLayout(true);
        try {
            // A full refresh is used for a first page, when nothing was added, or when the upsell
            // row changed.
            if (requestedPage == 1 || insertedCount <= 0 || previousUpsell != showUpsell) {
                adapter.notifyDataSetChanged();
            } else {
                adapter.notifyItemRangeInserted(oldSize, insertedCount);
            }
        } finally {
            recyclerView.suppressLayout(false);
        }
    }

    /**
     * Reloads the filters view only while the header is expanded and both views exist.
     */
    private void collapseFilterViewIfNeeded() {
        if (filtersView != null && appBarLayout != null && headerExpanded) {
            filtersView.load();
        }
    }

    /**
     * Resets paging, shows the loading placeholder and hides the empty view; filterText must
     * already exist because its text decides the path.
     */
    private void reloadWorks() {
        page = 1;
        pageSize = 30;
        setLoadingVisible(true);
        if (emptyView != null) {
            emptyView.setVisibility(View.GONE);
        }
        // A summary equal to the default text means no filter, so the app bar is expanded and the
        // default list is loaded; any other text runs a filtered query.
        if (resolveDefaultFilterText().contentEquals(filterText.getText())) {
            appBarLayout.setExpanded(true, true);
            fetchPage();
        } else {
            fetchFilteredWorks();
        }
    }

    /**
     * Switches between the loading container and the list; the list becomes INVISIBLE rather than
     * GONE, so it keeps its place in the layout.
     */
    private void setLoadingVisible(boolean visible) {
        if (scrollView != null) {
            scrollView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
        if (recyclerView != null) {
            recyclerView.setVisibility(visible ? View.INVISIBLE : View.VISIBLE);
        }
    }

    private void updateEmptyView(int requestedPage) {
        if (emptyView == null) {
            return;
        }
        // The empty view shows only for an empty first page; an empty later page keeps the
        // existing list on screen.
        boolean shouldShow = requestedPage == 1 && works.isEmpty();
        emptyView.setVisibility(shouldShow ? View.VISIBLE : View.GONE);
    }

    /**
     * Only the first keyword is kept, and each list is copied, with null treated as empty, before
     * the summary is rebuilt and the list reloaded.
     */
    public void setFilters(List<String> keywords, List<String> authors, List<String> dynasties, List<String> forms) {
        keyword = keywords == null || keywords.isEmpty() ? "" : keywords.get(0);
        selectedAuthors = authors == null ? new ArrayList<>() : new ArrayList<>(authors);
        selectedDynasties = dynasties == null ? new ArrayList<>() : new ArrayList<>(dynasties);
        selectedForms = forms == null ? new ArrayList<>() : new ArrayList<>(forms);
        StringBuilder sb = new StringBuilder();
        if (!TextUtils.isEmpty(keyword)) {
            sb.append(keyword);
        }
        appendFilterValues(sb, selectedAuthors);
        appendFilterValues(sb, selectedDynasties);
        appendFilterValues(sb, selectedForms);
        if (filterText != null) {
            filterText.setText(TextUtils.isEmpty(sb) ? resolveDefaultFilterText() : sb.toString());
        }
        reloadWorks();
        notifyParentFilterChanged();
    }

    /**
     * Returns a copy, so callers cannot change the stored selection; null gives an empty list.
     */
    public List<String> getSelectedAuthors() {
        if (selectedAuthors == null) {
            return new ArrayList<>();
        }
        return new ArrayList<>(selectedAuthors);
    }

    public List<String> getSelectedDynastiesList() {
        if (selectedDynasties == null) {
            return new ArrayList<>();
        }
        return new ArrayList<>(selectedDynasties);
    }


    /**
     * The result holds at most one element, because only a single keyword is stored.
     */
    public List<String> getKeywordList() {
        List<String> keywordList = new ArrayList<>();
        if (!TextUtils.isEmpty(keyword)) {
            keywordList.add(keyword);
        }
        return keywordList;
    }

    public List<String> getSelectedForms() {
        if (selectedForms == null) {
            return new ArrayList<>();
        }
        return new ArrayList<>(selectedForms);
    }

    public boolean isFilterEnabled() {
        return filterMode;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_filter_works, container, false);
        // The DAO and dialog are created here, before any load can start.
        workDao = new WorksDao(getActivity());
        loadingDialog = new LoadingDialog(getActivity());

        initView();

        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Bumping requestId makes any pending task discard its result, and the dialog is dismissed
        // so it does not outlive the view.
        cancelLoading();
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // When a user with a loaded list is now logged in, the upsell row is removed; passing page
        // 1 makes updateAdapter do a full refresh.
        if (adapter != null && !works.isEmpty() && isAdded() && isLoggedIn()) {
            boolean previousUpsell = adapter.isShowUpsell();
            adapter.setUpsell(false, null, null);
            updateAdapter(1, works.size(), previousUpsell, false);
        }
    }

    /**
     * Loads the default list only when works is empty, the view has been created (loadingDialog is
     * set in onCreateView), the fragment is added and no load is running.
     */
    public void loadIfEmpty() {
        if (works == null || works.size() <= 0) {
            if (loadingDialog == null || !isAdded() || loading) {
                return;
            }
            setLoadingVisible(true);
            fetchPage();
        }
    }

    /**
     * Same toggle as the header click; it also reloads the filters view when expanding.
     */
    public void toggleAppBar(){
        if (appBarLayout == null) {
            return;
        }
        headerExpanded = !headerExpanded;
        appBarLayout.setExpanded(headerExpanded, true);
        if(headerExpanded && recyclerView != null){
            recyclerView.smoothScrollToPosition(0);
            collapseFilterViewIfNeeded();
        }
    }

    /**
     * Clears the RecyclerView's internal view cache through its private mRecycler field and
     * Recycler.clear, then empties the shared recycled view pool.
     */
    public void clearRecycledViews() {
        if (recyclerView == null) {
            return;
        }
        // Clears RecyclerView's internal view cache via reflection
        try {
            Field field = RecyclerView.class.getDeclaredField("mRecycler");
            field.setAccessible(true);

            Class<?> recyclerClass = Class.forName(RecyclerView.Recycler.class.getName());
            Method method = recyclerClass.getDeclaredMethod("clear");
            method.setAccessible(true);

            // If any reflective step throws, the exception is printed and the pool clear below is
            // skipped.
            method.invoke(field.get(recyclerView));
            recyclerView.getRecycledViewPool().clear();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }
}
