/*
 * Runs a search screen that accepts one Han character, fetches two result lists (shufa and
 * yuanliu) asynchronously and shows one of them at a time in an image grid. The screen is in one
 * of two modes, decided by whether the detail panel is visible: idle mode shows search history or
 * an empty hint, and detail mode shows tabs, style chips and the grid. Search, tab changes, chip
 * taps, popup selections and onResume all feed the shared fields (loading, current lists,
 * filterDimension/filterValue) and then call bindGrid, which redraws the grid and the right-hand
 * action. A generation counter makes sure that only the callback of the latest search can change
 * that state. Non-members see at most MEDIA_CAP items plus an upsell row.
 */
package com.daltetec.com.xichuangzhu.search;

import com.daltetec.com.xichuangzhu.utils.ScreenUtils2;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.leancloud.LCUser;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.XCZBaseFragmentActivity;
import com.daltetec.com.xichuangzhu.login.LoginActivity;
import com.daltetec.com.xichuangzhu.photoview.PhotoBrowserHelper;
import com.daltetec.com.xichuangzhu.utils.CommonUtils2;
import com.daltetec.com.xichuangzhu.utils.KeyboardUtils;
import com.daltetec.com.xichuangzhu.utils.ScreenUtils;
import com.daltetec.com.xichuangzhu.utils.ToastUtils;
import com.daltetec.com.xichuangzhu.widget.SearchHistoryView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class CalligraphyOriginSearchActivity extends XCZBaseFragmentActivity {

    /**
     * Intent extras; an EXTRA_TAB value of "yuanliu" opens the yuanliu list first, and any other
     * value or no value opens shufa.
     */
    public static final String EXTRA_QUERY = "query";
    public static final String EXTRA_TAB = "calligraphyOriginTab";

    /**
     * Item limit for non-members: bindGrid shows at most this many filtered items and asks the
     * adapter for an upsell row.
     */
    private static final int MEDIA_CAP = 3;

    /**
     * Filter dimensions; valueOf maps dynasty and author to their item fields, and any other
     * dimension falls back to the style field.
     */
    private static final String FILTER_STYLE = "style";
    private static final String FILTER_DYNASTY = "dynasty";
    private static final String FILTER_AUTHOR = "author";

    /**
     * Chip order for styles on the shufa tab; styles not listed here follow in sorted order.
     */
    private static final String[] STYLE_ORDER = new String[]{
            "草书", "篆书", "行书", "楷书", "隶书"
    };
    /**
     * Order of dynasty options in the filter popup; dynasties not listed follow, sorted.
     */
    private static final String[] DYNASTY_ORDER = new String[]{
            "先秦", "夏", "商", "周", "春秋", "战国", "秦", "西汉", "东汉", "汉",
            "三国", "三国魏", "曹魏", "魏", "三国蜀", "蜀汉", "蜀", "三国吴", "东吴", "吴",
            "西晋", "东晋", "晋", "南北朝", "南朝", "刘宋", "南朝宋", "齐", "梁", "陈",
            "北朝", "北魏", "东魏", "西魏", "北齐", "北周", "隋", "唐", "五代", "后梁",
            "后唐", "后晋", "后汉", "后周", "北宋", "南宋", "宋", "辽", "金", "西夏",
            "元", "明", "清", "近代", "现代", "近现代", "当代"
    };

    private EditText searchEdit;
    private ImageView searchClear;
    private TextView actionView;
    private TextView emptyView;
    private View historyPanel;
    private SearchHistoryView historyView;
    private View detailPanel;
    private TextView tabShufa;
    private TextView tabYuanliu;
    private HorizontalScrollView styleScroll;
    private LinearLayout styleTabs;
    private RecyclerView grid;
    private TextView statusView;

    private CalligraphyOriginAdapter adapter;
    /**
     * Both lists are replaced wholesale and are never null, because the fetch callback maps a null
     * result to an empty list.
     */
    private List<CalligraphyPreviewHelper.Item> shufaItems = Collections.emptyList();
    private List<CalligraphyPreviewHelper.Item> yuanliuItems = Collections.emptyList();
    private boolean showingYuanliu;
    /**
     * True from commitSearch until the matching fetch callback; while set, bindGrid shows the
     * loading text and refreshRightAction hides the action.
     */
    private boolean loading;
    /**
     * Incremented on every search; a callback carrying an older value is dropped, so a slow
     * earlier fetch cannot overwrite newer results.
     */
    private int searchGeneration;
    /**
     * Last accepted character; used to restore the edit box after invalid input and passed to the
     * photo browser.
     */
    private String currentKeyword;
    /**
     * Current filter pair; a filterValue that isAllFilter accepts means no filtering, and the
     * dimension is then kept at style.
     */
    private String filterDimension = "style";
    private String filterValue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String initialQuery = getIntent().getStringExtra(EXTRA_QUERY);
        boolean hasQuery = !TextUtils.isEmpty(initialQuery);
        // Keyboard starts hidden when launched with a query and visible otherwise; resize mode
        // keeps the layout above it.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                | (hasQuery ? WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN : WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE));
        setContentView(R.layout.activity_calligraphy_computing_search);
        getWindow().setBackgroundDrawableResource(R.color.master_bg_white_alpha);
        ScreenUtils.setStatusBarColor(this, getResources().getColor(R.color.master_bg_white_alpha));
        filterValue = getString(R.string.search_all);
        showingYuanliu = "yuanliu".equals(getIntent().getStringExtra(EXTRA_TAB));

        findViewById(R.id.search_back).setOnClickListener(v -> finish());
        actionView = findViewById(R.id.search_action);
        actionView.setOnClickListener(v -> onActionClicked());
        emptyView = findViewById(R.id.search_empty_hint);
        historyPanel = findViewById(R.id.history_panel);
        historyView = findViewById(R.id.search_history_view);
        detailPanel = findViewById(R.id.search_detail_panel);
        tabShufa = findViewById(R.id.calligraphy_tab_shufa);
        tabYuanliu = findViewById(R.id.calligraphy_tab_yuanliu);
        styleScroll = findViewById(R.id.calligraphy_style_scroll);
        styleTabs = findViewById(R.id.calligraphy_style_tabs);
        grid = findViewById(R.id.calligraphy_grid);
        statusView = findViewById(R.id.calligraphy_status);

        searchEdit = findViewById(R.id.search_edit);
        searchEdit.setHint(R.string.calligraphy_origin_search_hint);
        searchClear = findViewById(R.id.search_clear);

        // Five grid columns on tablets, three otherwise; the same count is the full-row span
        // below.
        int spanCount = ScreenUtils2.isTablet(this) ? 5 : 3;
        adapter = new CalligraphyOriginAdapter(this);
        adapter.setListener(new CalligraphyOriginAdapter.Listener() {
            @Override
            public void onItemClick(int position, ImageView sourceImage) {
                if (position < 0) return;
                ArrayList<String> urls = new ArrayList<>();
                ArrayList<String> captions = new ArrayList<>();
                int currentIndex = 0;
                List<CalligraphyPreviewHelper.Item> data = adapter.items();
                // Builds parallel url and caption lists, skipping items without an image, so
                // currentIndex is the tapped item's index among image-bearing items; for items [A
                // (no url), B, C] and position 2, urls is [B, C] and currentIndex is 1.
                for (int i = 0; i < data.size(); i++) {
                    CalligraphyPreviewHelper.Item item = data.get(i);
                    if (TextUtils.isEmpty(item.imageUrl)) continue;
                    // Set before the add, so it equals the index the tapped url is about to get.
                    if (i == position) currentIndex = urls.size();
                    urls.add(item.imageUrl);
                    captions.add(CalligraphyShareCardRenderer.shareCaption(item));
                }
                if (urls.isEmpty() || currentIndex >= urls.size()) return;
                new PhotoBrowserHelper(CalligraphyOriginSearchActivity.this)
                        .showPhotoCards(urls, currentIndex, sourceImage, currentKeyword, captions);
            }

            @Override
            public void onUpsellClick() {
                openMembership();
            }
        });
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, spanCount);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // view type 1 takes the full row
                return adapter.getItemViewType(position) == 1 ? spanCount : 1;
            }
        });
        grid.setLayoutManager(gridLayoutManager);
        grid.setAdapter(adapter);

        tabShufa.setOnClickListener(v -> selectTab(false));
        tabYuanliu.setOnClickListener(v -> selectTab(true));
        refreshTabChrome();
        refreshRightAction();

        // History is persisted under this key, and tapping an entry runs the same validation as
        // typed input.
        historyView.setCacheKey("CALLIGRAPHY_SEARCH_HISTORY");
        historyView.setOnClickHistory(historyItem -> commitSearch(historyItem));
        // Both the IME search action and a hardware Enter key-down commit; returning true consumes
        // the event.
        searchEdit.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH
                    || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER
                    && event.getAction() == KeyEvent.ACTION_DOWN)) {
                commitSearch(textOf(searchEdit));
                return true;
            }
            return false;
        });
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
                searchClear.setVisibility(TextUtils.isEmpty(s) ? View.GONE : View.VISIBLE);
            }
            @Override public void afterTextChanged(Editable s) {}
        });
        searchClear.setOnClickListener(v -> searchEdit.setText(""));

        // History is loaded first so the idle panel is correct; commitSearch then hides it if an
        // initial query exists.
        reloadIdleHistory();
        if (hasQuery) {
            commitSearch(initialQuery);
            searchEdit.clearFocus();
            // Focus clear and keyboard hide are repeated on a later message-loop pass, after the
            // view is attached and laid out.
            searchEdit.post(() -> {
                searchEdit.clearFocus();
                KeyboardUtils.hideKeyboard(this);
            });
        } else {
            searchEdit.requestFocus();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebinding re-checks membership through bindGrid, so the item limit can lift after
        // returning from the membership screen; in idle mode history is reloaded instead.
        if (detailPanel.getVisibility() == View.VISIBLE) {
            bindGrid();
        } else {
            reloadIdleHistory();
        }
    }

    private void commitSearch(String rawQuery) {
        // Null becomes empty, and blank input is ignored without a message.
        String query = rawQuery == null ? "" : rawQuery.trim();
        if (query.isEmpty()) return;
        String first = PoemCalligraphyModels.firstHanGrapheme(query);
        // Accepted only when the trimmed text is exactly one code point and its first grapheme is
        // Han. Counting code points lets a supplementary character pass as one. For "山水" (two code
        // points) a toast is shown and the box is reset to currentKeyword, or to "山" when no
        // search has run yet.
        if (query.codePointCount(0, query.length()) != 1
                || TextUtils.isEmpty(first)
                || !PoemCalligraphyModels.isHanCharacter(first)) {
            ToastUtils.showMessage(getString(R.string.calligraphy_origin_single_char_required));
            if (!TextUtils.isEmpty(currentKeyword)) {
                searchEdit.setText(currentKeyword);
                searchEdit.setSelection(currentKeyword.length());
            } else if (!TextUtils.isEmpty(first) && PoemCalligraphyModels.isHanCharacter(first)) {
                searchEdit.setText(first);
                searchEdit.setSelection(first.length());
            }
            return;
        }
        // In the accepted case the first grapheme is the whole query; the box is rewritten with it
        // and the cursor is placed at the end.
        query = first;
        searchEdit.setText(query);
        searchEdit.setSelection(query.length());
        KeyboardUtils.hideKeyboard(this);
        historyView.addHistory(query);
        currentKeyword = query;
        emptyView.setVisibility(View.GONE);
        historyPanel.setVisibility(View.GONE);
        detailPanel.setVisibility(View.VISIBLE);
        // Each new search clears filters and both lists and shows the loading state before the
        // fetch starts.
        resetFilters();
        loading = true;
        shufaItems = Collections.emptyList();
        yuanliuItems = Collections.emptyList();
        bindGrid();

        // Captures this search's generation for the staleness check in the callback.
        final int generation = ++searchGeneration;
        CalligraphyPreviewHelper.fetchOrigin(query, (shufa, yuanliu) -> {
            // Ignores results once the activity is finishing or a newer search has started.
            if (isFinishing() || generation != searchGeneration) return;
            loading = false;
            shufaItems = shufa == null ? Collections.emptyList() : shufa;
            yuanliuItems = yuanliu == null ? Collections.emptyList() : yuanliu;
            bindGrid();
        });
    }

    private void selectTab(boolean yuanliu) {
        // Filters reset only on a real tab switch; tapping the already-selected tab keeps the
        // current filter.
        boolean tabChanged = showingYuanliu != yuanliu;
        showingYuanliu = yuanliu;
        if (tabChanged) resetFilters();
        refreshTabChrome();
        bindGrid();
    }

    private void bindGrid() {
        // In idle mode only the action label needs updating.
        if (detailPanel.getVisibility() != View.VISIBLE) {
            refreshRightAction();
            return;
        }
        if (loading) {
            styleScroll.setVisibility(View.GONE);
            adapter.submit(Collections.emptyList(), false);
            grid.setVisibility(View.GONE);
            statusView.setVisibility(View.VISIBLE);
            statusView.setText(R.string.loading_text);
            refreshRightAction();
            return;
        }

        // Chips are rebuilt from the unfiltered list, so every style stays selectable while one is
        // active.
        List<CalligraphyPreviewHelper.Item> source = currentSource();
        rebuildStyleChips(source);
        if (source.isEmpty()) {
            adapter.submit(Collections.emptyList(), false);
            grid.setVisibility(View.GONE);
            statusView.setVisibility(View.VISIBLE);
            statusView.setText(R.string.calligraphy_origin_no_image);
            refreshRightAction();
            return;
        }

        List<CalligraphyPreviewHelper.Item> visible = filteredItems(source);
        // Limit applies only to non-members with more than MEDIA_CAP results; 7 filtered items
        // become the first 3 plus an upsell row. The sublist is copied into its own ArrayList.
        boolean truncated = !CommonUtils2.isMember(LCUser.getCurrentUser()) && visible.size() > MEDIA_CAP;
        if (truncated) {
            visible = new ArrayList<>(visible.subList(0, MEDIA_CAP));
        }
        adapter.submit(visible, truncated && !visible.isEmpty());
        statusView.setVisibility(View.GONE);
        grid.setVisibility(View.VISIBLE);
        refreshRightAction();
    }

    private void rebuildStyleChips(List<CalligraphyPreviewHelper.Item> source) {
        // The preferred style order is used only on the shufa tab; yuanliu styles are purely
        // sorted. The first option is always the all value.
        List<String> options = styleOptions(source, !showingYuanliu);
        // With no distinct style, only the all option exists, so the chip bar is hidden.
        if (source.isEmpty() || options.size() <= 1) {
            styleScroll.setVisibility(View.GONE);
            styleTabs.removeAllViews();
            return;
        }
        // Drops a style filter that no longer matches any option (for example after new results
        // arrive); the dimension stays style.
        if (FILTER_STYLE.equals(filterDimension) && !isAllFilter(filterValue) && !options.contains(filterValue)) {
            filterValue = getString(R.string.search_all);
        }
        // While a dynasty or author filter is active, the all chip is highlighted.
        String selected = FILTER_STYLE.equals(filterDimension)
                ? filterValue
                : getString(R.string.search_all);

        styleTabs.removeAllViews();
        int selectedColor = getResources().getColor(R.color.theme_blue);
        int unselectedColor = getResources().getColor(R.color.text_gray);
        // Spacing, text size and minimum height are converted from dp/sp so chips scale with
        // screen density.
        int margin = CommonUtils2.dpToPx(this, 12.0F);
        for (String option : options) {
            TextView chip = new TextView(this);
            chip.setText(option);
            chip.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            chip.setGravity(Gravity.CENTER);
            chip.setPadding(CommonUtils2.dpToPx(this, 2.0F), 0, CommonUtils2.dpToPx(this, 2.0F), 0);
            chip.setMinHeight(CommonUtils2.dpToPx(this, 40.0F));
            boolean active = option.equals(selected);
            chip.setTextColor(active ? selectedColor : unselectedColor);
            chip.getPaint().setFakeBoldText(active);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            params.setMarginEnd(margin);
            chip.setLayoutParams(params);
            // Tapping a chip switches the dimension to style, replacing any dynasty or author
            // filter.
            chip.setOnClickListener(v -> applyFilter(FILTER_STYLE, option));
            styleTabs.addView(chip);
        }
        styleScroll.setVisibility(View.VISIBLE);
    }

    private List<CalligraphyPreviewHelper.Item> filteredItems(List<CalligraphyPreviewHelper.Item> source) {
        // With no filter, the source list itself is returned, not a copy.
        if (isAllFilter(filterValue)) return source;
        List<CalligraphyPreviewHelper.Item> result = new ArrayList<>();
        for (CalligraphyPreviewHelper.Item item : source) {
            // Exact match against the trimmed field for the current dimension; items with a blank
            // field never match.
            if (filterValue.equals(valueOf(item, filterDimension))) result.add(item);
        }
        return result;
    }

    private void applyFilter(String dimension, String value) {
        // A null dimension becomes style, an empty value becomes all, and any all value also
        // resets the dimension to style.
        filterDimension = dimension == null ? FILTER_STYLE : dimension;
        filterValue = TextUtils.isEmpty(value) ? getString(R.string.search_all) : value;
        if (isAllFilter(filterValue)) {
            filterDimension = FILTER_STYLE;
            filterValue = getString(R.string.search_all);
        }
        bindGrid();
    }

    private void onActionClicked() {
        // Opens the filter popup only in detail mode with results; otherwise the action opens the
        // composer.
        if (detailPanel.getVisibility() == View.VISIBLE && hasCurrentMedia()) {
            // The popup pulls a fresh model through currentModel and routes each selection back
            // into the same filter and tab methods.
            CalligraphyOriginFilterPopup.show(this, actionView, new CalligraphyOriginFilterPopup.Host() {
                @Override
                public CalligraphyOriginFilterPopup.Model currentModel() {
                    return buildFilterModel();
                }

                @Override
                public void onSelectDimension(String dimension, String value) {
                    applyFilter(dimension, value);
                }

                @Override
                public void onSelectLibrary(boolean yuanliu) {
                    selectTab(yuanliu);
                }

                @Override
                public void onClearAll() {
                    resetFilters();
                    bindGrid();
                }
            });
        } else {
            openPoemCalligraphy();
        }
    }

    /**
     * Users who are not signed in go to login instead of the composer.
     */
    private void openPoemCalligraphy() {
        KeyboardUtils.hideKeyboard(this);
        if (LCUser.getCurrentUser() == null) {
            startActivity(new Intent(this, LoginActivity.class));
        } else {
            startActivity(new Intent(this, PoemCalligraphyComposerActivity.class));
        }
    }

    private void openMembership() {
        MembershipGate.allowMember(this);
    }

    private CalligraphyOriginFilterPopup.Model buildFilterModel() {
        // Dynasty options follow DYNASTY_ORDER; author options are narrowed to items matching an
        // active dynasty filter and otherwise cover the whole list. Neither list gets an all
        // entry.
        CalligraphyOriginFilterPopup.Model model = new CalligraphyOriginFilterPopup.Model();
        List<CalligraphyPreviewHelper.Item> source = currentSource();
        model.yuanliu = showingYuanliu;
        model.dimension = filterDimension;
        model.filter = filterValue;
        model.dynasties = namedOptions(source, FILTER_DYNASTY, DYNASTY_ORDER, false);
        List<CalligraphyPreviewHelper.Item> authorSource =
                FILTER_DYNASTY.equals(filterDimension) && !isAllFilter(filterValue)
                        ? filteredItems(source)
                        : source;
        model.authors = namedOptions(authorSource, FILTER_AUTHOR, null, false);
        return model;
    }

    private List<CalligraphyPreviewHelper.Item> currentSource() {
        return showingYuanliu ? yuanliuItems : shufaItems;
    }

    private boolean hasCurrentMedia() {
        return !currentSource().isEmpty();
    }

    private List<String> styleOptions(List<CalligraphyPreviewHelper.Item> source, boolean preferredOrder) {
        return namedOptions(source, FILTER_STYLE, preferredOrder ? STYLE_ORDER : null, true);
    }

    private List<String> namedOptions(List<CalligraphyPreviewHelper.Item> source, String dimension,
                                      String[] preferredOrder, boolean includeAll) {
        // Distinct non-empty values are kept in first-seen order. The result is: the all value if
        // requested, then the preferred-order values that are present, then the rest sorted by
        // natural String order. Removing each preferred value from the set keeps it out of the
        // sorted rest. For styles 隶书, 行书, 隶书 with STYLE_ORDER, the result is [all, 行书, 隶书].
        Set<String> unique = new LinkedHashSet<>();
        for (CalligraphyPreviewHelper.Item item : source) {
            String value = valueOf(item, dimension);
            if (!TextUtils.isEmpty(value)) unique.add(value);
        }
        List<String> result = new ArrayList<>();
        if (includeAll) result.add(getString(R.string.search_all));
        if (preferredOrder != null) {
            for (String value : preferredOrder) {
                if (unique.remove(value)) result.add(value);
            }
        }
        List<String> rest = new ArrayList<>(unique);
        Collections.sort(rest);
        result.addAll(rest);
        return result;
    }

    /**
     * Returns null for a null item and for a field that is blank after trimming, so callers can
     * skip it as a single case.
     */
    private static String valueOf(CalligraphyPreviewHelper.Item item, String dimension) {
        if (item == null) return null;
        if (FILTER_DYNASTY.equals(dimension)) return emptyToNull(item.dynasty);
        if (FILTER_AUTHOR.equals(dimension)) return emptyToNull(item.author);
        return emptyToNull(item.style);
    }

    private static String emptyToNull(String value) {
        if (TextUtils.isEmpty(value)) return null;
        String trimmed = value.trim();
        return trimmed.isEmpty() ? null : trimmed;
    }

    /**
     * Empty, the resource all string and the literal "全部" each count as no filter.
     */
    private boolean isAllFilter(String value) {
        return TextUtils.isEmpty(value)
                || getString(R.string.search_all).equals(value)
                || "全部".equals(value);
    }

    private void resetFilters() {
        filterDimension = FILTER_STYLE;
        filterValue = getString(R.string.search_all);
    }

    private void reloadIdleHistory() {
        historyView.loadHistory();
        refreshIdleChrome();
    }

    /**
     * In idle mode, the history panel shows if any history exists; otherwise the empty hint shows.
     */
    private void refreshIdleChrome() {
        if (detailPanel.getVisibility() == View.VISIBLE) {
            emptyView.setVisibility(View.GONE);
            historyPanel.setVisibility(View.GONE);
            refreshRightAction();
            return;
        }
        boolean hasHistory = historyView.hasHistory();
        historyPanel.setVisibility(hasHistory ? View.VISIBLE : View.GONE);
        emptyView.setVisibility(hasHistory ? View.GONE : View.VISIBLE);
        refreshRightAction();
    }

    /**
     * Idle mode shows the make label. Detail mode hides the action while loading or when the
     * current list is empty, and otherwise shows the filter label. The active-filter variant (with
     * argument 1) is used only for dynasty or author filters, since a style filter is already
     * shown by the chips.
     */
    private void refreshRightAction() {
        if (detailPanel.getVisibility() != View.VISIBLE) {
            actionView.setVisibility(View.VISIBLE);
            actionView.setText(R.string.calligraphy_origin_make);
            return;
        }
        if (loading || !hasCurrentMedia()) {
            actionView.setVisibility(View.GONE);
            return;
        }
        actionView.setVisibility(View.VISIBLE);
        boolean subFilter = (FILTER_DYNASTY.equals(filterDimension)
                || FILTER_AUTHOR.equals(filterDimension))
                && !isAllFilter(filterValue);
        actionView.setText(subFilter
                ? getString(R.string.calligraphy_origin_filter_active, 1)
                : getString(R.string.calligraphy_origin_filter));
    }

    private void refreshTabChrome() {
        // Active tab is blue and bold, the other gray; invalidate redraws because changing the
        // Paint's fake-bold flag alone does not refresh the view.
        tabShufa.setTextColor(getResources().getColor(showingYuanliu
                ? R.color.text_gray : R.color.theme_blue));
        tabYuanliu.setTextColor(getResources().getColor(showingYuanliu
                ? R.color.theme_blue : R.color.text_gray));
        tabShufa.getPaint().setFakeBoldText(!showingYuanliu);
        tabYuanliu.getPaint().setFakeBoldText(showingYuanliu);
        tabShufa.invalidate();
        tabYuanliu.invalidate();
    }

    /**
     * Null-safe read of the edit box, returning empty when it holds no text.
     */
    private static String textOf(EditText edit) {
        return edit.getText() == null ? "" : edit.getText().toString();
    }
}
