/*
 * Lists reviews, each a quote with its author and work, optionally ending in a membership upsell
 * row. A review row uses one of two layouts, chosen by showBackground when the holder is created,
 * and both highlight the search keyword in the highlight color. Tapping a review opens
 * QuoteVpActivity with the whole review list and the tapped index, while a long press on the plain
 * layout passes the index to OnReviewLongClickListener. Notes stored by review id through
 * putReviewNote appear under the matching reviews in the plain layout only.
 */
package com.daltetec.com.xichuangzhu.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.model.Review;
import com.daltetec.com.xichuangzhu.poetry.QuoteVpActivity;
import com.daltetec.com.xichuangzhu.search.MembershipGate;
import com.daltetec.com.xichuangzhu.search.SearchHighlight;
import com.daltetec.com.xichuangzhu.search.SearchMembershipFooter;
import com.daltetec.com.xichuangzhu.widget.ViewVisibilityUtils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ReviewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_ITEM = 0;
    private static final int TYPE_UPSELL = 1;
    private final int highlightColor;
    /**
     * Notes keyed by review id, read only by ReviewItemHolder and kept until clearReviewNotes is
     * called.
     */
    private final Map<Integer, String> reviewNotes = new HashMap<>();
    private boolean isLoading;
    private Context context;
    private List<Review> reviews;
    private OnReviewLongClickListener listener;
    private boolean showBackground;
    private String keyword;
    private boolean showUpsell;

    public interface OnReviewLongClickListener{
        void onItemLongClick(int index);
    }

    public ReviewAdapter(Context context, List<Review> reviews) {
        this.context = context;
        this.reviews = reviews;
        highlightColor = ContextCompat.getColor(context, R.color.highlightwork);
    }

    @Override
    public int getItemCount() {
        int reviewCount = reviews == null ? 0 : reviews.size();
        // The upsell row is added only when there is at least one review: 3 reviews with
        // showUpsell give 4 rows, while 0 reviews give 0.
        return reviewCount + (showUpsell && reviewCount > 0 ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        // The upsell row is the one just past the last review, so with 3 reviews position 3 is the
        // upsell.
        if (showUpsell && reviews != null && position == reviews.size()) {
            return TYPE_UPSELL;
        }
        return TYPE_ITEM;
    }

    public void clearReviewNotes() {
        reviewNotes.clear();
    }

    public void putReviewNote(int reviewId, String content) {
        // Non-positive ids and empty notes are ignored, so removing notes goes through
        // clearReviewNotes.
        if (reviewId > 0 && !TextUtils.isEmpty(content)) {
            reviewNotes.put(reviewId, content);
        }
    }

    public void setShowBackground(boolean showBackground) {
        this.showBackground = showBackground;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public void setListener(OnReviewLongClickListener listener) {
        this.listener = listener;
    }

    public void setShowUpsell(boolean showUpsell) {
        // An unchanged value skips the redraw; a real change redraws every row because the row
        // count may change.
        if (this.showUpsell == showUpsell) {
            return;
        }
        this.showUpsell = showUpsell;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof UpsellHolder) {
            // The footer's click hands this adapter's context to MembershipGate.allowMember.
            SearchMembershipFooter.bind(holder.itemView, v -> MembershipGate.allowMember(context));
            return;
        }
        if(holder instanceof ReviewHolder){
            ((ReviewHolder) holder).bindReview(position);
        }else{
            ((ReviewItemHolder) holder).initData(position);
        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_UPSELL) {
            return new UpsellHolder(LayoutInflater.from(context).inflate(R.layout.item_search_section_upsell, parent, false));
        }
        // showBackground is read only here, so it applies to holders created after it is set;
        // those rows get the translucent rounded background.
        if(showBackground){
            View view = LayoutInflater.from(context).inflate(R.layout.item_quotations_qv, parent, false);
            view.setBackgroundResource(R.drawable.translucency1_circle_bg);
            return new ReviewHolder(view);
        }else{
            return new ReviewItemHolder(LayoutInflater.from(context).inflate(R.layout.item_review, parent,  false));
        }
    }

    private void openReview(int position) {
        // Out-of-range positions, such as -1 for a row no longer bound, are ignored instead of
        // opening the screen.
        if (position < 0 || reviews == null || position >= reviews.size()) {
            return;
        }
        Intent intent = new Intent(context, QuoteVpActivity.class);
        // The list is cast to Serializable, so the reviews list given to the constructor must be a
        // serializable list type.
        intent.putExtra("reviewList", (Serializable) reviews);
        intent.putExtra("position", position);
        intent.putExtra("fromCollect", true);
        context.startActivity(intent);
    }

    static final class UpsellHolder extends RecyclerView.ViewHolder {
        UpsellHolder(View view) {
            super(view);
        }
    }

    class ReviewHolder extends RecyclerView.ViewHolder {
        private final TextView quoteView;
        private final TextView badgeView;
        private final TextView subtitleView;
        private final TextView sourceView;

        ReviewHolder(View view) {
            super(view);
            quoteView = view.findViewById(R.id.tvQV);
            subtitleView = view.findViewById(R.id.tvReviewMark);
            badgeView = view.findViewById(R.id.tv_source);
            sourceView = view.findViewById(R.id.tvQVSource);
            view.setOnClickListener(v -> handleItemClick(ReviewAdapter.this, getAdapterPosition()));
        }

        void bindReview(int position) {
            // The badge shows on every review except the last: with 3 reviews, positions 0 and 1
            // show it and position 2 hides it.
            ViewVisibilityUtils.setBadgeVisibility(itemView, position + 1 < reviews.size());
            Review r = reviews.get(position);
            quoteView.setText(SearchHighlight.mark(r.getQuote(), keyword, highlightColor));
            // Cleared on each bind so a reused holder shows no leftover text.
            subtitleView.setText("");
            badgeView.setText("");
            sourceView.setText(SearchHighlight.mark((r.getAuthor() + "《" + r.getWork() + "》"), keyword, highlightColor));
        }
    }

    class ReviewItemHolder extends RecyclerView.ViewHolder{
        TextView quoteView;
        TextView sourceView;
        TextView noteView;
        ImageView iconView;
        public ReviewItemHolder(View itemView) {
            super(itemView);
            quoteView = itemView.findViewById(R.id.tv_quote);
            sourceView = itemView.findViewById(R.id.tv_source);
            noteView = itemView.findViewById(R.id.v_inspiration);
            iconView = itemView.findViewById(R.id.iv_inspiration);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    handleItemClick(ReviewAdapter.this, getAdapterPosition());
                }
            });
            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Returns true on every path, so the long press is consumed even when no
                    // listener is set or the index is out of range.
                    if(getListener(ReviewAdapter.this)==null|| getReviews(ReviewAdapter.this)==null){
                        return true;
                    }
                    int index = getBindingAdapterPosition();
                    if(index>=0&&index< getReviews(ReviewAdapter.this).size()){
                        getListener(ReviewAdapter.this).onItemLongClick(index);
                    }
                    return true;
                }
            });
        }
        public void initData(int position){
            Review review = reviews.get(position);
            quoteView.setText(SearchHighlight.mark(review.getQuote(), keyword, highlightColor));
            sourceView.setText(SearchHighlight.mark((review.getAuthor()+"《"+review.getWork()+"》"), keyword, highlightColor));
            // Notes are looked up by the review's id, not by its position.
            String note = reviewNotes.get(review.getId());
            // Layouts without a note view stop after the quote and source.
            if (noteView == null) {
                return;
            }
            if (TextUtils.isEmpty(note)) {
                noteView.setVisibility(View.GONE);
            } else {
                noteView.setVisibility(View.VISIBLE);
                noteView.setText(note);
            }
        }
    }

    /**
     * These static forwarders let the inner holder classes reach the adapter's listener, reviews
     * and openReview.
     */
    private static OnReviewLongClickListener getListener(ReviewAdapter adapter) {
        return adapter.listener;
    }

    private static List getReviews(ReviewAdapter adapter) {
        return adapter.reviews;
    }

    private static void handleItemClick(ReviewAdapter adapter, int i) {
        adapter.openReview(i);
    }
}
