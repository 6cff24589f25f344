/*
 * Shows the full result list for one search subset, chosen by the kind extra, with an editable
 * search box on top. Typing is debounced through a main-looper Handler; the IME search action, the
 * clear button and the debounce timer all go through submitKeyword, which trims the text, ignores
 * repeats and calls load. Each load takes a new generation number, sends the query to the helper
 * for the current kind, and its callback drops results whose generation is out of date. Quote and
 * work-accessory results pass through submitCapped, which applies the membership cap and sets
 * showingCapUpsell so that onResume can reload once the user has become a member.
 */
package com.daltetec.com.xichuangzhu.search;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.leancloud.LCUser;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.XCZBaseFragmentActivity;
import com.daltetec.com.xichuangzhu.model.Review;
import com.daltetec.com.xichuangzhu.utils.CommonUtils2;
import com.daltetec.com.xichuangzhu.utils.KeyboardUtils;
import com.daltetec.com.xichuangzhu.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 统一搜索某一子集的全量页面（点击"查看更多"后进入）。
 *
 * <p>搜索框是首要输入区，输入后直接在下方列表替换结果。
 *
 * <p>入参：
 * <ul>
 *   <li>{@link #EXTRA_KIND}：子集标识（{@link #KIND_QUOTES} / {@link #KIND_CATEGORIES} /
 *       {@link #KIND_BOOKS} / {@link #KIND_INTRO} 等）</li>
 *   <li>{@link #EXTRA_KEYWORD}：本次搜索关键词（可为空，进页后仍可在页内修改）</li>
 * </ul>
 */
public class LibrarySearchMoreActivity extends XCZBaseFragmentActivity {
    /** 子集：名句。 */
    public static final String KIND_QUOTES = "quotes";
    /** 子集：分类。 */
    public static final String KIND_CATEGORIES = "categories";
    /** 子集：书目。 */
    public static final String KIND_BOOKS = "books";
    /** 子集：导读。 */
    public static final String KIND_INTRO = "intro";
    /** 子集：作品赏析。 */
    public static final String KIND_APPRECIATION = "appreciation";
    /** 子集：译文。 */
    public static final String KIND_TRANSLATION = "translation";
    /** 子集：笔记。 */
    public static final String KIND_ANNOTATION = "annotation";

    /**
     * Intent extra keys, read once in onCreate. A missing or unknown kind gets the generic title
     * and hint, and load then submits no results unless the keyword is empty.
     */
    public static final String EXTRA_KIND = "kind";
    public static final String EXTRA_KEYWORD = "keyword";

    /** 输入防抖延迟（毫秒）：停止输入后再触发搜索，避免逐字搜索。 */
    private static final long SEARCH_DEBOUNCE_MS = 300;

    private EditText searchEdit;
    private ImageView searchClear;
    private RecyclerView recycler;
    private SearchCardResultAdapter adapter;

    /**
     * Set only in onCreate. It picks the title, the hint, the search helper used in load and the
     * cap used in submitCapped.
     */
    private String kind;
    /** 当前生效的搜索词（与搜索框脱绑；只有提交后才更新并触发加载）。 */
    private String keyword;
    /**
     * The Handler runs on the main thread, so searchRunnable can touch the views. The runnable
     * reads the box when it fires, not when it is posted, so the latest text is the text that gets
     * submitted.
     */
    private final Handler searchHandler = new Handler(Looper.getMainLooper());
    private final Runnable searchRunnable = () -> submitKeyword(textOf(searchEdit));

    /**
     * 自增代号：每次 {@link #load()} 都递增，回调里比对它就能丢弃已过时的搜索结果，
     * 避免慢请求晚回来覆盖最新一次搜索。
     */
    private int searchGeneration;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_library_search_more);

        kind = getIntent().getStringExtra(EXTRA_KIND);
        keyword = getIntent().getStringExtra(EXTRA_KEYWORD);

        recycler = findViewById(R.id.search_more_list);
        TextView title = findViewById(R.id.search_more_title);
        title.setText(titleForKind(kind));
        // 页内已有常驻搜索框，该控件置为 GONE。
        View searchAction = findViewById(R.id.search_more_more);
        if (searchAction != null) {
            searchAction.setVisibility(View.GONE);
        }

        recycler.setLayoutManager(new LinearLayoutManager(this));
        adapter = new SearchCardResultAdapter(this);
        adapter.setKeyword(keyword);
        adapter.setOnUpsellClickListener(() -> MembershipGate.allowMember(this));
        recycler.setAdapter(adapter);

        // The keyword is put into the box before the TextWatcher is added, so this prefill
        // schedules no debounced search. The load() at the end of onCreate runs the first search
        // instead.
        searchEdit = findViewById(R.id.search_more_edit);
        searchClear = findViewById(R.id.search_more_clear);
        searchEdit.setHint(hintForKind(kind));
        if (!TextUtils.isEmpty(keyword)) {
            searchEdit.setText(keyword);
            // Puts the caret after the prefilled keyword.
            searchEdit.setSelection(keyword.length());
        }
        updateClearVisibility();

        searchClear.setOnClickListener(v -> {
            searchEdit.setText("");   // 触发 onTextChanged，沿用同一条防抖搜索链路
            // The direct call clears the results at once. When the debounced runnable posted by
            // setText fires later, it finds the same empty keyword and returns early.
            submitKeyword("");
        });
        searchEdit.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                // 收起键盘，避免盖住结果列表；提交当前词触发搜索。
                KeyboardUtils.hideSoftKeyboard(this);
                // Any debounced runnable still pending is left in place. It submits the same
                // trimmed text, so it returns without loading again.
                submitKeyword(textOf(searchEdit));
                return true;
            }
            return false;
        });
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateClearVisibility();
                // 防抖：每次输入重置计时，停止输入后再触发。
                searchHandler.removeCallbacks(searchRunnable);
                // Example: "春" typed at 0 ms posts a run for 300 ms. "风" typed at 200 ms removes
                // that post and reposts it, so a single search for "春风" runs at 500 ms.
                searchHandler.postDelayed(searchRunnable, SEARCH_DEBOUNCE_MS);
            }
            @Override public void afterTextChanged(Editable s) { }
        });

        load();
    }

    @Override
    protected void onDestroy() {
        // 清掉待触发的防抖搜索，避免页面销毁后还发请求。
        searchHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /** 关键词是否在本次加载返回前被改掉（或页面已销毁），是则丢弃晚到的结果。 */
    private boolean isCurrent(int generation) {
        // Example: load A takes generation 3, the user edits the text, and load B takes 4. When
        // A's callback arrives, 3 != 4, so A's results are discarded.
        return generation == searchGeneration && !isFinishing();
    }

    /** 移除搜索词两端空白并提交；与当前词相同则不重复触发。 */
    private void submitKeyword(String raw) {
        // null becomes "", and "  春 " becomes "春". The keyword from the intent may be null, and
        // TextUtils.equals("", null) is false, so submitting "" in that state still runs load,
        // which clears the list.
        String next = raw == null ? "" : raw.trim();
        if (TextUtils.equals(next, keyword)) {
            return;
        }
        keyword = next;
        // The adapter's keyword is updated before load, so it matches the results that load will
        // submit.
        adapter.setKeyword(keyword);
        load();
    }

    private static String textOf(EditText editText) {
        // Returns "" for a missing view or missing text, so callers can trim without a null check.
        return (editText == null || editText.getText() == null) ? "" : editText.getText().toString();
    }

    private void updateClearVisibility() {
        if (searchClear == null || searchEdit == null) {
            return;
        }
        // TextUtils.isEmpty treats spaces as content, so a box holding only spaces still shows the
        // clear button even though the submitted keyword is "".
        searchClear.setVisibility(TextUtils.isEmpty(searchEdit.getText()) ? View.GONE : View.VISIBLE);
    }

    /** Maps a {@link #kind} string to the matching {@link WorkAccessorySearchKind}, or null. */
    @Nullable
    private WorkAccessorySearchKind accessoryKindOf(String kind) {
        // Only the four work-accessory kinds map to a value. Quotes, categories, books and unknown
        // kinds return null, which makes load skip the accessory branch.
        if (KIND_APPRECIATION.equals(kind)) {
            return WorkAccessorySearchKind.APPRECIATION;
        }
        if (KIND_TRANSLATION.equals(kind)) {
            return WorkAccessorySearchKind.TRANSLATION;
        }
        if (KIND_INTRO.equals(kind)) {
            return WorkAccessorySearchKind.INTRO;
        }
        if (KIND_ANNOTATION.equals(kind)) {
            return WorkAccessorySearchKind.ANNOTATION;
        }
        return null;
    }

    private void load() {
        // 代号锁：load() 被重复调用（搜索词变化）时，较早发起的搜索其回调因代号过时而被丢弃，
        // 不会晚回来覆盖最新一个。见下各回调的 isCurrent(generation) 检查。
        final int generation = ++searchGeneration;
        // 词已清空：立刻清空结果。
        if (TextUtils.isEmpty(keyword)) {
            // Resets the upsell flag so that onResume does not reload an empty search.
            clearCap();
            adapter.submit(new ArrayList<>());
            return;
        }
        if (KIND_CATEGORIES.equals(kind)) {
            // Category results are submitted uncapped, and a null list is treated as empty.
            LibraryCategorySearch.search(this, keyword, items -> {
                if (!isCurrent(generation)) {
                    return;   // 搜索词已改 / 页面已销毁，丢弃晚到的旧结果
                }
                adapter.submit(items == null ? new ArrayList<>() : items);
            });
            return;
        }
        if (KIND_QUOTES.equals(kind)) {
            // At most 100 reviews are requested. Reviews without text are dropped, and the rest
            // become quote cards before the membership cap is applied.
            QuoteSearchHelper.search(this, keyword, 100, reviews -> {
                if (!isCurrent(generation)) {
                    return;   // 搜索词已改 / 页面已销毁，丢弃晚到的旧结果
                }
                List<SearchCardResultItem> items = new ArrayList<>();
                for (Review review : reviews) {
                    if (review == null || !review.hasDisplayableText()) {
                        continue;   // 跳过无文字内容的空名句
                    }
                    items.add(toQuoteItem(review));
                }
                submitCapped(items);
            });
            return;
        }
        if (KIND_BOOKS.equals(kind)) {
            // Book results are filtered, then submitted without the membership cap, so this branch
            // never sets showingCapUpsell.
            BookSearchHelper.search(keyword, results -> {
                if (!isCurrent(generation)) {
                    return;   // 搜索词已改 / 页面已销毁，丢弃晚到的旧结果
                }
                List<SearchCardResultItem> items = new ArrayList<>();
                for (BookSearchHelper.BookSearchResult r : results) {
                    SearchCardResultItem item = SearchCardResultItem.book(r.title, r.author,
                            r.snippet, r.objectId, r.coverUrl);
                    if (item.hasDisplayable()) {   // 无可展示内容则跳过，避免空白一行
                        items.add(item);
                    }
                }
                adapter.submit(items);
            });
            return;
        }
        // 作品附属（导读 / 赏析 / 译文 / 笔记）。
        WorkAccessorySearchKind accessoryKind = accessoryKindOf(kind);
        if (accessoryKind != null) {
            // Accessory results are requested with the same limit of 100 and capped like quotes.
            WorkAccessorySearchHelper.search(this, accessoryKind, keyword, 100, results -> {
                if (!isCurrent(generation)) {
                    return;   // 搜索词已改 / 页面已销毁，丢弃晚到的旧结果
                }
                List<SearchCardResultItem> items = new ArrayList<>();
                for (WorkAccessorySearchResult r : results) {
                    SearchCardResultItem item = SearchCardResultItem.accessory(r);
                    if (item.hasDisplayable()) {   // 无可展示内容则跳过，避免空白一行
                        items.add(item);
                    }
                }
                submitCapped(items);
            });
        }
    }

    /**
     * 按会员上限处理全量结果（见 {@link LibrarySearchMembershipCap}）：超出上限时提交付费提示，
     * 并置位 {@link #showingCapUpsell} 以便开通后返回本页重新加载。
     */
    private void submitCapped(List<SearchCardResultItem> ordered) {
        // The cap comes from the kind and membership is checked again on every submit, so a reload
        // after the user joins can show a different number of items.
        int cap = LibrarySearchMembershipCap.moreLimit(kind);
        LibrarySearchMembershipCap.Display d =
                LibrarySearchMembershipCap.display(ordered, cap, CommonUtils2.isMember(LCUser.getCurrentUser()));
        // Records whether results were cut off, so that onResume knows to reload after membership
        // changes.
        showingCapUpsell = d.hasMoreBeyondCap;
        adapter.submit(d.items, d.hasMoreBeyondCap);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 展示过上限提示且返回时已是会员：重新加载，展示原先被截断的结果。
        if (showingCapUpsell && CommonUtils2.isMember(LCUser.getCurrentUser())) {
            showingCapUpsell = false;
            load();
        }
    }

    /** 当前结果是否被会员上限截断并展示了提示；用于开通后返回即时重载。 */
    private boolean showingCapUpsell;

    /** 搜索词清空时清掉充值提示标记。 */
    private void clearCap() {
        showingCapUpsell = false;
    }

    /**
     * Builds a quote card from a review, with the quote as the title and the author plus work as
     * the source.
     */
    static SearchCardResultItem toQuoteItem(Review review) {
        // CR and LF are removed rather than replaced, so "a\r\nb" becomes "ab".
        String quote = singleLine(StringUtils.trimOrEmpty(review.getQuote()));
        String source = StringUtils.formatWithTitle(review.getAuthor(), review.getWork());
        if (StringUtils.isBlank(quote)) {
            // 名句为空时改用作品作标题、作者作来源。
            quote = StringUtils.trimOrEmpty(review.getWork());
            source = StringUtils.trimOrEmpty(review.getAuthor());
        }
        // The second field is passed as an empty string. The work id and the review id are passed
        // through unchanged.
        return SearchCardResultItem.quote(quote, "", source, review.getWork_id(), review.getId());
    }

    private static String singleLine(String value) {
        return value.replace("\r", "").replace("\n", "");
    }

    /**
     * An unknown kind falls back to the placeholder-prefix string, the same string hintForKind
     * uses as a prefix.
     */
    private String titleForKind(String k) {
        if (KIND_QUOTES.equals(k)) return getString(R.string.library_search_more_title_quotes);
        if (KIND_CATEGORIES.equals(k)) return getString(R.string.library_search_more_title_categories);
        if (KIND_APPRECIATION.equals(k)) return getString(R.string.library_search_more_title_appreciation);
        if (KIND_TRANSLATION.equals(k)) return getString(R.string.library_search_more_title_translation);
        if (KIND_INTRO.equals(k)) return getString(R.string.library_search_more_title_intro);
        if (KIND_ANNOTATION.equals(k)) return getString(R.string.library_search_more_title_annotation);
        if (KIND_BOOKS.equals(k)) return getString(R.string.library_search_more_title_books);
        return getString(R.string.search_category_placeholder_prefix);
    }

    /** 各子集搜索框占位词：让用户明确「这里搜的是哪一类」。 */
    private String hintForKind(String k) {
        // Quotes use their own hint string. The other known kinds join the placeholder prefix with
        // the kind's name, and an unknown kind gets the general library hint.
        if (KIND_QUOTES.equals(k)) return getString(R.string.search_hint_quotes);
        if (KIND_CATEGORIES.equals(k)) return getString(R.string.search_category_placeholder_prefix)
                + getString(R.string.search_kind_categories);
        if (KIND_APPRECIATION.equals(k)) return getString(R.string.search_category_placeholder_prefix)
                + getString(R.string.search_kind_appreciation);
        if (KIND_TRANSLATION.equals(k)) return getString(R.string.search_category_placeholder_prefix)
                + getString(R.string.search_kind_translation);
        if (KIND_INTRO.equals(k)) return getString(R.string.search_category_placeholder_prefix)
                + getString(R.string.search_kind_intro);
        if (KIND_ANNOTATION.equals(k)) return getString(R.string.search_category_placeholder_prefix)
                + getString(R.string.search_kind_annotation);
        if (KIND_BOOKS.equals(k)) return getString(R.string.search_category_placeholder_prefix)
                + getString(R.string.search_kind_books);
        return getString(R.string.search_hint_library);
    }
}
