/*
 * Runs a keyword search over poetry works through a cloud function and hands the picked work to
 * the feature named in the launching intent. Typing, the search action and history taps all go
 * through applyKeyword, which resets paging and calls searchWorks; searchWorks fires the request,
 * and its callback fills workList and calls updateEmpty to switch between the history panel, the
 * result list and the no-result message. The fields keyword, pageIndex, loading and searchSeq
 * carry state between these steps. Each request captures a sequence number so that only the latest
 * response is applied. Picking a work returns it as a result, starts speech evaluation, or
 * dispatches it to another screen.
 */
package com.daltetec.com.xichuangzhu.search;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.leancloud.LCException;
import cn.leancloud.LCUser;
import cn.leancloud.callback.FunctionCallback;

import com.google.android.material.progressindicator.LinearProgressIndicator;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.XCZBaseFragmentActivity;
import com.daltetec.com.xichuangzhu.XichuangzhuApplication;
import com.daltetec.com.xichuangzhu.poetry.model.Works;
import com.daltetec.com.xichuangzhu.utils.KeyboardUtils;
import com.daltetec.com.xichuangzhu.utils.TextSpanUtils;
import com.daltetec.com.xichuangzhu.utils.ToastUtils;
import com.daltetec.com.xichuangzhu.utils.CommonUtils2;
import com.daltetec.com.xichuangzhu.widget.SearchHistoryView;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.daltetec.com.xichuangzhu.utils.ChineseConverter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Searches works by keyword and hands the picked work to the requested feature. */
public class SearchBrowseSelectWorkActivity extends XCZBaseFragmentActivity {
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_DESTINATION = "destination";
    public static final String EXTRA_FEATURE = "feature";
    public static final String EXTRA_MODE = "mode";
    public static final String RESULT_WORK_TITLE = "work_title";
    public static final String RESULT_WORK_AUTHOR = "work_author";
    public static final String RESULT_WORK_CONTENT = "work_content";
    /**
     * Result code that the speech evaluation screen can return; onActivityResult then finishes
     * this activity as well.
     */
    static final int RESULT_CLOSE_FLOW = 1;
    static final int REQ_SPEECH_EVAL = 21;

    /**
     * Mutated in place by searchWorks and handed to the adapter at creation; page 1 replaces the
     * contents, later pages append to it.
     */
    private final List<Works> workList = new ArrayList<>();
    private SearchBrowseWorkCardAdapter adapter;
    private EditText searchEdit;
    private ImageView searchClear;
    private LinearProgressIndicator progress;
    private TextView emptyView;
    private SearchHistoryView historyView;
    private View historyScroll;
    private View searchBar;
    private SmartRefreshLayout refreshLayout;
    /**
     * Trimmed search text; when it is empty, searchWorks makes no request and the history panel is
     * shown instead.
     */
    private String keyword = "";
    private String destination;
    private String feature;
    private String mode;
    /**
     * One-based page sent to the server. It is reset to 1 for a new search, increased by
     * load-more, and stepped back when a later page fails.
     */
    private int pageIndex = 1;
    /**
     * Page size. A page with fewer items than this is taken to be the last page.
     */
    private int pageItem = 30;
    /**
     * True while a request is in flight. It blocks load-more but not a new search.
     */
    private boolean loading;
    private boolean resetting;
    /**
     * Increased on every request and on every clear. A response whose captured value no longer
     * matches is dropped.
     */
    private int searchSeq;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_browse_select);
        getWindow().setBackgroundDrawableResource(R.color.projects_green_bg);

        // These extras may be null; every comparison below puts the constant first, so a null
        // destination simply reaches the dispatcher.
        destination = getIntent().getStringExtra(EXTRA_DESTINATION);
        feature = getIntent().getStringExtra(EXTRA_FEATURE);
        mode = getIntent().getStringExtra(EXTRA_MODE);

        TextView title = findViewById(R.id.titleText);
        title.setText(R.string.search_works_title);
        title.setVisibility(View.VISIBLE);
        findViewById(R.id.subTitleText).setVisibility(View.GONE);
        View scene = findViewById(R.id.scene);
        if (scene != null) scene.setBackgroundResource(R.color.projects_green_bg);
        getWindow().setStatusBarColor(getResources().getColor(R.color.projects_green_bg));

        searchBar = findViewById(R.id.searchBar);
        // The search bar starts hidden and is opened with the header action.
        if (searchBar != null) searchBar.setVisibility(View.GONE);
        searchEdit = findViewById(R.id.searchEdit);
        searchClear = findViewById(R.id.searchClear);

        progress = findViewById(R.id.progress);
        emptyView = findViewById(R.id.emptyView);
        historyScroll = findViewById(R.id.historyScroll);
        historyView = findViewById(R.id.historyView);
        refreshLayout = findViewById(R.id.refreshLayout);

        if (historyView != null) {
            historyView.setOnClickHistory(s -> {
                searchBar.setVisibility(View.GONE);
                KeyboardUtils.hideKeyboard(this);
                // The flag keeps the TextWatcher from starting its own search on setText. Without
                // it, an extra uncommitted search would start and then be superseded by the
                // committed applyKeyword below.
                resetting = true;
                if (searchEdit != null) {
                    searchEdit.setText(s);
                    searchEdit.setSelection(s == null ? 0 : s.length());
                }
                resetting = false;
                applyKeyword(s, true);
            });
        }

        View clear = findViewById(R.id.historyClear);
        if (clear != null) {
            clear.setOnClickListener(v -> {
                if (historyView != null) {
                    historyView.clearHistory();
                }
                // Clearing the history with an empty list hides the history panel, because
                // updateEmpty then finds no history.
                updateEmpty(true);
            });
        }

        // The header action toggles the search bar.
        ImageView headerSearch = findViewById(R.id.headerAction);
        if (headerSearch != null) {
            headerSearch.setVisibility(View.VISIBLE);
            headerSearch.setImageResource(R.drawable.ic_search_mag);
            headerSearch.setImageTintList(ContextCompat.getColorStateList(this, R.color.projects_ink));
            headerSearch.setContentDescription(getString(R.string.find_works));
            headerSearch.setOnClickListener(v -> toggleSearchBar());
        }

        searchEdit.setOnEditorActionListener((v, actionId, event) -> {
            // The IME search action or an Enter key-down commits the keyword to history; returning
            // true consumes the event.
            if (actionId == EditorInfo.IME_ACTION_SEARCH
                    || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER
                    && event.getAction() == KeyEvent.ACTION_DOWN)) {
                applyKeyword(textOf(searchEdit), true);
                KeyboardUtils.hideKeyboard(this);
                searchBar.setVisibility(View.GONE);
                return true;
            }
            return false;
        });
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override public void afterTextChanged(Editable s) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                searchClear.setVisibility(TextUtils.isEmpty(s) ? View.GONE : View.VISIBLE);
                if (resetting) return;
                // Text that TextSpanUtils.isAlphanumeric accepts gets no live search and waits for
                // the search action. Live searches never add to history.
                if (!TextSpanUtils.isAlphanumeric(s.toString())) {
                    applyKeyword(s.toString(), false);
                }
            }
        });
        searchClear.setOnClickListener(v -> {
            // Besides emptying the field, this forces an empty keyword, so the list clears and
            // history shows whatever the watcher did.
            searchEdit.setText("");
            applyKeyword("", false);
        });

        RecyclerView listView = findViewById(R.id.resultList);
        listView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new SearchBrowseWorkCardAdapter(this, workList);
        adapter.setOnWorkClickListener(this::onWorkPicked);
        adapter.setOnUpsellClickListener(() -> MembershipGate.allowMember(this));
        listView.setAdapter(adapter);

        refreshLayout.setOnRefreshListener(refresh -> {
            // Pull-to-refresh reloads from page 1 with the current keyword.
            pageIndex = 1;
            searchWorks(true);
        });
        refreshLayout.setOnLoadMoreListener(load -> {
            // The check uses the size of the whole list, not of the last page. For example, 12
            // results with pageItem 30 stop load-more, as does any non-member or a request already
            // in flight.
            if (!CommonUtils2.isMember(LCUser.getCurrentUser()) || loading || workList.size() < pageItem) {
                refreshLayout.finishLoadMore();
                refreshLayout.setNoMoreData(true);
                return;
            }
            pageIndex++;
            searchWorks(false);
        });
        updateEmpty(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Members no longer get the upsell card.
        if (CommonUtils2.isMember(LCUser.getCurrentUser())) {
            adapter.setShowUpsell(false);
            refreshLayout.setNoMoreData(false);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result from speech evaluation leaves this screen open for another pick.
        if (requestCode == REQ_SPEECH_EVAL && resultCode == RESULT_CLOSE_FLOW) finish();
    }

    private void applyKeyword(String value, boolean commitHistory) {
        // Null becomes "", and surrounding spaces are removed, so "  静夜思 " searches "静夜思".
        keyword = value == null ? "" : value.trim();
        adapter.setKeyword(keyword);
        // Only committed, non-empty keywords are recorded; live typing never reaches history.
        if (commitHistory && !TextUtils.isEmpty(keyword) && historyView != null) {
            historyView.addHistory(keyword);
        }
        pageIndex = 1;
        searchWorks(true);
    }

    private void onWorkPicked(Works picked) {
        Works target = SearchBrowseFeatureDispatcher.hydrateWork(this, picked);
        // If hydrateWork gives null, the pick is ignored and the screen stays.
        if (target == null) return;
        // The calligraphy pick returns title, author and plain text to the caller rather than
        // opening anything.
        if ("poemCalligraphyPick".equals(destination)) {
            Intent data = new Intent();
            data.putExtra(RESULT_WORK_TITLE, target.getTitle());
            data.putExtra(RESULT_WORK_AUTHOR, target.getAuthor());
            data.putExtra(RESULT_WORK_CONTENT, SearchBrowseFeatureDispatcher.plainContent(target));
            setResult(Activity.RESULT_OK, data);
            finish();
            return;
        }
        if ("speechEval".equals(destination)) {
            // Started for a result so that this activity stays underneath until RESULT_CLOSE_FLOW
            // comes back.
            startActivityForResult(SearchBrowseFeatureDispatcher.createSpeechEvalIntent(this, target, mode), REQ_SPEECH_EVAL);
            return;
        }
        SearchBrowseFeatureDispatcher.dispatchWork(this, destination, feature, mode, target);
        // PDF export and print keep this screen open; every other dispatched feature closes it.
        if (!"exportPDF".equals(feature) && !"printPDF".equals(feature)) finish();
    }

    private void searchWorks(boolean reset) {
        if (TextUtils.isEmpty(keyword)) {
            loading = false;
            // Bumping the sequence makes any in-flight response stale, so a late result cannot
            // refill the list after the user has cleared it.
            searchSeq++;
            refreshLayout.finishRefresh();
            refreshLayout.finishLoadMore();
            workList.clear();
            adapter.setShowUpsell(false);
            adapter.notifyDataSetChanged();
            progress.setVisibility(View.GONE);
            updateEmpty(true);
            return;
        }
        // A new search supersedes one in flight, whose result is then discarded. A load-more
        // started while another request is in flight is ignored, not queued.
        if (loading && !reset) return;
        loading = true;
        // Captured so that the callback can tell whether a newer search or clear has happened
        // since.
        final int seq = ++searchSeq;
        if (reset) {
            pageIndex = 1;
            progress.setVisibility(View.VISIBLE);
        }
        String value = keyword;
        int textMode = 0;
        try {
            // The keyword is converted to the app's text mode. For "1" it becomes simplified with
            // textMode 0; otherwise it becomes traditional with textMode 1. If the converter
            // throws, the raw keyword is sent with textMode still 0.
            if ("1".equals(XichuangzhuApplication.getInstance().getTextMode())) {
                value = ChineseConverter.getInstance().toSimplified(value);
            } else {
                value = ChineseConverter.getInstance().toTraditional(value);
                textMode = 1;
            }
        } catch (Exception ignored) {
        }
        Map<String, Object> params = LibraryWorkSearchRpc.params(value, textMode, pageIndex, pageItem);
        // pageIndex can change before the callback runs, so the page this request asked for is
        // kept here.
        final int requestPage = pageIndex;
        LibraryWorkSearchRpc.search("searchWorks4", params, new FunctionCallback<List<Map>>() {
            @Override
            public void done(List<Map> result, LCException e) {
                // Stale responses return before touching loading or the progress bar, which now
                // belong to the newer request.
                if (seq != searchSeq) return;
                loading = false;
                progress.setVisibility(View.GONE);
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
                if (result == null || e != null) {
                    // A failed first page empties the list and shows the no-result view; the toast
                    // appears only when an exception came back, not for a bare null result.
                    if (requestPage == 1) {
                        workList.clear();
                        adapter.notifyDataSetChanged();
                        updateEmpty(false);
                        if (e != null) ToastUtils.showMessage(getString(R.string.error_text));
                    }
                    // A failed later page rolls the counter back: page 3 failing leaves pageIndex
                    // at 2, so the next load-more asks for page 3 again.
                    if (requestPage > 1) pageIndex = requestPage - 1;
                    return;
                }
                List<Works> list = Works.presentable(Works.mapToWorks(result));
                if (requestPage == 1) workList.clear();
                if (list != null) workList.addAll(list);
                boolean member = CommonUtils2.isMember(LCUser.getCurrentUser());
                // Measured on the list after Works.presentable, not on the raw server result.
                boolean fullPage = list != null && list.size() >= pageItem;
                // The upsell card shows only for non-members whose page came back full. For
                // example, 30 of 30 shows the card and, by the line below, stops load-more.
                adapter.setShowUpsell(!member && fullPage);
                adapter.setKeyword(keyword);
                updateEmpty(false);
                // More pages are offered only to members whose last page was full.
                refreshLayout.setNoMoreData(!member || !fullPage);
            }
        });
    }

    /**
     * With showHistory true and no results, the history panel replaces the list. With showHistory
     * false, an empty list shows the no-result message instead.
     */
    private void updateEmpty(boolean showHistory) {
        boolean showEmpty = workList.isEmpty();
        // History is reloaded before hasHistory is read, so the panel reflects entries added or
        // cleared since the last call.
        if (historyView != null && showHistory && showEmpty) historyView.loadHistory();
        boolean hasHistory = historyView != null && historyView.hasHistory();
        boolean showHistoryPanel = showHistory && showEmpty && hasHistory;
        if (historyScroll != null) historyScroll.setVisibility(showHistoryPanel ? View.VISIBLE : View.GONE);
        View clear = findViewById(R.id.historyClear);
        if (clear != null) clear.setVisibility(showHistoryPanel ? View.VISIBLE : View.GONE);
        if (showHistory && showEmpty) {
            emptyView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(showEmpty ? View.VISIBLE : View.GONE);
            emptyView.setText(R.string.no_search_result);
        }
        // The list is hidden only in history mode with no results, so that the history panel takes
        // its place.
        refreshLayout.setVisibility(showHistory && showEmpty ? View.GONE : View.VISIBLE);
    }

    private void toggleSearchBar() {
        // Hiding the bar also hides the keyboard, and showing it focuses the field and opens the
        // keyboard.
        if (searchBar.getVisibility() == View.VISIBLE) {
            searchBar.setVisibility(View.GONE);
            KeyboardUtils.hideKeyboard(this);
        } else {
            searchBar.setVisibility(View.VISIBLE);
            searchEdit.requestFocus();
            KeyboardUtils.showKeyboard(searchEdit);
        }
    }

    private static String textOf(EditText editText) {
        // Guards against a null Editable so that callers always get a string.
        return editText.getText() == null ? "" : editText.getText().toString();
    }
}
