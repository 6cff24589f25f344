/*
 * Shows a list of Review quotes as cards, each with the quote text and an author/work line. The
 * current search keyword is marked with a background colour in both texts, using SearchHighlight.
 * The list is kept as the reference passed in. Changing the keyword rebinds every card, and a tap
 * on a card passes its Review to the registered listener.
 */
package com.daltetec.com.xichuangzhu.search;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.model.Review;
import com.daltetec.com.xichuangzhu.utils.StringUtils;

import java.util.List;

final class SearchBrowseQuoteCardAdapter extends RecyclerView.Adapter<SearchBrowseQuoteCardAdapter.Holder> {

    interface OnQuoteClickListener {
        void onQuoteClick(Review review);
    }

    private final Context context;
    private final List<Review> quotes;
    /**
     * Resolved once here and reused for every highlighted span.
     */
    private final int highlightColor;
    private String keyword;
    private OnQuoteClickListener listener;

    SearchBrowseQuoteCardAdapter(Context context, List<Review> quotes) {
        this.context = context;
        this.quotes = quotes;
        this.highlightColor = ContextCompat.getColor(context, R.color.search_highlight);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so no binding or click handling reaches it.
        return quotes == null ? 0 : quotes.size();
    }

    void setKeyword(String keyword) {
        this.keyword = keyword;
        // Every visible card's highlighting depends on the keyword, so all rows are rebound.
        notifyDataSetChanged();
    }

    void setOnQuoteClickListener(OnQuoteClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        holder.bind(quotes.get(position));
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context)
                .inflate(R.layout.item_search_browse_quote_card, parent, false);
        return new Holder(view);
    }

    class Holder extends RecyclerView.ViewHolder {
        private final TextView quoteView;
        private final TextView metaView;

        Holder(@NonNull View itemView) {
            super(itemView);
            quoteView = itemView.findViewById(R.id.quote_text);
            metaView = itemView.findViewById(R.id.meta_text);
            itemView.setOnClickListener(v -> {
                // The position is read when the tap happens rather than stored at bind time. It is
                // negative when the holder has no adapter position, and that case is ignored
                // below.
                int position = getAdapterPosition();
                if (position < 0 || quotes == null || position >= quotes.size()) return;
                if (listener != null) {
                    listener.onQuoteClick(quotes.get(position));
                }
            });
        }

        void bind(Review review) {
            String quote = StringUtils.trimOrEmpty(review.getQuote());
            quoteView.setText(SearchHighlight.markBackground(quote, keyword, highlightColor));
            String meta = StringUtils.formatWithTitle(review.getAuthor(), review.getWork());
            metaView.setText(SearchHighlight.markBackground(meta, keyword, highlightColor));
            // The text is set before the visibility check, so a blank meta line leaves no empty
            // gap under the quote.
            metaView.setVisibility(StringUtils.isBlank(meta) ? View.GONE : View.VISIBLE);
        }
    }
}
