/*
 * Shows a bottom-sheet dialog that searches one keyword for works and quotes and lists the hits in
 * grouped cards. search() trims the keyword, builds the dialog once through ensureSheet() and
 * calls startSearch(). startSearch() resets the results and starts a cloud work query and a quote
 * query. When the cloud query returns nothing, a local database search runs on a background thread
 * instead. Every result callback compares the requestId it captured at the start, so answers that
 * belong to an older search, or that arrive after dismissSheet(), are dropped. Each accepted
 * result sets its loaded flag and calls refreshSections(), which rebuilds the section views and
 * then re-fits the sheet height over posted layout passes.
 */
package com.daltetec.com.xichuangzhu.aigc;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;

import cn.leancloud.LCException;
import cn.leancloud.callback.FunctionCallback;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.XichuangzhuApplication;
import com.daltetec.com.xichuangzhu.model.Review;
import com.daltetec.com.xichuangzhu.poetry.adapter.SearchResultAdapter;
import com.daltetec.com.xichuangzhu.poetry.model.Works;
import com.daltetec.com.xichuangzhu.search.LibraryWorkSearchRank;
import com.daltetec.com.xichuangzhu.search.LibraryWorkSearchRpc;
import com.daltetec.com.xichuangzhu.search.QuoteSearchHelper;
import com.daltetec.com.xichuangzhu.search.SearchCardResultItem;
import com.daltetec.com.xichuangzhu.search.SearchHighlight;
import com.daltetec.com.xichuangzhu.utils.DensityUtils;
import com.daltetec.com.xichuangzhu.utils.StringUtils;
import com.daltetec.com.xichuangzhu.dao.WorksDao;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.daltetec.com.xichuangzhu.utils.ChineseConverter;

/**
 * 底部弹出的搜索结果面板：分组显示「诗词作品 / 名言摘录」。
 */
final class SearchResultSheet {

    /**
     * Search scope passed to search(). MODE_ALL queries both sources, MODE_WORKS skips quotes and
     * MODE_QUOTES skips works, as startSearch computes in wantWork and wantQuote.
     */
    static final int MODE_ALL = 0;
    static final int MODE_WORKS = 1;
    static final int MODE_QUOTES = 2;

    /**
     * Number of rows a section shows before a "more" row is appended. Tapping that row sets the
     * matching showAll flag and lists every result.
     */
    private static final int MAX_PREVIEW_COUNT = 4;

    /**
     * Receives the Works or Review object behind a tapped row.
     */
    interface SearchResultListener {
        void onWorkSelected(Works work);

        void onQuoteSelected(Review quote);
    }

    private final Context context;
    /**
     * When true the works section is placed above the quotes section; otherwise quotes come first.
     */
    private final boolean showWorksFirst;
    private final SearchResultListener listener;

    /**
     * These view fields stay null until ensureSheet runs. refreshSections and the height helpers
     * return early while they are null.
     */
    private BottomSheetDialog sheet;
    private NestedScrollView scrollView;
    private LinearLayout contentLayout;
    private ProgressBar progressBar;
    private TextView emptyView;

    /**
     * Replaced with new lists at the start of each search and by the loaders; refreshSections
     * reads them to build rows.
     */
    private List<Works> works = new ArrayList<>();
    private List<Review> quotes = new ArrayList<>();
    private String keyword = "";
    private int mode = MODE_ALL;
    private boolean showAllWorks;
    private boolean showAllQuotes;
    /**
     * worksLoaded and quotesLoaded become true once their source has answered for the current
     * requestId. A source that the mode skips counts as loaded from the start. The progress bar
     * stays visible until both flags are true.
     */
    private boolean worksLoaded;
    private boolean quotesLoaded;
    /**
     * Generation counter. startSearch and dismissSheet increment it, and each async result
     * compares its captured id against it, so only the latest search writes state.
     */
    private int requestId;

    /**
     * Defaults to placing quotes above works.
     */
    SearchResultSheet(Context context, SearchResultListener listener) {
        this(context, false, listener);
    }

    SearchResultSheet(Context context, boolean showWorksFirst, SearchResultListener listener) {
        this.context = context;
        this.showWorksFirst = showWorksFirst;
        this.listener = listener;
    }

    void show(String keyword) {
        search(keyword, MODE_ALL);
    }

    void search(String rawKeyword, int mode) {
        // A null keyword becomes "" and whitespace is trimmed. A blank keyword does nothing and
        // leaves any open sheet and its previous results untouched.
        String next = rawKeyword == null ? "" : rawKeyword.trim();
        if (TextUtils.isEmpty(next)) {
            return;
        }
        // Skips an identical search only if the sheet is visible and both sources have finished.
        // If either source is still loading, the search restarts and the older responses are
        // discarded through requestId.
        if (sheet != null && sheet.isShowing()
                && next.equals(keyword)
                && this.mode == mode
                && worksLoaded
                && quotesLoaded) {
            return;
        }
        this.mode = mode;
        keyword = next;
        // A new search collapses both sections back to a preview of MAX_PREVIEW_COUNT rows.
        showAllWorks = false;
        showAllQuotes = false;
        // ensureSheet must run before startSearch, because refreshSections does nothing until
        // contentLayout exists.
        ensureSheet();
        if (!sheet.isShowing()) {
            sheet.show();
        }
        startSearch();
    }

    void dismissSheet() {
        // Bumping requestId before dismissing makes in-flight callbacks drop their results. The
        // dialog object is kept and reused by the next search.
        requestId++;
        if (sheet != null) {
            sheet.dismiss();
        }
    }

    private void startSearch() {
        // 每次搜索递增 requestId，过期请求的结果会被丢弃
        final int id = ++requestId;
        final String k = keyword;
        // The lists and loaded flags are reset before refreshSections, so the sheet shows only the
        // progress bar. For example, MODE_WORKS makes wantQuote false and quotesLoaded true, so
        // completion then waits on works alone.
        works = new ArrayList<>();
        quotes = new ArrayList<>();
        boolean wantWork = mode != MODE_QUOTES;
        boolean wantQuote = mode != MODE_WORKS;
        worksLoaded = !wantWork;
        quotesLoaded = !wantQuote;
        refreshSections();

        if (!wantWork && !wantQuote) {
            return;
        }

        String keywordWithType;
        int type;
        // Converts the keyword to the script chosen by the app text mode. Mode "1" sends the
        // simplified form with type 0, and any other mode sends the traditional form with type 1.
        // If the lookup or the conversion throws, the raw keyword is used with type 0.
        try {
            if (XichuangzhuApplication.getInstance().getTextMode().equals("1")) {
                type = 0;
                keywordWithType = ChineseConverter.getInstance().convertToSimplified(k);
            } else {
                type = 1;
                keywordWithType = ChineseConverter.getInstance().convertToTraditional(k);
            }
        } catch (Exception e) {
            type = 0;
            keywordWithType = k;
        }
        final String typedKeyword = keywordWithType;

        if (wantWork) {
            // The cloud response is wrapped in a Runnable. That Runnable is posted to the UI
            // thread when the context is an Activity; otherwise it runs on the callback's own
            // thread.
            LibraryWorkSearchRpc.search("searchWorks4",
                    LibraryWorkSearchRpc.params(typedKeyword, type, 1, 30),
                    new FunctionCallback<List<Map>>() {
                        @Override
                        public void done(final List<Map> result, final LCException error) {
                            Runnable apply = new Runnable() {
                                @Override
                                public void run() {
                                    // The stale check runs inside the Runnable, so it compares
                                    // requestId on the thread that also changes the fields.
                                    if (id != requestId) {
                                        return;
                                    }
                                    // An error, a null result or an empty ranked list all fall
                                    // through to the local search. Ranking uses the raw keyword k,
                                    // while the local query uses the converted keyword.
                                    List<Works> parsed = error == null && result != null
                                            ? LibraryWorkSearchRank.fromRpc(result, k) : null;
                                    if (parsed == null || parsed.isEmpty()) {
                                        // 云端无结果时回退到本地库搜索
                                        runWorkSearchAsync(id, k, typedKeyword);
                                    } else {
                                        works = parsed;
                                        worksLoaded = true;
                                        refreshSections();
                                    }
                                }
                            };
                            if (context instanceof Activity) {
                                ((Activity) context).runOnUiThread(apply);
                            } else {
                                apply.run();
                            }
                        }
                    });
        }

        if (wantQuote) {
            // Quotes are searched with the unconverted keyword. The callback goes through
            // onQuotesLoaded, which performs the requestId check.
            QuoteSearchHelper.search(context, k, 12, new QuoteSearchHelper.Callback() {
                @Override
                public void onResult(List<Review> result) {
                    onQuotesLoaded(id, result);
                }
            });
        }
    }

    /**
     * Runs the local search on a new thread named "poem-search-works", keeping the DAO query off
     * the thread that delivered the cloud response.
     */
    private void runWorkSearchAsync(final int id, final String k, final String typedKeyword) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                searchWorksInBackground(k, typedKeyword, id);
            }
        }, "poem-search-works").start();
    }

    private void searchWorksInBackground(String k, String typedKeyword, final int id) {
        List<Works> worksResult;
        try {
            // Runs a fuzzy local query on the converted keyword, keeps only presentable works and
            // orders them against the raw keyword. Any exception yields an empty list, so the
            // works section can still finish.
            worksResult = new WorksDao(context)
                    .searchWorksFuzzy(typedKeyword, 0, null, 0L, 30L);
            worksResult = LibraryWorkSearchRank.order(Works.presentable(worksResult), k);
        } catch (Exception e) {
            worksResult = new ArrayList<>();
        }
        // A null ranking result is turned into an empty list. Delivery goes through runOnUiThread,
        // which needs an Activity context.
        final List<Works> finalWorks = worksResult == null ? new ArrayList<>() : worksResult;
        if (context instanceof Activity) {
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    onWorksLoaded(id, finalWorks);
                }
            });
        }
    }

    /**
     * Results from a superseded search are ignored. Otherwise the list replaces works and the
     * section is redrawn.
     */
    private void onWorksLoaded(int id, List<Works> result) {
        if (id != requestId) {
            return;
        }
        works = result;
        worksLoaded = true;
        refreshSections();
    }

    private void onQuotesLoaded(int id, List<Review> result) {
        if (id != requestId) {
            return;
        }
        // Builds a new list that keeps only non-null quotes with displayable text; a null result
        // gives an empty section. For example, 12 results of which 2 lack text leave 10 rows.
        quotes = new ArrayList<>();
        if (result != null) {
            for (Review quote : result) {
                if (quote != null && quote.hasDisplayableText()) {
                    quotes.add(quote);
                }
            }
        }
        quotesLoaded = true;
        refreshSections();
    }

    /**
     * Builds the dialog and its view tree once, and later calls reuse it. contentLayout always
     * holds the progress bar and the empty view. Section views are added after them with the tag
     * "section", so removeSections can strip only those.
     */
    private void ensureSheet() {
        if (sheet != null) {
            return;
        }

        // The root clips its children to its background outline and has a 16dp bottom padding.
        LinearLayout sheetDrag = new LinearLayout(context);
        sheetDrag.setOrientation(LinearLayout.VERTICAL);
        sheetDrag.setBackgroundResource(2131232600);
        sheetDrag.setClipToOutline(true);
        sheetDrag.setOutlineProvider(ViewOutlineProvider.BACKGROUND);
        sheetDrag.setPadding(0, 0, 0, DensityUtils.dpToPx(context, 16));

        // A 32x4dp bar centred at the top, with 10dp above and 6dp below.
        View handle = new View(context);
        LinearLayout.LayoutParams handleParams = new LinearLayout.LayoutParams(
                DensityUtils.dpToPx(context, 32), DensityUtils.dpToPx(context, 4));
        handleParams.gravity = android.view.Gravity.CENTER_HORIZONTAL;
        handleParams.topMargin = DensityUtils.dpToPx(context, 10);
        handleParams.bottomMargin = DensityUtils.dpToPx(context, 6);
        handle.setLayoutParams(handleParams);
        handle.setBackgroundResource(2131231842);
        sheetDrag.addView(handle);

        scrollView = new NestedScrollView(context);
        // The scroll view wraps its content at first; adjustSheetHeight later caps its height.
        scrollView.setFillViewport(false);
        scrollView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        contentLayout = new LinearLayout(context);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        progressBar = new ProgressBar(context);
        LinearLayout.LayoutParams progressParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        progressParams.gravity = android.view.Gravity.CENTER_HORIZONTAL;
        progressParams.topMargin = DensityUtils.dpToPx(context, 24);
        progressBar.setLayoutParams(progressParams);
        contentLayout.addView(progressBar);

        emptyView = new TextView(context);
        emptyView.setText(2131953443);
        emptyView.setTextColor(ContextCompat.getColor(context, 2131099749));
        emptyView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        emptyView.setGravity(android.view.Gravity.CENTER);
        emptyView.setPadding(DensityUtils.dpToPx(context, 20), DensityUtils.dpToPx(context, 24),
                DensityUtils.dpToPx(context, 20), DensityUtils.dpToPx(context, 8));
        emptyView.setVisibility(View.GONE);
        contentLayout.addView(emptyView);

        scrollView.addView(contentLayout, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        sheetDrag.addView(scrollView, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        sheet = new BottomSheetDialog(context, 2132018560);
        sheet.setContentView(sheetDrag);
        sheet.setDismissWithAnimation(true);
        // The show listener runs on every show, so the behavior settings are reapplied each time
        // the dialog reopens.
        sheet.setOnShowListener(this::onSheetShown);
    }

    private void onSheetShown(DialogInterface dialog) {
        configureSheet();
    }

    private void configureSheet() {
        if (sheet == null) {
            return;
        }
        // design_bottom_sheet is the Material dialog's sheet container. It gets the same
        // background and outline clipping as the content root.
        View sheetContainer = sheet.findViewById(R.id.design_bottom_sheet);
        if (sheetContainer == null) {
            return;
        }
        sheetContainer.setBackgroundResource(2131232600);
        sheetContainer.setClipToOutline(true);
        sheetContainer.setOutlineProvider(ViewOutlineProvider.BACKGROUND);
        BottomSheetBehavior<View> behavior = BottomSheetBehavior.from(sheetContainer);
        // Caps the sheet at 72% of the screen height; for example, a 2400 px display gives a 1728
        // px maximum. Skipping the collapsed state and setting STATE_EXPANDED opens the sheet
        // fully, and hideable lets a downward drag dismiss it.
        behavior.setMaxHeight((int) (context.getResources().getDisplayMetrics().heightPixels * 0.72f));
        behavior.setFitToContents(true);
        behavior.setSkipCollapsed(true);
        behavior.setShouldRemoveExpandedCorners(false);
        behavior.setDraggable(true);
        behavior.setHideable(true);
        behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        postAdjustHeight();
    }

    /**
     * Posting defers the measurement until the scroll view has been attached and laid out.
     */
    private void postAdjustHeight() {
        if (scrollView == null || contentLayout == null || sheet == null) {
            return;
        }
        scrollView.post(this::adjustSheetHeight);
    }

    private void adjustSheetHeight() {
        if (scrollView == null || contentLayout == null || sheet == null) {
            return;
        }
        // Before the first layout getWidth() is 0, so the screen width is used instead.
        int width = scrollView.getWidth();
        if (width <= 0) {
            width = context.getResources().getDisplayMetrics().widthPixels;
        }
        // Measures the content at the exact width with unbounded height to get its natural height.
        contentLayout.measure(
                View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int contentHeight = contentLayout.getMeasuredHeight();
        // The scroll area limit is the same 72% sheet cap minus 48dp.
        int maxScrollHeight = (int) (context.getResources().getDisplayMetrics().heightPixels * 0.72f)
                - DensityUtils.dpToPx(context, 48);
        ViewGroup.LayoutParams lp = scrollView.getLayoutParams();
        if (lp == null) {
            return;
        }
        // Short content keeps WRAP_CONTENT. Longer content fixes the scroll view at the limit, so
        // the content scrolls inside the sheet.
        lp.height = contentHeight <= maxScrollHeight
                ? ViewGroup.LayoutParams.WRAP_CONTENT
                : maxScrollHeight;
        scrollView.setLayoutParams(lp);
        View sheetContainer = sheet.findViewById(R.id.design_bottom_sheet);
        if (sheetContainer == null) {
            return;
        }
        // Requests layout on the container and its parent so the new scroll height is laid out,
        // then posts fitSheetToContent to run after that pass.
        sheetContainer.requestLayout();
        View parent = (View) sheetContainer.getParent();
        if (parent != null) {
            parent.requestLayout();
        }
        sheetContainer.post(this::fitSheetToContent);
    }

    /**
     * Reapplies fit-to-contents and the expanded state once the changed height has been laid out.
     */
    private void fitSheetToContent() {
        if (sheet == null) {
            return;
        }
        View sheetContainer = sheet.findViewById(R.id.design_bottom_sheet);
        if (sheetContainer == null) {
            return;
        }
        BottomSheetBehavior<View> behavior = BottomSheetBehavior.from(sheetContainer);
        behavior.setFitToContents(true);
        behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
    }

    private void refreshSections() {
        if (contentLayout == null) {
            return;
        }

        // Sections are always removed first. The progress bar shows until both sources are loaded.
        boolean completed = worksLoaded && quotesLoaded;
        progressBar.setVisibility(completed ? View.GONE : View.VISIBLE);
        removeSections();

        // While loading, neither sections nor the empty message appear, even if one source already
        // has results.
        if (!completed) {
            emptyView.setVisibility(View.GONE);
            return;
        }

        // The empty message appears only when both lists are empty after loading completes.
        boolean hasResults = !works.isEmpty() || !quotes.isEmpty();
        emptyView.setVisibility(hasResults ? View.GONE : View.VISIBLE);

        // Section order follows showWorksFirst, and a section with no items is left out.
        if (showWorksFirst) {
            if (!works.isEmpty()) {
                addSection(context.getString(2131952542), true);
            }
            if (!quotes.isEmpty()) {
                addSection(context.getString(2131953439), false);
            }
        } else {
            if (!quotes.isEmpty()) {
                addSection(context.getString(2131953439), false);
            }
            if (!works.isEmpty()) {
                addSection(context.getString(2131952542), true);
            }
        }
        // The sheet height is re-fitted after every rebuild, including after expanding a section.
        postAdjustHeight();
    }

    /**
     * Walks backwards so that removeViewAt does not shift indexes still to be visited. The
     * untagged progress bar and empty view stay in place.
     */
    private void removeSections() {
        for (int i = contentLayout.getChildCount() - 1; i >= 0; i--) {
            View child = contentLayout.getChildAt(i);
            if ("section".equals(child.getTag())) {
                contentLayout.removeViewAt(i);
            }
        }
    }

    /**
     * Adds a header and a card, both tagged "section". The card has a solid color, 16dp corners,
     * and 16dp side and bottom margins.
     */
    private void addSection(String title, boolean worksSection) {
        TextView header = createSectionHeader(title);
        header.setTag("section");
        contentLayout.addView(header);

        LinearLayout card = new LinearLayout(context);
        card.setOrientation(LinearLayout.VERTICAL);
        card.setTag("section");
        GradientDrawable cardBg = new GradientDrawable();
        cardBg.setColor(ContextCompat.getColor(context, 2131100835));
        cardBg.setCornerRadius(DensityUtils.dpToPx(context, 16));
        card.setBackground(cardBg);
        LinearLayout.LayoutParams cardParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        int marginH = DensityUtils.dpToPx(context, 16);
        cardParams.setMargins(marginH, 0, marginH, DensityUtils.dpToPx(context, 16));
        card.setLayoutParams(cardParams);

        if (worksSection) {
            addWorkItems(card);
        } else {
            addQuoteItems(card);
        }

        contentLayout.addView(card);
    }

    private TextView createSectionHeader(String title) {
        TextView header = new TextView(context);
        header.setText(title);
        header.setTextColor(ContextCompat.getColor(context, 2131099749));
        header.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        header.setPadding(DensityUtils.dpToPx(context, 32), DensityUtils.dpToPx(context, 12),
                DensityUtils.dpToPx(context, 16), DensityUtils.dpToPx(context, 8));
        return header;
    }

    private void addWorkItems(LinearLayout container) {
        // The preview shows min(4, size) rows. For example, 9 works show 4 rows plus a more row,
        // and after expandWorks all 9 rows show.
        int total = showAllWorks ? works.size() : Math.min(MAX_PREVIEW_COUNT, works.size());
        List<Object> rows = new ArrayList<>();
        for (int i = 0; i < total; i++) {
            rows.add(works.get(i));
        }

        // The adapter is used only to create row views through getView with no convertView. It
        // receives the current keyword.
        SearchResultAdapter adapter = new SearchResultAdapter(context, rows);
        adapter.setKeyword(keyword);

        for (int i = 0; i < rows.size(); i++) {
            View itemView = adapter.getView(i, null, container);
            // rows is a prefix of works, so index i names the same work in both lists.
            Works item = works.get(i);
            applyClickRipple(itemView);
            itemView.setOnClickListener(v -> onWorkClicked(item, v));
            container.addView(itemView);
        }

        // A more row is added only when the preview has cut off some works.
        if (!showAllWorks && works.size() > MAX_PREVIEW_COUNT) {
            container.addView(createMoreRow(context.getString(2131952736), this::expandWorks));
        }
    }

    private void addQuoteItems(LinearLayout container) {
        // Each quote is converted into a SearchCardResultItem holding its trimmed title, a
        // dynasty-and-author line and the quote text. Each of these fields is marked against the
        // keyword in the highlight color.
        int highlightColor = ContextCompat.getColor(context, 2131099695);
        int total = showAllQuotes ? quotes.size() : Math.min(MAX_PREVIEW_COUNT, quotes.size());

        for (int i = 0; i < total; i++) {
            Review quote = quotes.get(i);
            SearchCardResultItem item = SearchCardResultItem.quote(
                    StringUtils.trimOrEmpty(quote.getWork()),
                    StringUtils.formatWithAuthor(quote.getDynasty(), quote.getAuthor()),
                    StringUtils.trimOrEmpty(quote.getQuote()),
                    quote.getWork_id(),
                    quote.getId());

            View itemView = View.inflate(context, 2131560500, null);
            TextView title = itemView.findViewById(R.id.search_result_title);
            TextView meta = itemView.findViewById(R.id.search_result_sub_title);
            TextView preview = itemView.findViewById(R.id.search_result_content);
            // The thumbnail is hidden for quotes. The thumbnail and the divider are null-checked
            // because they may be missing from the inflated layout.
            View thumbnail = itemView.findViewById(R.id.search_result_thumbnail);
            View divider = itemView.findViewById(R.id.search_result_divider);

            if (thumbnail != null) {
                thumbnail.setVisibility(View.GONE);
            }
            title.setText(SearchHighlight.mark(item.title, keyword, highlightColor));
            // An empty author line or preview hides its TextView instead of leaving a blank gap.
            if (TextUtils.isEmpty(item.authorLine)) {
                meta.setVisibility(View.GONE);
            } else {
                meta.setVisibility(View.VISIBLE);
                meta.setText(SearchHighlight.mark(item.authorLine, keyword, highlightColor));
            }
            if (TextUtils.isEmpty(item.preview)) {
                preview.setVisibility(View.GONE);
            } else {
                preview.setVisibility(View.VISIBLE);
                preview.setText(SearchHighlight.mark(item.preview, keyword, highlightColor));
            }

            // The divider is hidden only under the last row when no more row follows it. For
            // example, with 6 quotes collapsed, total is 4 and 6 <= 4 is false, so row 4 keeps its
            // divider above the more row.
            boolean lastVisible = i == total - 1 && (showAllQuotes || quotes.size() <= MAX_PREVIEW_COUNT);
            if (divider != null) {
                divider.setVisibility(lastVisible ? View.GONE : View.VISIBLE);
            }
            itemView.setOnClickListener(v -> onQuoteClicked(quote, v));
            container.addView(itemView, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        if (!showAllQuotes && quotes.size() > MAX_PREVIEW_COUNT) {
            container.addView(createMoreRow(context.getString(2131952733), this::expandQuotes));
        }
    }

    /**
     * Inflates the more row, sets its title if the view exists, and runs the given action on tap.
     */
    private View createMoreRow(String title, Runnable onClick) {
        View row = View.inflate(context, 2131560506, null);
        TextView moreTitle = row.findViewById(R.id.search_more_title);
        if (moreTitle != null) {
            moreTitle.setText(title);
        }
        row.setOnClickListener(v -> onClick.run());
        return row;
    }

    /**
     * The expand flags persist until the next search resets them; each flag triggers a full
     * rebuild.
     */
    private void expandWorks() {
        showAllWorks = true;
        refreshSections();
    }

    private void expandQuotes() {
        showAllQuotes = true;
        refreshSections();
    }

    /**
     * Uses the theme's selectableItemBackground as the foreground, so tap feedback draws over the
     * row's own background. The step is skipped when the theme does not resolve the attribute.
     */
    private void applyClickRipple(View view) {
        TypedValue outValue = new TypedValue();
        if (context.getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true)) {
            view.setForeground(ContextCompat.getDrawable(context, outValue.resourceId));
        }
        view.setClickable(true);
    }

    /**
     * Does nothing when no listener was given.
     */
    private void onWorkClicked(Works work, View view) {
        if (listener != null) {
            listener.onWorkSelected(work);
        }
    }

    private void onQuoteClicked(Review quote, View view) {
        if (listener != null) {
            listener.onQuoteSelected(quote);
        }
    }
}
