/*
 * Runs a dictionary lookup page: typing schedules a search after a 1500 ms pause, while the IME
 * search action, Enter or a history tap search at once. Each search converts the text to the
 * user's script and asks LibrarySearchModeration.scanQuery whether it has a result. onScanResult
 * keeps the answer only if it still matches the latest query counter and the current input. A hit
 * is saved to history and then shown either in the in-page DictionaryPreviewView (selection-popup
 * entry for non-VIP users) or in JuDianTextActivity, after which the box is cleared; otherwise the
 * page falls back to the history list.
 */
package com.daltetec.com.xichuangzhu.poetry;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.google.android.material.progressindicator.LinearProgressIndicator;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.XichuangzhuApplication;
import com.daltetec.com.xichuangzhu.judian.ExplainCountGuard;
import com.daltetec.com.xichuangzhu.judian.JuDianTextActivity;
import com.daltetec.com.xichuangzhu.me.MyBaseActivity;
import com.daltetec.com.xichuangzhu.search.LibrarySearchModeration;
import com.daltetec.com.xichuangzhu.textviewselected.DictionaryPreviewView;
import com.daltetec.com.xichuangzhu.utils.IntentRouter;
import com.daltetec.com.xichuangzhu.utils.KeyboardUtils;
import com.daltetec.com.xichuangzhu.utils.ScreenUtils;
import com.daltetec.com.xichuangzhu.widget.SearchHistoryView;
import com.daltetec.com.xichuangzhu.utils.ChineseConverter;

import java.io.IOException;

/**
 * 词典搜索页。
 * 输入汉字或词语后按 1500ms debounce 触发检索。
 */
@SuppressWarnings("deprecation")
public class SearchCidianActivity extends MyBaseActivity {

    /**
     * Boolean intent extra read in onCreate; when true, non-VIP users see results in the preview
     * card instead of a new screen.
     */
    public static final String SELECTION_POPUP_EXTRA = "selection_popup";
    /**
     * Quiet period after the last keystroke before the scheduled search runs.
     */
    private static final long DEBOUNCE_MS = 1500L;

    // 记录释义对应的输入框内容，避免跨查询复用旧结果。
    private String previewQuery;
    private DictionaryPreviewView dictionaryPreview;
    private SearchHistoryView historyView;
    private LinearProgressIndicator progressIndicator;
    private EditText searchInput;
    private ImageView clearButton;
    private View historyLayout;
    private View contentLayout;
    private View historyHeader;
    private View historyFooter;
    private View clearHistoryButton;

    /**
     * Main-looper handler, so searchRunnable and its re-posts run on the UI thread and can touch
     * views directly.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Bumped on every watched text change and at each search start; a scan callback whose id no
     * longer equals it is discarded.
     */
    private int queryCounter;
    /**
     * Set once a result screen is launched and cleared in onResume, so searches started in between
     * only show history.
     */
    private boolean launchingResult;
    /**
     * True while the code itself sets the input text, so the watcher skips its counter bump,
     * preview clearing and debounce.
     */
    private boolean suppressTextWatcher;
    // 来自划词弹窗的入口，非会员时在本页展示释义。
    private boolean selectionPopup;
    // 预览卡片当前已查询的词，相同时不重复查询。
    private String previewText;

    /**
     * Debounced search task; it is removed before every re-post, so at most one is pending.
     */
    private final Runnable searchRunnable = new Runnable() {
        @Override
        public void run() {
            if (isFinishing()) return;
            // 输入法仍在组词时延后检索
            if (hasComposingText()) {
                // While a composition span exists, it retries every 1500 ms instead of searching
                // half-typed input.
                handler.postDelayed(this, 1500L);
                return;
            }
            performSearch(getInputText(), true);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        setContentView(R.layout.activity_search_cidian);
        selectionPopup = getIntent().getBooleanExtra(SELECTION_POPUP_EXTRA, false);
        getWindow().setBackgroundDrawableResource(R.color.search_popup_background);
        ScreenUtils.setStatusBarColor(this, getResources().getColor(R.color.search_popup_background));
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Returning from a launched result re-enables searching.
        launchingResult = false;
        // A visible preview card is left as it is; otherwise history is reloaded, picking up
        // entries the last search added.
        if (dictionaryPreview != null && dictionaryPreview.getVisibility() == View.VISIBLE) {
            return;
        }
        showHistoryState();
    }

    @Override
    protected void onDestroy() {
        // Drops a pending search so it cannot run after the activity is gone.
        handler.removeCallbacks(searchRunnable);
        if (dictionaryPreview != null) {
            dictionaryPreview.reset();
        }
        super.onDestroy();
    }

    private void initView() {
        findViewById(R.id.back_button).setOnClickListener(this::onBackClicked);

        TextView dictionaryButton = findViewById(R.id.search_type_dictionary);
        dictionaryButton.setText(R.string.search_dictionary_title);
        Drawable helpDrawable = ContextCompat.getDrawable(this, R.drawable.ic_help_outline);
        if (helpDrawable != null) {
            // Wrapped and mutated so the tint does not change the shared drawable from resources.
            Drawable drawable = DrawableCompat.wrap(helpDrawable).mutate();
            int size = ScreenUtils.dpToPx(this, 18f);
            drawable.setBounds(0, 0, size, size);
            DrawableCompat.setTint(drawable, 0xFF007AFF);
            dictionaryButton.setCompoundDrawablesRelative(drawable, null, null, null);
            dictionaryButton.setCompoundDrawablePadding(ScreenUtils.dpToPx(this, 4f));
        }
        dictionaryButton.setVisibility(View.VISIBLE);
        dictionaryButton.setOnClickListener(this::onDictionaryHelpClicked);
        searchInput = findViewById(R.id.search_input);
        searchInput.setHint(R.string.search_cidian_hint);
        clearButton = findViewById(R.id.clear_button);
        progressIndicator = findViewById(R.id.cidian_progress);
        historyLayout = findViewById(R.id.layout_cidian_history);
        contentLayout = findViewById(R.id.search_content_layout);
        historyHeader = findViewById(R.id.history_header);
        historyFooter = findViewById(R.id.history_footer);
        clearHistoryButton = findViewById(R.id.clear_history_button);
        historyView = findViewById(R.id.search_history_view);
        dictionaryPreview = findViewById(R.id.cidian_dictionary_preview);
        // 词典卡片嵌在搜索页中显示。
        dictionaryPreview.setHostedOnPage(true);
        dictionaryPreview.setOnOpenFullDictionaryListener(new DictionaryPreviewView.OnOpenFullDictionaryListener() {
            @Override
            public void onOpenFullDictionary(String word) {
                // Empty words and a finishing activity are ignored.
                if (TextUtils.isEmpty(word) || isFinishing()) return;
                // Pass the trial flag to JuDianTextActivity
                startActivity(new Intent(SearchCidianActivity.this, JuDianTextActivity.class)
                        .putExtra("text", word)
                        .putExtra("explain_trial", true));
            }
        });

        historyView.setOnClickHistory(this::onHistoryClicked);
        historyView.setOnHistoryChangedListener(this::onHistoryChanged);
        clearHistoryButton.setOnClickListener(this::onClearHistoryClicked);
        clearButton.setOnClickListener(this::onClearInputClicked);
        searchInput.setOnEditorActionListener((v, actionId, event) ->
                SearchCidianActivity.this.onEditorAction(v, actionId, event));

        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Programmatic text changes from a history tap or reset are ignored here.
                if (suppressTextWatcher) return;
                String text = s == null ? "" : s.toString().trim();
                // Invalidates any scan already in flight, even when the trimmed text is unchanged.
                queryCounter++;
                clearButton.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
                handler.removeCallbacks(searchRunnable);
                // Emptying the box drops the preview and its cache keys and shows history.
                if (TextUtils.isEmpty(text)) {
                    clearPreview();
                    showHistoryState();
                    return;
                }
                // 输入过程中隐藏历史区域。
                historyLayout.setVisibility(View.GONE);
                // The card stays while the text still equals what it was looked up for; any other
                // text hides it.
                if (previewQuery != null && !text.equals(previewQuery)) {
                    dictionaryPreview.setVisibility(View.GONE);
                }
                // Progress appears only once the debounced search actually starts.
                progressIndicator.setVisibility(View.GONE);
                handler.postDelayed(searchRunnable, DEBOUNCE_MS);
            }

            @Override
            public void afterTextChanged(Editable s) {}
        });

        searchInput.requestFocus();
        showHistoryState();
    }

    private void onBackClicked(View view) { finish(); }

    private void onDictionaryHelpClicked(View view) {
        IntentRouter.openWebPage(this, "https://www.poetry-app.example/intro/dictionary.html", getString(R.string.search_dictionary_title));
    }

    /**
     * Fills the box without triggering the watcher, cancels any pending debounce and searches
     * immediately, saving the entry to history again.
     */
    private void onHistoryClicked(String text) {
        if (!TextUtils.isEmpty(text)) {
            handler.removeCallbacks(searchRunnable);
            suppressTextWatcher = true;
            searchInput.setText(text);
            searchInput.setSelection(text.length());
            suppressTextWatcher = false;
            clearButton.setVisibility(View.VISIBLE);
            performSearch(text, true);
        }
    }

    private void onHistoryChanged(boolean hasHistory) { updateSectionVisibility(); }
    private void onClearHistoryClicked(View view) { historyView.clearHistory(); }
    /**
     * Goes through the watcher, which clears the preview and shows history.
     */
    private void onClearInputClicked(View view) { searchInput.setText(""); }

    private boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Accepts the keyboard's search action or an Enter key-down; the event is consumed only in
        // that case.
        boolean isSearchAction = actionId == EditorInfo.IME_ACTION_SEARCH
                || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER
                && event.getAction() == KeyEvent.ACTION_DOWN);
        if (isSearchAction) {
            handler.removeCallbacks(searchRunnable);
            performSearch(getInputText(), true);
            return true;
        }
        return false;
    }

    private void performSearch(String text, boolean saveHistory) {
        // Empty text, or a launch already under way, just shows history.
        if (launchingResult || TextUtils.isEmpty(text)) {
            showHistoryState();
            return;
        }
        // 递增序号，回调时据此丢弃过期结果。
        final int queryId = ++queryCounter;
        progressIndicator.setVisibility(View.VISIBLE);
        // The scan and the result page use the converted text, while history and staleness checks
        // use the raw input.
        String explainText = convertScript(text);
        LibrarySearchModeration.scanQuery(explainText, hasResult -> {
            onScanResult(queryId, text, saveHistory, explainText, hasResult);
        });
    }

    /**
     * Text mode "1" converts to simplified, any other mode to traditional; if conversion throws,
     * the input comes back unchanged.
     */
    private String convertScript(String text) {
        try {
            if ("1".equals(XichuangzhuApplication.getInstance().getTextMode())) {
                return ChineseConverter.getInstance().toSimplified(text);
            } else {
                return ChineseConverter.getInstance().toTraditional(text);
            }
        } catch (Exception e) {
            return text;
        }
    }

    private void onScanResult(int queryId, String text, boolean saveHistory, String explainText, boolean hasResult) {
        // Ignores results for a finishing page, a superseded query or input that has since
        // changed.
        if (isFinishing() || queryId != queryCounter || !text.equals(getInputText())) return;
        if (!hasResult) {
            progressIndicator.setVisibility(View.GONE);
            // 没有结果时保留已显示的释义卡片。
            if (dictionaryPreview.getVisibility() != View.VISIBLE) {
                showHistoryState();
            }
            return;
        }
        // Only queries that found something are added to history.
        if (saveHistory) historyView.addHistory(text);
        if (selectionPopup && !ExplainCountGuard.INSTANCE.isCurrentUserVip()) {
            showPreview(explainText);
            return;
        }
        // Set before startActivity so further searches are blocked until onResume.
        launchingResult = true;
        Intent intent = new Intent(this, JuDianTextActivity.class);
        intent.putExtra("text", explainText);
        startActivity(intent);
        // Clears the box silently and hides the keyboard, so the page is empty on return.
        resetSearch();
    }

    /**
     * True while the IME still has an uncommitted composition span; the span start is -1 when
     * there is none.
     */
    private boolean hasComposingText() {
        return searchInput != null && searchInput.getText() != null
                && BaseInputConnection.getComposingSpanStart(searchInput.getText()) >= 0;
    }

    private String getInputText() {
        return searchInput == null || searchInput.getText() == null ? "" : searchInput.getText().toString().trim();
    }

    /**
     * The counter is left unchanged; a pending scan is still rejected because its text no longer
     * equals the now empty input.
     */
    private void resetSearch() {
        handler.removeCallbacks(searchRunnable);
        suppressTextWatcher = true;
        searchInput.setText("");
        clearButton.setVisibility(View.GONE);
        suppressTextWatcher = false;
        KeyboardUtils.hideSoftInput(this);
        showHistoryState();
    }

    /**
     * Hides progress, reloads history and shows the header, footer and clear button only when
     * entries exist.
     */
    private void showHistoryState() {
        progressIndicator.setVisibility(View.GONE);
        historyLayout.setVisibility(View.VISIBLE);
        historyView.loadHistory();
        updateSectionVisibility();
    }

    /**
     * 在本页显示词典预览卡片；查询词与输入内容未变时不重复查询。
     */
    private void showPreview(String query) {
        // query is the converted text; previewText caches it and previewQuery caches the raw input
        // it came from.
        if (isFinishing() || TextUtils.isEmpty(query)) return;
        progressIndicator.setVisibility(View.GONE);
        historyLayout.setVisibility(View.GONE);
        dictionaryPreview.setVisibility(View.VISIBLE);
        KeyboardUtils.hideSoftInput(this);

        String inputText = getInputText();
        // A new lookup runs only if the converted word or the raw input differs from the last
        // lookup, so searching the same word twice reuses the card.
        if (!query.equals(previewText) || !inputText.equals(previewQuery)) {
            previewText = query;
            previewQuery = inputText;
            dictionaryPreview.lookup(query);
        }
    }

    /**
     * Forgets both cache keys so the next preview always looks up again, then empties and hides
     * the card.
     */
    private void clearPreview() {
        previewText = null;
        previewQuery = null;
        if (dictionaryPreview != null) {
            dictionaryPreview.reset();
            dictionaryPreview.setVisibility(View.GONE);
        }
    }

    private void updateSectionVisibility() {
        boolean hasHistory = historyView != null && historyView.hasHistory();
        int visibility = hasHistory ? View.VISIBLE : View.GONE;
        if (historyHeader != null) historyHeader.setVisibility(visibility);
        if (historyFooter != null) historyFooter.setVisibility(visibility);
        if (clearHistoryButton != null) clearHistoryButton.setVisibility(visibility);
        // The content area is always shown; only the history header, footer and clear button
        // depend on whether entries exist.
        if (contentLayout != null) contentLayout.setVisibility(View.VISIBLE);
    }
}
