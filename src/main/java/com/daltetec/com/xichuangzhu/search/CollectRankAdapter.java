/*
 * Drives a RecyclerView list of ranked collection items, either works or quotes depending on kind,
 * in a preview mode or a full-list mode. setItems replaces the rows, derives the footer flags,
 * refreshes the list, mirrors the rows into an optional preview LinearLayout and, in preview mode,
 * asks CollectRankLoader for the 30-row full list. Tapping a row goes through open, which may swap
 * the short preview list for the cached or freshly loaded full list before present starts a pager
 * over works or quotes. The single footer row is a "more" link in preview mode, a membership
 * upsell when setItems was given vip true, or a limit hint once the full list reaches 30 rows.
 */
package com.daltetec.com.xichuangzhu.search;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.model.Review;
import com.daltetec.com.xichuangzhu.poetry.QuoteVpActivity;
import com.daltetec.com.xichuangzhu.utils.IntentRouter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CollectRankAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Rank icons for the first three rank indexes only; bindItem hides the icon for any index
     * outside 0 to 2.
     */
    private static final int[] HEAT_ICONS = {R.drawable.collect_ranking_heat_1, R.drawable.collect_ranking_heat_2, R.drawable.collect_ranking_heat_3};
    private static final int TYPE_ITEM = 0;
    private static final int TYPE_MORE = 1;
    private static final int TYPE_UPSELL = 2;

    private final Context context;
    /**
     * Compared against "quote" throughout; any other value is handled as a works list.
     */
    private final String kind;
    private final List<CollectRankLoader.Item> items = new ArrayList<>();
    private final boolean preview;
    /**
     * Optional container that publishPreview fills with plain rows outside the RecyclerView.
     */
    private LinearLayout previewHost;
    /**
     * Set while a preview tap waits for the full list, so further taps are ignored until the load
     * callback runs.
     */
    private boolean opening;
    /**
     * Latches after the first full-list request, so warmFullList asks the loader at most once per
     * adapter.
     */
    private boolean fullListRequested;
    private boolean showUpsell;
    private boolean showLimit;
    /**
     * Optional map from list position to rank index; positions past its end fall back to the
     * position itself.
     */
    private List<Integer> rankIndexes;

    public CollectRankAdapter(Context context, String kind, boolean preview) {
        this.context = context;
        this.kind = kind;
        this.preview = preview;
    }

    /**
     * Non-Activity contexts are always allowed; for an Activity, opening is skipped once it is
     * finishing or destroyed, which matters because open can finish after an asynchronous load.
     */
    private boolean canOpen() {
        if (!(context instanceof Activity)) {
            return true;
        }
        Activity act = (Activity) context;
        return !act.isFinishing() && !act.isDestroyed();
    }

    /**
     * Strips carriage returns and newlines so a quote fits the one-line title; null becomes an
     * empty string.
     */
    private static String singleLine(String value) {
        if (value == null) {
            return "";
        }
        return value.replace("\r", "").replace("\n", "");
    }

    /**
     * Builds the source line: author "A" with title "T" gives "A《T》", and only one of them gives
     * just that one. An author that is the literal text "null", in any case, counts as missing.
     */
    private static String authorTitle(String author, String title) {
        boolean hasAuthor = !TextUtils.isEmpty(author) && !"null".equalsIgnoreCase(author);
        boolean hasTitle = !TextUtils.isEmpty(title);
        if (hasAuthor && hasTitle) {
            return author + '\u300a' + title + '\u300b';
        }
        if (hasTitle) {
            return title;
        }
        if (hasAuthor) {
            return author;
        }
        return "";
    }

    /**
     * Builds the limit footer in code rather than from a layout; padding is 16dp converted to
     * pixels, so at density 2.0 it is 32px on each side, and the text depends on whether kind is
     * quote.
     */
    private TextView limitHint() {
        TextView hint = new TextView(context);
        int pad = Math.round(16 * context.getResources().getDisplayMetrics().density);
        hint.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
        hint.setGravity(Gravity.CENTER);
        hint.setPadding(pad, pad, pad, pad);
        hint.setText("quote".equals(kind) ? R.string.collect_rank_limit_quote : R.string.collect_rank_limit_works);
        hint.setTextColor(ContextCompat.getColor(context, R.color.search_history_more_text));
        hint.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.collect_rank_heat_px));
        return hint;
    }

    /**
     * Runs only in preview mode with rows present. If the cached full list is missing or no longer
     * than the preview, it requests the 30-row list; the callback is empty, so only the request is
     * made here.
     */
    private void warmFullList() {
        if (!preview || fullListRequested || items.isEmpty()) {
            return;
        }
        List<CollectRankLoader.Item> cached = CollectRankLoader.cached(context, kind, 30, CollectRankLoader.Span.ALL);
        if (cached == null || cached.size() <= items.size()) {
            fullListRequested = true;
            CollectRankLoader.load(context, kind, 30, loaded -> {
            });
        }
    }

    /**
     * An empty full list with showUpsell set shows just the upsell row; otherwise an empty list
     * shows nothing, and one footer row is added in preview mode or when the upsell or limit
     * footer is on. For example 30 rows in full mode with showLimit gives 31.
     */
    @Override
    public int getItemCount() {
        if (showUpsell && items.isEmpty() && !preview) {
            return 1;
        }
        int count = items.size();
        if (items.isEmpty()) {
            return 0;
        }
        return preview || showUpsell || showLimit ? count + 1 : count;
    }

    /**
     * Only the position just past the last row is a footer, and the checks run in order: preview
     * wins over upsell and upsell over the limit hint, so at most one footer type is shown.
     */
    @Override
    public int getItemViewType(int position) {
        if (preview && position == items.size()) {
            return TYPE_MORE;
        }
        if (showUpsell && (items.isEmpty() || position == items.size())) {
            return TYPE_UPSELL;
        }
        if (showLimit && position == items.size()) {
            return TYPE_LIMIT;
        }
        return TYPE_ITEM;
    }

    /**
     * Maps each view type to its holder; the limit footer is built by limitHint instead of being
     * inflated.
     */
    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        if (viewType == TYPE_MORE) {
            return new MoreHolder(inflater.inflate(R.layout.item_collect_rank_more, parent, false));
        }
        if (viewType == TYPE_UPSELL) {
            return new UpsellHolder(inflater.inflate(R.layout.item_collect_rank_upsell, parent, false));
        }
        if (viewType == TYPE_LIMIT) {
            return new LimitHolder(limitHint());
        }
        return new ItemHolder(inflater.inflate(R.layout.item_collect_ranking, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ItemHolder) {
            // The separator shows under every row but the last, and under the last too when a
            // footer follows it.
            boolean divider = position < items.size() - 1 || preview || showUpsell || showLimit;
            // The rank index drives the heat icon; with rankIndexes [0, 5, 6], position 1 binds as
            // rank 5 and gets no icon.
            int rank = rankIndexes != null && position < rankIndexes.size() ? rankIndexes.get(position) : position;
            bindItem(holder.itemView, items.get(position), rank, divider);
            return;
        }
        if (holder instanceof MoreHolder) {
            ((MoreHolder) holder).bind();
        } else if (holder instanceof UpsellHolder) {
            ((UpsellHolder) holder).bind();
        }
    }

    /**
     * The two-argument form leaves rankIndexes null, so ranks equal positions.
     */
    public void setItems(List<CollectRankLoader.Item> rows, boolean vip) {
        setItems(rows, vip, null);
    }

    /**
     * Copies rows into the adapter's own list, so later changes to the caller's list do not show
     * here.
     */
    public void setItems(List<CollectRankLoader.Item> rows, boolean vip, List<Integer> rankIndexes) {
        items.clear();
        if (rows != null) {
            items.addAll(rows);
        }
        this.rankIndexes = rankIndexes;
        // The upsell footer needs both vip and at least one row.
        showUpsell = vip && !items.isEmpty();
        // The limit hint appears only in full mode once 30 or more rows are present.
        showLimit = !preview && items.size() >= 30;
        // Order matters: the RecyclerView and the preview host are refreshed from the new rows
        // before warmFullList compares their count with the cache.
        notifyDataSetChanged();
        publishPreview();
        warmFullList();
    }

    /**
     * Attaching a host fills it at once from the current rows, so it can be attached before or
     * after setItems.
     */
    public void attachPreviewHost(LinearLayout host) {
        previewHost = host;
        publishPreview();
    }

    private void publishPreview() {
        if (previewHost == null) {
            return;
        }
        // Views are rebuilt from scratch on each publish, so calling it again does not duplicate
        // rows.
        previewHost.removeAllViews();
        if (items.isEmpty()) {
            return;
        }
        LayoutInflater inflater = LayoutInflater.from(previewHost.getContext());
        // Rows here use the position as the rank, not rankIndexes, and always show a divider
        // because the "more" row follows.
        for (int i = 0; i < items.size(); i++) {
            final int index = i;
            View row = inflater.inflate(R.layout.item_collect_ranking, previewHost, false);
            bindItem(row, items.get(i), i, true);
            row.setOnClickListener(v -> open(index));
            previewHost.addView(row);
        }
        View more = inflater.inflate(R.layout.item_collect_rank_more, previewHost, false);
        ((TextView) more.findViewById(R.id.tvCollectRankMore)).setText(R.string.collect_rank_more);
        more.setOnClickListener(v -> openMore());
        previewHost.addView(more);
    }

    /**
     * Ignores taps while a load is pending and out-of-range positions, including
     * RecyclerView.NO_POSITION (-1) from a holder no longer in the list.
     */
    private void open(int index) {
        if (opening || index < 0 || index >= items.size()) {
            return;
        }
        CollectRankLoader.Item target = items.get(index);
        // A full-mode list is already complete, so the pager opens over the current rows.
        if (!preview) {
            present(items, target);
            return;
        }
        // In preview, the cached full list is used when it is longer than the preview and contains
        // the tapped item, so the pager can page past the preview rows.
        List<CollectRankLoader.Item> cached = CollectRankLoader.cached(context, kind, 30, CollectRankLoader.Span.ALL);
        if (cached != null && cached.size() > items.size() && indexOf(cached, target) >= 0) {
            present(cached, target);
            return;
        }
        // Otherwise the full list is loaded; the callback moves to the main thread, clears
        // opening, and falls back to the preview rows when the loaded list is null, no longer than
        // them, or lacks the target.
        opening = true;
        CollectRankLoader.load(context, kind, 30, loaded -> runOnMain(() -> {
            opening = false;
            if (!canOpen()) {
                return;
            }
            List<CollectRankLoader.Item> list = loaded != null && loaded.size() > items.size() && indexOf(loaded, target) >= 0
                    ? loaded
                    : items;
            present(list, target);
        }));
    }

    /**
     * Does nothing for a null or empty list, a null target or a closing Activity.
     */
    private void present(List<CollectRankLoader.Item> list, CollectRankLoader.Item target) {
        if (list == null || list.isEmpty() || target == null || !canOpen()) {
            return;
        }
        if ("quote".equals(kind)) {
            openQuotes(list, target);
        } else {
            openWorks(list, target);
        }
    }

    /**
     * Collects work ids as strings, skipping null items and ids of zero or less, and records the
     * target's index within that filtered list: for ids 0, 12, 40 and target 40, ids is ["12",
     * "40"] and index is 1. If the target was skipped, nothing opens.
     */
    private void openWorks(List<CollectRankLoader.Item> list, CollectRankLoader.Item target) {
        ArrayList<String> ids = new ArrayList<>();
        int index = -1;
        for (CollectRankLoader.Item item : list) {
            if (item == null || item.workId <= 0) {
                continue;
            }
            if (index < 0 && sameItem(item, target)) {
                index = ids.size();
            }
            ids.add(String.valueOf(item.workId));
        }
        if (index < 0) {
            return;
        }
        com.daltetec.com.xichuangzhu.utils.IntentRouter.openPoetryPager(context, ids, index, false, false);
    }

    /**
     * Same pattern for quotes: each item becomes a Review through reviewFor, items without quote
     * text are dropped, and the index counts only kept reviews before QuoteVpActivity receives the
     * list and position.
     */
    private void openQuotes(List<CollectRankLoader.Item> list, CollectRankLoader.Item target) {
        Map<Integer, Review> local = localQuotes(list);
        ArrayList<Review> reviews = new ArrayList<>();
        int index = -1;
        for (CollectRankLoader.Item item : list) {
            Review review = reviewFor(item, local);
            if (review == null) {
                continue;
            }
            if (index < 0 && sameItem(item, target)) {
                index = reviews.size();
            }
            reviews.add(review);
        }
        if (index < 0) {
            return;
        }
        context.startActivity(new Intent(context, QuoteVpActivity.class)
                .putExtra("reviewList", reviews)
                .putExtra("position", index));
    }

    /**
     * Batch-loads stored reviews for every item whose review id is positive, keyed by id, so
     * reviewFor can prefer the stored copy; with no such ids the database is not queried.
     */
    private Map<Integer, Review> localQuotes(List<CollectRankLoader.Item> list) {
        List<Integer> ids = new ArrayList<>();
        for (CollectRankLoader.Item item : list) {
            if (item != null && item.review != null && item.review.getId() != null && item.review.getId() > 0) {
                ids.add(item.review.getId());
            }
        }
        Map<Integer, Review> out = new HashMap<>();
        if (ids.isEmpty()) {
            return out;
        }
        List<Review> rows = new com.daltetec.com.xichuangzhu.dao.ReviewDao(context.getApplicationContext()).findByIds(ids);
        if (rows != null) {
            for (Review review : rows) {
                if (review != null && review.getId() != null) {
                    out.put(review.getId(), review);
                }
            }
        }
        return out;
    }

    /**
     * Picks the stored review, then the item's own review, then a new one, and fills empty quote,
     * work, author and work id from the item; the chosen object is changed in place. Returns null
     * when no quote text can be found.
     */
    private static Review reviewFor(CollectRankLoader.Item item, Map<Integer, Review> local) {
        if (item == null) {
            return null;
        }
        Review review = item.review != null && item.review.getId() != null && local != null
                ? local.get(item.review.getId())
                : null;
        if (review == null) {
            review = item.review;
        }
        if (review == null) {
            review = new Review();
        }
        if (TextUtils.isEmpty(review.getQuote())) {
            // A quote item keeps the sentence in subtitle and the work name in title; with no
            // subtitle the title is the sentence itself.
            review.setQuote(TextUtils.isEmpty(item.subtitle) ? item.title : item.subtitle);
        }
        // The work is taken from title only when a subtitle exists, since otherwise title holds
        // the sentence.
        if (TextUtils.isEmpty(review.getWork()) && !TextUtils.isEmpty(item.subtitle)) {
            review.setWork(item.title);
        }
        if (TextUtils.isEmpty(review.getAuthor())) {
            review.setAuthor(item.authorName);
        }
        if ((review.getWork_id() == null || review.getWork_id() <= 0) && item.workId > 0) {
            review.setWork_id(item.workId);
        }
        return TextUtils.isEmpty(review.getQuote()) ? null : review;
    }

    /**
     * Linear search through sameItem, so matching follows the same kind-specific rules.
     */
    private int indexOf(List<CollectRankLoader.Item> list, CollectRankLoader.Item target) {
        if (list == null || target == null) {
            return -1;
        }
        for (int i = 0; i < list.size(); i++) {
            if (sameItem(list.get(i), target)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Quotes match by review id when both ids are positive, otherwise by equal work id and equal
     * quote text. Works match only on a positive, equal work id, so two items with id 0 never
     * match.
     */
    private boolean sameItem(CollectRankLoader.Item left, CollectRankLoader.Item right) {
        if (left == null || right == null) {
            return false;
        }
        if ("quote".equals(kind)) {
            int leftId = quoteId(left);
            int rightId = quoteId(right);
            if (leftId > 0 && rightId > 0) {
                return leftId == rightId;
            }
            return left.workId == right.workId && TextUtils.equals(quoteText(left), quoteText(right));
        }
        return left.workId > 0 && left.workId == right.workId;
    }

    private static int quoteId(CollectRankLoader.Item item) {
        return item.review != null && item.review.getId() != null ? item.review.getId() : 0;
    }

    /**
     * Text for the fallback quote match: the review's quote if set, else subtitle, else title.
     */
    private static String quoteText(CollectRankLoader.Item item) {
        if (item.review != null && !TextUtils.isEmpty(item.review.getQuote())) {
            return item.review.getQuote();
        }
        return TextUtils.isEmpty(item.subtitle) ? item.title : item.subtitle;
    }

    private void openMore() {
        context.startActivity(new Intent(context, CollectRankActivity.class).putExtra("kind", kind));
    }

    /**
     * Runs at once on the main thread and otherwise posts to the main looper, so views and the
     * Activity are touched on the main thread whichever thread calls it.
     */
    private void runOnMain(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }

    /**
     * Fills one ranking row for both the RecyclerView and the preview host; index is the rank
     * index, not necessarily the position.
     */
    private void bindItem(View row, CollectRankLoader.Item item, int index, boolean divider) {
        TextView title = row.findViewById(R.id.tvCollectItemTitle);
        TextView excerpt = row.findViewById(R.id.tvCollectItemExcerpt);
        View heatBox = row.findViewById(R.id.llCollectHeatBox);
        ImageView heatIcon = row.findViewById(R.id.imgCollectHeatIcon);
        TextView heatTag = row.findViewById(R.id.tvCollectHeatTag);
        View lineSpace = row.findViewById(R.id.collect_title_space);
        String author = item.authorName == null ? "" : item.authorName.trim();

        // Quote rows show the sentence as one ellipsized line and the source as author《work》
        // beneath it, hiding the source when both parts are empty.
        if ("quote".equals(kind)) {
            String sentence = TextUtils.isEmpty(item.subtitle) ? item.title : item.subtitle;
            String work = TextUtils.isEmpty(item.subtitle) ? "" : item.title;
            title.setMaxLines(1);
            title.setEllipsize(TextUtils.TruncateAt.END);
            title.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.collect_rank_secondary_px));
            title.setText(singleLine(sentence));
            String source = authorTitle(author, work);
            if (TextUtils.isEmpty(source)) {
                excerpt.setVisibility(View.GONE);
            } else {
                excerpt.setVisibility(View.VISIBLE);
                excerpt.setText(source);
            }
        } else if (!TextUtils.isEmpty(author) && !"null".equalsIgnoreCase(author)) {
            // Works rows put author《title》 in the title when an author is present and is not the
            // text "null"; a subtitle, if any, goes below.
            title.setText(author + '\u300a' + item.title + '\u300b');
            if (TextUtils.isEmpty(item.subtitle)) {
                excerpt.setVisibility(View.GONE);
            } else {
                excerpt.setVisibility(View.VISIBLE);
                excerpt.setText(item.subtitle);
            }
        } else {
            title.setText(item.title);
            if (TextUtils.isEmpty(item.subtitle)) {
                excerpt.setVisibility(View.GONE);
            } else {
                excerpt.setVisibility(View.VISIBLE);
                excerpt.setText(item.subtitle);
            }
        }

        if (heatBox != null) {
            // The heat box is hidden when heat is zero or negative.
            heatBox.setVisibility(item.heat > 0 ? View.VISIBLE : View.GONE);
        }

        if (heatTag != null) {
            heatTag.setTypeface(Typeface.create("sans-serif", Typeface.NORMAL));
            heatTag.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.collect_rank_heat_px));
            // The tabular-number feature keeps digits the same width, so heat counts line up
            // across rows.
            heatTag.setFontFeatureSettings("tnum");
            heatTag.setText(String.valueOf(item.heat));
        }
        TextView rankText = row.findViewById(R.id.tvCollectHeatRank);
        // The icon is used only for rank indexes 0 to 2 and only when the layout has the icon
        // view.
        boolean useIcon = heatIcon != null && index >= 0 && index < HEAT_ICONS.length;
        if (heatIcon != null) {
            if (useIcon) {
                heatIcon.setVisibility(View.VISIBLE);
                heatIcon.setImageResource(HEAT_ICONS[index]);
            } else {
                heatIcon.setVisibility(View.GONE);
            }

            if (rankText != null && rankText.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) rankText.getLayoutParams();
                // With an icon the rank text moves down 2dp and the heat tag has no top margin;
                // without it the tag gets 4dp. At density 3.0 these are 6px and 12px. Both are set
                // on each bind because rows are recycled.
                p.topMargin = useIcon ? Math.round(2 * context.getResources().getDisplayMetrics().density) : 0;
                rankText.setLayoutParams(p);
            }
        }
        if (heatTag != null && heatTag.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) heatTag.getLayoutParams();
            p.topMargin = useIcon ? 0 : Math.round(4 * context.getResources().getDisplayMetrics().density);
            heatTag.setLayoutParams(p);
        }
        // lineSpace is used without a null check, so every layout bound here must contain it.
        lineSpace.setVisibility(divider ? View.VISIBLE : View.GONE);
    }

    private class ItemHolder extends RecyclerView.ViewHolder {
        ItemHolder(@NonNull View itemView) {
            super(itemView);
            // Reads the position at click time, not bind time, so it stays correct after rows
            // move.
            itemView.setOnClickListener(v -> open(getAdapterPosition()));
        }
    }

    private class MoreHolder extends RecyclerView.ViewHolder {
        private final TextView tvMore;

        MoreHolder(@NonNull View itemView) {
            super(itemView);
            tvMore = itemView.findViewById(R.id.tvCollectRankMore);
            itemView.setOnClickListener(v -> openMore());
        }

        void bind() {
            tvMore.setText(R.string.collect_rank_more);
        }
    }

    private class UpsellHolder extends RecyclerView.ViewHolder {
        UpsellHolder(@NonNull View itemView) {
            super(itemView);
        }

        /**
         * Reuses the search membership footer: a click prompts a one-month upgrade, the price
         * views are hidden, and the title and description get ranking texts, with the
         * description's top margin set to 10dp and its bottom margin to 0.
         */
        void bind() {
            SearchMembershipFooter.bind(itemView, null, v -> {
                IntentRouter.promptVipUpgradeWithMonth(context, true, 1, "36_n");
            });
            TextView title = itemView.findViewById(R.id.tvSearchMembershipTitle);
            if (title != null) {
                title.setVisibility(View.VISIBLE);
                title.setText(R.string.collect_rank_upsell_title);
            }
            TextView price = itemView.findViewById(R.id.tvSearchMembershipPrice);
            if (price != null) {
                price.setVisibility(View.GONE);
            }
            TextView priceNote = itemView.findViewById(R.id.tvSearchMembershipPriceNote);
            if (priceNote != null) {
                priceNote.setVisibility(View.GONE);
            }
            TextView time = itemView.findViewById(R.id.tvSearchMembershipTime);
            if (time != null) {
                time.setText(R.string.collect_rank_upsell_desc);
                if (time.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
                    int top = Math.round(10 * context.getResources().getDisplayMetrics().density);
                    ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) time.getLayoutParams();
                    params.topMargin = top;
                    params.bottomMargin = 0;
                    time.setLayoutParams(params);
                }
            }
        }
    }

    private class LimitHolder extends RecyclerView.ViewHolder {
        LimitHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    /**
     * Declared after the holders but used by getItemViewType and onCreateViewHolder like the other
     * type constants.
     */
    private static final int TYPE_LIMIT = 3;
}
