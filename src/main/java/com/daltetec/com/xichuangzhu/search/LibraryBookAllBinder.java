/*
 * Builds the books portion of a search results card inside a host LinearLayout, from a book search
 * followed by a collection search. load() runs a paged book search; when its callback reports more
 * pages, refreshCollections() runs a second search seeded with the ids of the books found. Each
 * callback replaces the ebooks or collections list and redraws everything with render(), which
 * adds headers, preview cards and "more" rows. The generation counter is shared by every callback:
 * clear() and load() change it, so answers from an earlier query are dropped instead of
 * overwriting newer results. onUpdated runs after each redraw that comes from a callback.
 */
package com.daltetec.com.xichuangzhu.search;

import app.reader.prefs.ThemeColors;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.books.BookCollectionActivity;
import com.daltetec.com.xichuangzhu.books.BookIntroActivity;
import com.daltetec.com.xichuangzhu.books.BookSearchActivity;
import com.daltetec.com.xichuangzhu.model.Book;
import com.daltetec.com.xichuangzhu.model.BookCollection;
import com.daltetec.com.xichuangzhu.utils.ScreenUtils;
import com.daltetec.com.xichuangzhu.utils.ImageLoadUtils;
import com.daltetec.com.xichuangzhu.utils.CommonUtils2;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** Books card: shows at most three books and two collections. */
final class LibraryBookAllBinder {
    /**
     * The tab values go into the "book_search_tab" extra when the full book search opens. PREVIEW
     * and LIST_PREVIEW cap how many book and collection cards render() shows.
     */
    private static final int TAB_EBOOK = 1;
    private static final int TAB_LIST = 3;
    private static final int PREVIEW = 3;
    private static final int LIST_PREVIEW = 2;

    private final Context context;
    private final LinearLayout host;
    private final Runnable onUpdated;
    private final List<BookSearchHelper.BookSearchResult> ebooks = new ArrayList<>();
    private final List<BookCollection> collections = new ArrayList<>();
    /**
     * Token of the current query. Every search callback carries the value it started with and does
     * nothing once this has moved on.
     */
    private int generation;
    private String keyword = "";

    LibraryBookAllBinder(Context context, LinearLayout host, Runnable onUpdated) {
        this.context = context;
        this.host = host;
        this.onUpdated = onUpdated;
    }

    /**
     * Bumping the generation before emptying the lists means a search still in flight cannot
     * refill them afterwards.
     */
    void clear() {
        generation++;
        keyword = "";
        ebooks.clear();
        collections.clear();
        if (host != null) host.removeAllViews();
    }

    /**
     * True if either search produced at least one item, even if the host is null and nothing was
     * drawn.
     */
    boolean hasContent() { return !ebooks.isEmpty() || !collections.isEmpty(); }

    /** Starts a new search; callbacks from an older generation are ignored. */
    void load(String query, int gen) {
        // The caller supplies the generation, so it can keep this card in step with other cards of
        // the same query.
        generation = gen;
        keyword = query == null ? "" : query.trim();
        ebooks.clear();
        collections.clear();
        // A blank or null query draws an empty host right away and starts no search. onUpdated is
        // not called on this path.
        if (TextUtils.isEmpty(keyword)) { render(); return; }
        final String searchKeyword = keyword;
        BookSearchHelper.searchPage(searchKeyword, (batch, hasMore) -> {
            // Stale answer: a later load() or clear() changed the generation, so the result is
            // dropped.
            if (gen != generation) return;
            // The list is cleared inside the callback, so each delivered batch replaces the
            // previous one instead of adding to it.
            ebooks.clear();
            if (batch != null) {
                for (BookSearchHelper.BookSearchResult item : batch) {
                    // Keeps only non-null items that are not content hits, and drops results whose
                    // book is marked hidden. Items without a book are kept.
                    if (item != null && !item.contentHit && (item.book == null || !item.book.isHidden())) ebooks.add(item);
                }
            }
            // Collections are fetched only when the batch reports more pages. Otherwise they stay
            // empty, as load() cleared them.
            if (hasMore) refreshCollections(gen, searchKeyword);
            render();
            notifyUpdated();
        });
    }

    /**
     * Seeds the collection search with the object ids of the current book results. The second set
     * gathers the object ids of those books' own collections, skipping books that have no
     * collection or an empty id. The callback is checked against the generation like load()'s,
     * then replaces the list and redraws.
     */
    private void refreshCollections(int gen, String query) {
        Set<String> ids = new HashSet<>();
        Set<String> names = new HashSet<>();
        for (BookSearchHelper.BookSearchResult item : ebooks) {
            if (item == null || TextUtils.isEmpty(item.objectId)) continue;
            ids.add(item.objectId);
            if (item.book != null && item.book.getCollection() != null && !TextUtils.isEmpty(item.book.getCollection().getObjectId())) names.add(item.book.getCollection().getObjectId());
        }
        BookSearchHelper.searchCollections(query, ids, names, loaded -> {
            if (gen != generation) return;
            collections.clear();
            if (loaded != null) collections.addAll(loaded);
            render();
            notifyUpdated();
        });
    }

    /**
     * Redraws from scratch every time, so calling it repeatedly never duplicates views. A section
     * appears only if its list is non-empty, with books first and collections second.
     */
    private void render() {
        if (host == null) return;
        host.removeAllViews();
        if (!ebooks.isEmpty()) {
            addHeader(context.getString(R.string.library_books_books_section));
            for (int i = 0; i < Math.min(PREVIEW, ebooks.size()); i++) host.addView(bookCard(ebooks.get(i)));
            // With 5 results, three cards are shown, then a row whose text contains 5 that opens
            // the full search on the book tab. With exactly 3 results there is no row.
            if (ebooks.size() > PREVIEW) addMore(context.getString(R.string.library_books_show_all_books, ebooks.size()), TAB_EBOOK);
        }
        if (!collections.isEmpty()) {
            addHeader(context.getString(R.string.library_books_collections_section));
            for (int i = 0; i < Math.min(LIST_PREVIEW, collections.size()); i++) host.addView(collectionCard(collections.get(i)));
            if (collections.size() > LIST_PREVIEW) addMore("展开更多 · " + collections.size() + "个书单", TAB_LIST);
        }
    }

    private void addHeader(String title) {
        TextView header = new TextView(context);
        int p = ScreenUtils.dpToPx(context, 16.0F);
        header.setPadding(p, p, p, ScreenUtils.dpToPx(context, 8.0F));
        header.setTextSize(16); header.setTypeface(Typeface.DEFAULT_BOLD);
        header.setTextColor(ThemeColors.textColorFor(ThemeColors.isSystemDarkMode(context)));
        header.setText(title); host.addView(header, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
    }

    /**
     * The tapped row opens the full book search with the current trimmed keyword and the given
     * tab.
     */
    private void addMore(String title, int tab) {
        TextView more = new TextView(context);
        more.setGravity(Gravity.CENTER); more.setTextSize(14);
        int p = ScreenUtils.dpToPx(context, 14.0F); more.setPadding(p, p, p, p);
        more.setTextColor(0xFF999999); more.setText(title);
        more.setOnClickListener(v -> openBookSearch(tab));
        host.addView(more, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
    }

    private void openBookSearch(int tab) {
        context.startActivity(new Intent(context, BookSearchActivity.class)
                .putExtra("book_search_query", keyword)
                .putExtra("book_search_tab", tab));
    }

    /**
     * Inflates one result row with 16dp side margins and 6dp vertical margins. Matches of the
     * keyword are highlighted in the title and the description. Tapping the row opens the intro
     * screen with the result's objectId as "bookId".
     */
    private View bookCard(BookSearchHelper.BookSearchResult result) {
        View v = LayoutInflater.from(context).inflate(R.layout.book_search_result_item, host, false);
        int h = ScreenUtils.dpToPx(context, 16.0F), vm = ScreenUtils.dpToPx(context, 6.0F);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT); lp.setMargins(h, vm, h, vm);
        v.setLayoutParams(lp); v.setBackgroundResource(R.drawable.search_entry_bg);
        TextView title = v.findViewById(R.id.book_title); TextView desc = v.findViewById(R.id.book_brief_intro);
        ImageView cover = v.findViewById(R.id.book_cover);
        title.setTextColor(ThemeColors.textColorFor(ThemeColors.isSystemDarkMode(context)));
        desc.setTextColor(0xFF999999);
        // The description uses the search snippet and falls back to the author when the snippet is
        // empty.
        title.setText(highlight(result.title)); desc.setText(highlight(TextUtils.isEmpty(result.snippet) ? result.author : result.snippet));
        // The cover URL comes from the result first, then from its book. With neither, no image is
        // loaded and the cover view keeps whatever the layout gives it.
        String url = result.coverUrl; if (TextUtils.isEmpty(url) && result.book != null) url = result.book.getCover();
        if (!TextUtils.isEmpty(url)) ImageLoadUtils.loadImageSimple(CommonUtils2.resizeImageUrl(url, 250), cover);
        v.setOnClickListener(x -> context.startActivity(new Intent(context, BookIntroActivity.class).putExtra("bookId", result.objectId)));
        return v;
    }

    private View collectionCard(BookCollection item) {
        View v = LayoutInflater.from(context).inflate(R.layout.book_collection_item, host, false);
        int h = ScreenUtils.dpToPx(context, 16.0F), vm = ScreenUtils.dpToPx(context, 6.0F);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT); lp.setMargins(h, vm, h, vm);
        v.setLayoutParams(lp);
        TextView title = v.findViewById(R.id.collection_item_title); TextView press = v.findViewById(R.id.collection_item_press);
        TextView viewAllBooks = v.findViewById(R.id.view_all_books); LinearLayout covers = v.findViewById(R.id.ll_cover);
        title.setText(highlight(item.getName())); press.setText(highlight(item.getPressName()));
        // A count of zero or less falls back to the size of the embedded book list, if there is
        // one.
        int count = item.getCounts(); if (count <= 0 && item.bookList != null) count = item.bookList.size();
        viewAllBooks.setText("查看书单 • " + count + "本书");
        View.OnClickListener open = x -> {
            // A collection without an object id makes both the card and its "view" link do
            // nothing.
            if (item.getObjectId() == null) return;
            context.startActivity(new Intent(context, BookCollectionActivity.class).putExtra("collectionId", item.getObjectId()));
        };
        v.setOnClickListener(open); viewAllBooks.setOnClickListener(open); fillCovers(covers, item, 0);
        return v;
    }

    /**
     * Example: a 1080px container at 3x density gives 1080 - 2*48 - 2*60 = 864. The result is
     * never negative.
     */
    private int coverRowWidth() {
        int containerWidth = host != null && host.getWidth() > 0 ? host.getWidth() : ScreenUtils.getScreenWidth(context);
        int outerMargin = ScreenUtils.dpToPx(context, 16.0F);
        int innerMargin = ScreenUtils.dpToPx(context, 20.0F);
        return Math.max(0, containerWidth - outerMargin * 2 - innerMargin * 2);
    }

    /**
     * Shows up to four covers from the collection's non-hidden books in one row. When the row has
     * no width yet, it retries through covers.post with attempt 0 to 4, and on the fifth retry
     * gives up and hides the row. An empty or fully hidden book list hides it as well.
     */
    private void fillCovers(LinearLayout covers, BookCollection collection, int attempt) {
        if (collection.bookList == null || collection.bookList.isEmpty()) { covers.setVisibility(View.GONE); return; }
        // The row's own width is preferred. Before layout it is 0, so a width estimated from the
        // container or the screen is used instead.
        int available = covers.getWidth(); if (available <= 0) available = coverRowWidth();
        if (available <= 0) {
            // Not laid out yet: retry on the next frame a few times
            if (attempt < 5) covers.post(() -> fillCovers(covers, collection, attempt + 1));
            else covers.setVisibility(View.GONE);
            return;
        }
        covers.removeAllViews(); List<Book> books = new ArrayList<>();
        for (Book book : collection.bookList) { if (book == null || book.isHidden()) continue; books.add(book); if (books.size() == 4) break; }
        if (books.isEmpty()) { covers.setVisibility(View.GONE); return; }
        // Slots are always sized for four covers with three gaps, so fewer books leave empty space
        // on the right instead of growing. Example: 864px with a 30px gap gives width (864-90)/4 =
        // 193 and height 193*105/70 = 289.
        int count = books.size(), gap = ScreenUtils.dpToPx(context, 10.0F), width = (available - gap * 3) / 4, height = width * 105 / 70;
        ViewGroup.LayoutParams rowLp = covers.getLayoutParams(); if (rowLp != null) { rowLp.height = height; covers.setLayoutParams(rowLp); }
        for (int i = 0; i < count; i++) {
            ImageView iv = new ImageView(context); iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width, height);
            // Only the last cover has no right margin, so the gaps sit between covers only.
            if (i < count - 1) lp.rightMargin = gap; covers.addView(iv, lp);
            Book current = books.get(i);
            ImageLoadUtils.loadImageSimple(CommonUtils2.resizeImageUrl(current.getCover(), 250), iv);
            iv.setOnClickListener(x -> context.startActivity(new Intent(context, BookIntroActivity.class).putExtra("bookId", current.getObjectId())));
        }
    }

    /**
     * Marks every case-insensitive match of the trimmed keyword in bold and colored. Example:
     * value "Tang Poems" with keyword "poem" marks indices 5 to 9. The search resumes at the end
     * of each match, so matches never overlap.
     */
    private CharSequence highlight(String value) {
        if (TextUtils.isEmpty(value)) return "";
        SpannableString spannableString = new SpannableString(value);
        if (TextUtils.isEmpty(keyword)) return spannableString;
        String lower = value.toLowerCase(), needle = keyword.toLowerCase();
        int color = context.getResources().getColor(R.color.colorFuchsia), start = 0;
        while (start < lower.length()) {
            int index = lower.indexOf(needle, start); if (index < 0) break;
            // The end is clamped to the original string's length, in case lower-casing changed the
            // length.
            int end = Math.min(value.length(), index + keyword.length());
            spannableString.setSpan(new ForegroundColorSpan(color), index, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new StyleSpan(Typeface.BOLD), index, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            start = end;
        }
        return spannableString;
    }

    /**
     * Null-safe, because the constructor accepts a null callback.
     */
    private void notifyUpdated() { if (onUpdated != null) onUpdated.run(); }
}
