/*
 * Runs one keyword search across several library sources (categories, quotes, four work accessory
 * kinds, books and calligraphy) and fills one preview section per source inside an inflated
 * layout. bind must run first to look up the section views and attach adapters. search then clears
 * earlier results, stores the keyword and a generation number, and starts every source's
 * asynchronous search. Each callback drops its result if a newer generation has begun, trims the
 * hits to a short preview, toggles the section's "more" link and calls onUpdated. applyCategory
 * later decides which sections are visible for the chosen tab, and loads the full book listing the
 * first time the books tab is shown for a search.
 */
package com.daltetec.com.xichuangzhu.search;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.model.Review;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

final class LibrarySearchSectionsHelper {

    /**
     * Preview cap for the quote, category and book sections, also passed as the per-kind limit to
     * the accessory search. For example, six category hits keep the first four and turn the "more"
     * link on.
     */
    private static final int QUOTE_PREVIEW = 4;

    private final Context context;
    private final Runnable onUpdated;
    private final List<SearchCardResultItem> quoteItems = new ArrayList<>();
    private final List<SearchCardResultItem> categoryItems = new ArrayList<>();
    /**
     * Holds the trimmed preview per accessory kind; a kind with no entry yet counts as empty in
     * hasAccessory.
     */
    private final Map<WorkAccessorySearchKind, List<SearchCardResultItem>> accessoryItems =
            new EnumMap<>(WorkAccessorySearchKind.class);
    private final List<SearchCardResultItem> bookItems = new ArrayList<>();
    private final List<CalligraphyPreviewHelper.Item> calligraphyItems = new ArrayList<>();

    private boolean quotesHasMore;
    private boolean categoriesHasMore;
    private final Map<WorkAccessorySearchKind, Boolean> accessoryHasMore =
            new EnumMap<>(WorkAccessorySearchKind.class);
    private boolean booksHasMore;
    /**
     * Number of the latest search. Every asynchronous callback compares its captured number
     * against this and returns early on a mismatch, so a slow reply from an old keyword cannot
     * overwrite newer results.
     */
    private int generation;
    /**
     * Generation whose calligraphy preview has already been requested; -1 means none, so the first
     * request for any search is allowed.
     */
    private int calligraphyGeneration = -1;
    /**
     * Generation whose full book listing has been loaded; -1 lets ensureBooksTab load again after
     * clear.
     */
    private int bookAllGeneration = -1;
    private String keyword;

    private View quotesLine;
    private View categoriesLine;
    private View appreciationLine;
    private View translationLine;
    private View introLine;
    private View annotationLine;
    private View calligraphyLine;
    private View booksLine;
    private View booksAllLine;
    /**
     * Stays null when the books-all view is not a LinearLayout, and every books-all path then does
     * nothing.
     */
    private LibraryBookAllBinder bookAll;
    private SearchCardResultAdapter quotesAdapter;
    private SearchCardResultAdapter categoriesAdapter;
    private SearchCardResultAdapter appreciationAdapter;
    private SearchCardResultAdapter translationAdapter;
    private SearchCardResultAdapter introAdapter;
    private SearchCardResultAdapter annotationAdapter;
    private SearchCardResultAdapter booksAdapter;
    private CalligraphyPreviewAdapter calligraphyAdapter;
    private View quotesMore;
    private View categoriesMore;
    private View appreciationMore;
    private View translationMore;
    private View introMore;
    private View annotationMore;
    private View calligraphyMore;
    private View booksMore;

    /**
     * onUpdated may be null; notifyUpdated checks for that before running it.
     */
    LibrarySearchSectionsHelper(Context context, Runnable onUpdated) {
        this.context = context;
        this.onUpdated = onUpdated;
    }

    /**
     * Looks up every section by id and wires adapters, labels and click handlers. Must run before
     * search, because the quote and book callbacks submit to their adapters without a null check.
     * The more views and list views are used without null checks here, so the layout has to
     * contain them.
     */
    void bind(View root) {
        quotesLine = root.findViewById(R.id.library_search_quotes_line);
        categoriesLine = root.findViewById(R.id.library_search_categories_line);
        appreciationLine = root.findViewById(R.id.library_search_appreciation_line);
        translationLine = root.findViewById(R.id.library_search_translation_line);
        introLine = root.findViewById(R.id.library_search_intro_line);
        annotationLine = root.findViewById(R.id.library_search_annotation_line);
        calligraphyLine = root.findViewById(R.id.library_search_calligraphy_line);
        booksLine = root.findViewById(R.id.library_search_books_line);
        booksAllLine = root.findViewById(R.id.library_search_books_all_line);
        if (booksAllLine instanceof LinearLayout) {
            // The binder receives onUpdated, so its own asynchronous loads notify the owner in the
            // same way as the other sections.
            bookAll = new LibraryBookAllBinder(context, (LinearLayout) booksAllLine, onUpdated);
        }

        quotesMore = root.findViewById(R.id.library_search_quotes_more);
        categoriesMore = root.findViewById(R.id.library_search_categories_more);
        appreciationMore = root.findViewById(R.id.library_search_appreciation_more);
        translationMore = root.findViewById(R.id.library_search_translation_more);
        introMore = root.findViewById(R.id.library_search_intro_more);
        annotationMore = root.findViewById(R.id.library_search_annotation_more);
        calligraphyMore = root.findViewById(R.id.library_search_calligraphy_more);
        booksMore = root.findViewById(R.id.library_search_books_more);

        quotesAdapter = setupList(root.findViewById(R.id.library_search_quotes_list));
        categoriesAdapter = setupList(root.findViewById(R.id.library_search_categories_list));
        appreciationAdapter = setupList(root.findViewById(R.id.library_search_appreciation_list));
        translationAdapter = setupList(root.findViewById(R.id.library_search_translation_list));
        introAdapter = setupList(root.findViewById(R.id.library_search_intro_list));
        annotationAdapter = setupList(root.findViewById(R.id.library_search_annotation_list));
        booksAdapter = setupList(root.findViewById(R.id.library_search_books_list));

        // Calligraphy uses a horizontal strip with its own adapter type instead of setupList;
        // tapping any item opens the calligraphy search, the same as its more link.
        RecyclerView calligraphyList = root.findViewById(R.id.library_search_calligraphy_list);
        calligraphyList.setLayoutManager(
                new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false));
        calligraphyAdapter = new CalligraphyPreviewAdapter(context);
        calligraphyAdapter.setOnItemClickListener(v -> openCalligraphy());
        calligraphyList.setAdapter(calligraphyAdapter);

        setMoreLabel(quotesMore, R.string.library_search_more_quotes);
        setMoreLabel(categoriesMore, R.string.library_search_more_categories);
        setMoreLabel(appreciationMore, R.string.library_search_more_appreciation);
        setMoreLabel(translationMore, R.string.library_search_more_translation);
        setMoreLabel(introMore, R.string.library_search_more_intro);
        setMoreLabel(annotationMore, R.string.library_search_more_annotation);
        setMoreLabel(booksMore, R.string.library_search_more_books);
        setMoreLabel(calligraphyMore, R.string.library_search_more_calligraphy);

        // Each kind string is forwarded by openMore together with the current keyword, so the more
        // screen searches whatever keyword is stored when the link is tapped.
        quotesMore.setOnClickListener(v -> openMore("quotes"));
        categoriesMore.setOnClickListener(v -> openMore("categories"));
        appreciationMore.setOnClickListener(v ->
                openMore("appreciation"));
        translationMore.setOnClickListener(v ->
                openMore("translation"));
        introMore.setOnClickListener(v -> openMore("intro"));
        annotationMore.setOnClickListener(v ->
                openMore("annotation"));
        booksMore.setOnClickListener(v -> openMore("books"));
        calligraphyMore.setOnClickListener(v -> openCalligraphy());
    }

    /**
     * Resets every list, has-more flag and load marker, empties all adapters and hides every
     * section. Resetting both generation markers to -1 lets calligraphy and the book listing load
     * again for the next search.
     */
    void clear() {
        quoteItems.clear();
        categoryItems.clear();
        accessoryItems.clear();
        bookItems.clear();
        calligraphyItems.clear();
        // The accessory flags are stored per kind in a map, so they are cleared below instead of
        // being set to false.
        quotesHasMore = categoriesHasMore = booksHasMore = false;
        accessoryHasMore.clear();
        calligraphyGeneration = -1;
        bookAllGeneration = -1;
        if (quotesAdapter != null) quotesAdapter.submit(java.util.Collections.emptyList());
        if (categoriesAdapter != null) categoriesAdapter.submit(java.util.Collections.emptyList());
        if (appreciationAdapter != null) {
            appreciationAdapter.submit(java.util.Collections.emptyList());
        }
        if (translationAdapter != null) {
            translationAdapter.submit(java.util.Collections.emptyList());
        }
        if (introAdapter != null) introAdapter.submit(java.util.Collections.emptyList());
        if (annotationAdapter != null) {
            annotationAdapter.submit(java.util.Collections.emptyList());
        }
        if (booksAdapter != null) booksAdapter.submit(java.util.Collections.emptyList());
        if (calligraphyAdapter != null) {
            calligraphyAdapter.submit(java.util.Collections.emptyList());
        }
        hideAll();
    }

    /**
     * Shows a section only when the tab selects it (or the tab is ALL) and that section has items.
     * On the books tab the full listing replaces the short book preview once it has content. On
     * ALL, showBooks is false, so the preview can appear but the full listing stays hidden.
     */
    void applyCategory(LibrarySearchCategory category) {
        if (category == LibrarySearchCategory.BOOKS) {
            // Runs before the visibility checks. A load that finishes later reports through
            // onUpdated, and the caller is expected to call applyCategory again.
            ensureBooksTab();
        }
        boolean all = category == LibrarySearchCategory.ALL;
        showSection(quotesLine, (all || category == LibrarySearchCategory.QUOTES)
                && !quoteItems.isEmpty());
        showSection(categoriesLine, (all || category == LibrarySearchCategory.CATEGORIES)
                && !categoryItems.isEmpty());
        showSection(appreciationLine, (all || category == LibrarySearchCategory.APPRECIATION)
                && hasAccessory(WorkAccessorySearchKind.APPRECIATION));
        showSection(translationLine, (all || category == LibrarySearchCategory.TRANSLATION)
                && hasAccessory(WorkAccessorySearchKind.TRANSLATION));
        showSection(introLine, (all || category == LibrarySearchCategory.INTRO)
                && hasAccessory(WorkAccessorySearchKind.INTRO));
        showSection(annotationLine, (all || category == LibrarySearchCategory.ANNOTATION)
                && hasAccessory(WorkAccessorySearchKind.ANNOTATION));
        showSection(calligraphyLine, (all || category == LibrarySearchCategory.CALLIGRAPHY)
                && !calligraphyItems.isEmpty());
        boolean showBooks = category == LibrarySearchCategory.BOOKS;
        boolean bookAllReady = bookAll != null && bookAll.hasContent();
        // Book preview rule: with bookItems non-empty, on BOOKS it shows only while the full
        // listing is not ready; on ALL it shows whenever it has items.
        showSection(booksLine, (all || showBooks) && !bookItems.isEmpty()
                && (!showBooks || !bookAllReady));
        showSection(booksAllLine, showBooks && bookAllReady);
    }

    /**
     * Expects an already trimmed keyword and a generation number higher than any earlier one. The
     * generation is stored before clear, so callbacks from the previous search already fail their
     * check.
     */
    void search(String trimmed, int gen) {
        keyword = trimmed;
        generation = gen;
        clear();
        // An empty keyword ends with every section empty and hidden, but still notifies so the
        // owner can refresh its empty state.
        if (TextUtils.isEmpty(trimmed)) {
            notifyUpdated();
            return;
        }
        // Adapters receive the keyword before any results arrive; accessory adapters receive it
        // again in bindAccessory.
        if (quotesAdapter != null) quotesAdapter.setKeyword(trimmed);
        if (categoriesAdapter != null) categoriesAdapter.setKeyword(trimmed);
        if (appreciationAdapter != null) appreciationAdapter.setKeyword(trimmed);
        if (translationAdapter != null) translationAdapter.setKeyword(trimmed);
        if (introAdapter != null) introAdapter.setKeyword(trimmed);
        if (annotationAdapter != null) annotationAdapter.setKeyword(trimmed);
        if (booksAdapter != null) booksAdapter.setKeyword(trimmed);

        LibraryCategorySearch.search(context, trimmed, hits -> {
            if (gen != generation) return;
            List<SearchCardResultItem> list =
                    hits == null ? new ArrayList<>() : hits;
            categoryItems.clear();
            categoriesHasMore = list.size() > QUOTE_PREVIEW;
            for (int i = 0; i < Math.min(QUOTE_PREVIEW, list.size()); i++) {
                categoryItems.add(list.get(i));
            }
            if (categoriesAdapter != null) categoriesAdapter.submit(categoryItems);
            if (categoriesMore != null) {
                categoriesMore.setVisibility(categoriesHasMore ? View.VISIBLE : View.GONE);
            }
            notifyUpdated();
        });

        // Asks for five reviews, one more than the preview shows, so the count can tell whether
        // more exist.
        QuoteSearchHelper.search(context, trimmed, 5, reviews -> {
            if (gen != generation) return;
            quoteItems.clear();
            List<SearchCardResultItem> displayable = new ArrayList<>();
            for (Review review : reviews) {
                // Reviews that are null or have no displayable text are dropped before the preview
                // is cut to four, so hidden reviews do not take preview slots.
                if (review != null && review.hasDisplayableText()) {
                    displayable.add(LibrarySearchMoreActivity.toQuoteItem(review));
                }
            }
            quotesHasMore = reviews.size() > QUOTE_PREVIEW;
            int show = Math.min(QUOTE_PREVIEW, displayable.size());
            for (int i = 0; i < show; i++) {
                quoteItems.add(displayable.get(i));
            }
            quotesAdapter.submit(quoteItems);
            if (quotesMore != null) {
                quotesMore.setVisibility(quotesHasMore ? View.VISIBLE : View.GONE);
            }
            notifyUpdated();
        });

        // A single call returns hits grouped by kind; each of the four sections is bound from that
        // shared map before a single notification.
        WorkAccessorySearchHelper.searchAll(context, trimmed, QUOTE_PREVIEW, grouped -> {
            if (gen != generation) return;
            bindAccessory(WorkAccessorySearchKind.APPRECIATION, grouped, appreciationAdapter,
                    appreciationMore);
            bindAccessory(WorkAccessorySearchKind.TRANSLATION, grouped, translationAdapter,
                    translationMore);
            bindAccessory(WorkAccessorySearchKind.INTRO, grouped, introAdapter, introMore);
            bindAccessory(WorkAccessorySearchKind.ANNOTATION, grouped, annotationAdapter,
                    annotationMore);
            notifyUpdated();
        });

        BookSearchHelper.search(trimmed, books -> {
            if (gen != generation) return;
            bookItems.clear();
            List<SearchCardResultItem> displayable = new ArrayList<>();
            for (int i = 0; i < books.size(); i++) {
                BookSearchHelper.BookSearchResult book = books.get(i);
                SearchCardResultItem item = SearchCardResultItem.book(
                        book.title, book.author, book.snippet,
                        book.objectId, book.coverUrl);
                // Books without displayable content are filtered out first, and the "more" flag
                // counts only the books that remain. For example, three displayable books show all
                // three and hide the link.
                if (item.hasDisplayable()) {
                    displayable.add(item);
                }
            }
            booksHasMore = displayable.size() > QUOTE_PREVIEW;
            int show = Math.min(QUOTE_PREVIEW, displayable.size());
            for (int i = 0; i < show; i++) {
                bookItems.add(displayable.get(i));
            }
            booksAdapter.submit(bookItems);
            if (booksMore != null) {
                booksMore.setVisibility(booksHasMore ? View.VISIBLE : View.GONE);
            }
            notifyUpdated();
        });

        // Calligraphy runs last through the guarded method below, which also allows it to be
        // called on its own later.
        searchCalligraphy(trimmed, gen);
    }

    /**
     * Fetches up to three calligraphy previews once per generation. Calls with an empty query,
     * with an outdated generation, or repeated for a generation already requested return at once.
     * The "more" link is visible whenever at least one preview exists.
     */
    void searchCalligraphy(String query, int gen) {
        if (TextUtils.isEmpty(query) || gen != generation) return;
        if (calligraphyGeneration == gen) return;
        calligraphyGeneration = gen;
        CalligraphyPreviewHelper.fetchPreview(query, 3, items -> {
            if (gen != generation) return;
            calligraphyItems.clear();
            calligraphyItems.addAll(items);
            if (calligraphyAdapter != null) calligraphyAdapter.submit(calligraphyItems);
            if (calligraphyMore != null) {
                calligraphyMore.setVisibility(calligraphyItems.isEmpty() ? View.GONE : View.VISIBLE);
            }
            notifyUpdated();
        });
    }

    /**
     * Answers whether the given tab would show anything. BOOKS also counts the full book listing.
     * ALL and any other value fall through to a check of the preview lists only, which does not
     * include the full listing.
     */
    boolean hasVisibleFor(LibrarySearchCategory category) {
        if (category == LibrarySearchCategory.QUOTES) {
            return !quoteItems.isEmpty();
        }
        if (category == LibrarySearchCategory.CATEGORIES) {
            return !categoryItems.isEmpty();
        }
        if (category == LibrarySearchCategory.APPRECIATION) {
            return hasAccessory(WorkAccessorySearchKind.APPRECIATION);
        }
        if (category == LibrarySearchCategory.TRANSLATION) {
            return hasAccessory(WorkAccessorySearchKind.TRANSLATION);
        }
        if (category == LibrarySearchCategory.INTRO) {
            return hasAccessory(WorkAccessorySearchKind.INTRO);
        }
        if (category == LibrarySearchCategory.ANNOTATION) {
            return hasAccessory(WorkAccessorySearchKind.ANNOTATION);
        }
        if (category == LibrarySearchCategory.CALLIGRAPHY) {
            return !calligraphyItems.isEmpty();
        }
        if (category == LibrarySearchCategory.BOOKS) {
            return !bookItems.isEmpty()
                    || (bookAll != null && bookAll.hasContent());
        }
        return !quoteItems.isEmpty()
                || !categoryItems.isEmpty()
                || hasAccessory(WorkAccessorySearchKind.APPRECIATION)
                || hasAccessory(WorkAccessorySearchKind.TRANSLATION)
                || hasAccessory(WorkAccessorySearchKind.INTRO)
                || hasAccessory(WorkAccessorySearchKind.ANNOTATION)
                || !calligraphyItems.isEmpty()
                || !bookItems.isEmpty();
    }

    private boolean hasAccessory(WorkAccessorySearchKind kind) {
        List<SearchCardResultItem> items = accessoryItems.get(kind);
        return items != null && !items.isEmpty();
    }

    /**
     * Turns one kind's hits into displayable cards, keeps the preview, stores it along with its
     * has-more flag, and pushes it to the section adapter. A missing kind is bound as empty, which
     * also hides its link. For example, five displayable hits store three and set hasMore.
     */
    private void bindAccessory(
            WorkAccessorySearchKind kind,
            Map<WorkAccessorySearchKind, List<WorkAccessorySearchResult>> grouped,
            SearchCardResultAdapter adapter,
            View moreOpt) {
        List<WorkAccessorySearchResult> hits = grouped.get(kind);
        if (hits == null) hits = java.util.Collections.emptyList();
        List<SearchCardResultItem> all = new ArrayList<>();
        for (int i = 0; i < hits.size(); i++) {
            SearchCardResultItem item = SearchCardResultItem.accessory(hits.get(i));
            if (item.hasDisplayable()) {
                all.add(item);
            }
        }
        // Accessory sections preview at most three items.
        boolean hasMore = all.size() > 3;
        List<SearchCardResultItem> preview = new ArrayList<>();
        int show = Math.min(3, all.size());
        for (int i = 0; i < show; i++) {
            preview.add(all.get(i));
        }
        accessoryItems.put(kind, preview);
        accessoryHasMore.put(kind, hasMore);
        // Sets the current keyword again before submitting, so the adapter uses the latest search
        // term for these cards.
        adapter.setKeyword(keyword);
        adapter.submit(preview);
        if (moreOpt != null) {
            moreOpt.setVisibility(hasMore ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Creates a vertical list with a fresh result adapter. Nested scrolling is turned off, so the
     * list does not take part in a parent's nested scroll.
     */
    private SearchCardResultAdapter setupList(RecyclerView rv) {
        rv.setLayoutManager(new LinearLayoutManager(context));
        rv.setNestedScrollingEnabled(false);
        SearchCardResultAdapter adapter = new SearchCardResultAdapter(context);
        rv.setAdapter(adapter);
        return adapter;
    }

    /**
     * Skips quietly when the more view or its label child is missing.
     */
    private void setMoreLabel(View moreOpt, int labelRes) {
        if (moreOpt == null) return;
        TextView label = moreOpt.findViewById(R.id.library_search_section_more_label);
        if (label != null) label.setText(labelRes);
    }

    private void openMore(String kind) {
        context.startActivity(new Intent(context, LibrarySearchMoreActivity.class)
                .putExtra("kind", kind)
                .putExtra("keyword", keyword));
    }

    /**
     * Opens calligraphy search. The first Han grapheme of the trimmed keyword is used as a
     * prefilled query only when it is non-empty and isHanCharacter accepts it; otherwise no query
     * extra is sent. A null keyword is passed as an empty string.
     */
    private void openCalligraphy() {
        Intent intent = new Intent(context, CalligraphyOriginSearchActivity.class);
        String prefill = PoemCalligraphyModels.firstHanGrapheme(
                TextUtils.isEmpty(keyword) ? "" : keyword.trim());
        if (!TextUtils.isEmpty(prefill)
                && PoemCalligraphyModels.isHanCharacter(prefill)) {
            intent.putExtra("query", prefill);
        }
        context.startActivity(intent);
    }

    /**
     * Null views are ignored, so layouts without a given section still work.
     */
    private void showSection(View line, boolean show) {
        if (line != null) line.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * Hides every section and also empties the full book listing, so a new search never shows
     * books from the previous keyword.
     */
    private void hideAll() {
        setGone(quotesLine);
        setGone(categoriesLine);
        setGone(appreciationLine);
        setGone(translationLine);
        setGone(introLine);
        setGone(annotationLine);
        setGone(calligraphyLine);
        setGone(booksLine);
        setGone(booksAllLine);
        if (bookAll != null) bookAll.clear();
    }

    private void setGone(View v) {
        if (v != null) v.setVisibility(View.GONE);
    }

    /**
     * Loads the full book listing at most once per search generation, and only when the binder
     * exists and a keyword is stored. The binder receives the generation, which lets it compare
     * results with the search that started them.
     */
    private void ensureBooksTab() {
        if (bookAll == null) return;
        if (TextUtils.isEmpty(keyword)) return;
        if (bookAllGeneration == generation) return;
        bookAllGeneration = generation;
        bookAll.load(keyword, generation);
    }

    private void notifyUpdated() {
        if (onUpdated != null) onUpdated.run();
    }
}
