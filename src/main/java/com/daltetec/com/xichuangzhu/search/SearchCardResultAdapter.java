/*
 * Renders mixed search result cards with keyword highlighting, and can add one membership footer
 * after the last card. Each row's layout depends on the item kind. Quotes get a plain title, no
 * author line and a one-line preview. Books with a cover URL show the cover. submit copies the new
 * list into the adapter's own list and rebinds everything. A click goes to the item listener if
 * one is set. Otherwise openDefault routes by kind to a category search, a book intro screen or a
 * poetry detail screen.
 */
package com.daltetec.com.xichuangzhu.search;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.daltetec.com.xichuangzhu.AppPrefs;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.books.BookIntroActivity;
import com.daltetec.com.xichuangzhu.poetry.PoetryDetSecActivity;
import com.daltetec.com.xichuangzhu.poetry.PoetryDetailAct;
import com.daltetec.com.xichuangzhu.utils.ImageLoadUtils;

import java.util.ArrayList;
import java.util.List;

public class SearchCardResultAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface OnItemClickListener {
        void onClick(SearchCardResultItem item);
    }

    public interface OnUpsellClickListener {
        void onUpsellClick();
    }

    static final int TYPE_ITEM = 0;
    static final int TYPE_FOOTER = 1;

    private final Context context;
    private final List<SearchCardResultItem> items = new ArrayList<>();
    private String keyword;
    private OnItemClickListener listener;
    private OnUpsellClickListener upsellListener;
    private int highlightColor;
    private boolean showUpsell;

    public SearchCardResultAdapter(Context context) {
        this.context = context;
        this.highlightColor = context.getResources().getColor(R.color.red);
    }

    /**
     * This does not notify, so a new keyword shows only on the next bind. Set it before calling
     * submit.
     */
    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public void setOnUpsellClickListener(OnUpsellClickListener listener) {
        this.upsellListener = listener;
    }

    public void submit(List<SearchCardResultItem> next) {
        submit(next, false);
    }

    public void submit(List<SearchCardResultItem> next, boolean showUpsell) {
        items.clear();
        if (next != null) {
            items.addAll(next);
        }
        // The footer is suppressed for empty results, so it never appears without cards above it.
        this.showUpsell = showUpsell && !items.isEmpty();
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size() + (showUpsell ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        // The footer position is items.size(), the slot just after the last card.
        if (showUpsell && position == items.size()) {
            return TYPE_FOOTER;
        }
        return TYPE_ITEM;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        if (viewType == TYPE_FOOTER) {
            return new FooterHolder(inflater.inflate(R.layout.item_search_browse_membership_footer, parent, false));
        }
        return new Holder(inflater.inflate(R.layout.item_search_card_result, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        if (viewHolder instanceof FooterHolder) {
            SearchMembershipFooter.bind(viewHolder.itemView, v -> {
                if (upsellListener != null) {
                    upsellListener.onUpsellClick();
                }
            });
            return;
        }
        Holder holder = (Holder) viewHolder;
        SearchCardResultItem bind = items.get(position);
        boolean isQuote = bind.kind == SearchCardResultItem.Kind.QUOTE;

        holder.title.setTypeface(null, isQuote ? Typeface.NORMAL : Typeface.BOLD);
        // Non-quote titles get a 10 dp end margin and quotes get none. Both cases are set on every
        // bind because holders are recycled across kinds.
        setMarginEnd(holder.title, isQuote ? 0 : 10);
        holder.title.setText(SearchHighlight.mark(bind.title, keyword, highlightColor));
        if (!isQuote && !TextUtils.isEmpty(bind.authorLine)) {
            holder.author.setVisibility(View.VISIBLE);
            holder.author.setText(SearchHighlight.mark(bind.authorLine, keyword, highlightColor));
        } else {
            holder.author.setVisibility(View.GONE);
        }

        holder.preview.setMaxLines(isQuote ? 1 : 3);
        if (TextUtils.isEmpty(bind.preview)) {
            holder.preview.setVisibility(View.GONE);
        } else {
            holder.preview.setVisibility(View.VISIBLE);
            holder.preview.setText(SearchHighlight.mark(bind.preview, keyword, highlightColor));
        }

        // The image is cleared when no cover is shown, so a recycled holder does not keep a
        // previous book's cover. cover is null-checked because findViewById returns null when the
        // layout lacks iv_cover.
        boolean showCover = bind.kind == SearchCardResultItem.Kind.BOOK && !TextUtils.isEmpty(bind.coverUrl);
        if (holder.cover != null) {
            if (showCover) {
                holder.cover.setVisibility(View.VISIBLE);
                ImageLoadUtils.loadImageSimple(bind.coverUrl, holder.cover);
            } else {
                holder.cover.setVisibility(View.GONE);
                holder.cover.setImageDrawable(null);
            }
        }

        // The divider is hidden only under the final card when no footer follows. When the footer
        // is shown, the last card keeps its divider.
        boolean lastRow = position >= items.size() - 1 && !showUpsell;
        holder.div.setVisibility(lastRow ? View.GONE : View.VISIBLE);
        // The click listener is replaced on every bind, so it always refers to the item currently
        // bound.
        holder.itemView.setOnClickListener(v -> {
            if (listener != null) {
                listener.onClick(bind);
                return;
            }
            openDefault(bind);
        });
    }

    static final class FooterHolder extends RecyclerView.ViewHolder {

        FooterHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    /**
     * CATEGORY items open the library category search. BOOK items open the book intro with a
     * "bookId" extra, but only when bookObjectId is set; otherwise the click does nothing. Any
     * other kind needs a workId greater than 0.
     */
    private void openDefault(SearchCardResultItem item) {
        if (item.kind == SearchCardResultItem.Kind.CATEGORY) {
            LibraryCategorySearch.open(context, item);
            return;
        }
        if (item.kind == SearchCardResultItem.Kind.BOOK) {
            if (item.bookObjectId != null) {
                context.startActivity(new Intent(context, BookIntroActivity.class).putExtra("bookId", item.bookObjectId));
            }
            return;
        }
        if (item.workId != null && item.workId > 0) {
            Intent intent;
            // A TRANS_LAYOUT value of 2 opens PoetryDetSecActivity, and any other value opens
            // PoetryDetailAct. Both get the same "workId" extra.
            if (AppPrefs.getDefaultedInt(context, "TRANS_LAYOUT") == 2) {
                intent = new Intent(context, PoetryDetSecActivity.class);
            } else {
                intent = new Intent(context, PoetryDetailAct.class);
            }
            intent.putExtra("workId", item.workId);
            context.startActivity(intent);
        }
    }

    /**
     * Converts dp to px using the display density, so 10 dp at density 3 gives 30 px. It does
     * nothing for views without margin params. It also skips setLayoutParams when the margin is
     * already right, which avoids an extra layout request.
     */
    private void setMarginEnd(View view, int dp) {
        if (!(view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams)) {
            return;
        }
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        int px = Math.round(dp * context.getResources().getDisplayMetrics().density);
        if (lp.getMarginEnd() == px) {
            return;
        }
        lp.setMarginEnd(px);
        view.setLayoutParams(lp);
    }

    /**
     * The child views are looked up once per holder and reused on every bind.
     */
    static class Holder extends RecyclerView.ViewHolder {
        final ImageView cover;
        final TextView title;
        final TextView author;
        final TextView preview;
        final View div;

        Holder(@NonNull View itemView) {
            super(itemView);
            cover = itemView.findViewById(R.id.iv_cover);
            title = itemView.findViewById(R.id.tv_title);
            author = itemView.findViewById(R.id.tv_author);
            preview = itemView.findViewById(R.id.tv_preview);
            div = itemView.findViewById(R.id.div);
        }
    }
}
