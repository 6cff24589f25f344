/*
 * Shows calligraphy preview items as a list of images with captions, optionally followed by one
 * membership upsell footer. submit replaces the whole list and sets whether the footer appears.
 * getItemCount and getItemViewType both rely on the footer sitting at index items.size(). Item
 * taps and footer taps are passed to a single Listener that may be absent.
 */
package com.daltetec.com.xichuangzhu.search;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.utils.ImageLoadUtils;

import java.util.ArrayList;
import java.util.List;

public class CalligraphyOriginAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    static final int TYPE_ITEM = 0;
    static final int TYPE_FOOTER = 1;

    /**
     * onItemClick receives the tapped position and its image view, e.g. for a shared-element
     * transition.
     */
    interface Listener {
        void onItemClick(int position, ImageView sharedImage);

        void onUpsellClick();
    }

    private final Context context;
    private final List<CalligraphyPreviewHelper.Item> items = new ArrayList<>();
    /**
     * When true, the adapter reports one extra row after the items for the footer.
     */
    private boolean showUpsell;
    private Listener listener;

    public CalligraphyOriginAdapter(Context context) {
        this.context = context;
    }

    void setListener(Listener l) {
        this.listener = l;
    }

    @Override
    public int getItemCount() {
        // With 3 items and the upsell on this returns 4; with it off, 3.
        return items.size() + (showUpsell ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        // Only the position just past the last item is the footer, e.g. position 3 for three
        // items.
        if (showUpsell && position == items.size()) {
            return TYPE_FOOTER;
        }
        return TYPE_ITEM;
    }

    /**
     * Replaces the contents rather than appending; a null list leaves the adapter with no items
     * and possibly just the footer.
     */
    void submit(List<CalligraphyPreviewHelper.Item> data, boolean upsell) {
        items.clear();
        if (data != null) {
            items.addAll(data);
        }
        this.showUpsell = upsell;
        notifyDataSetChanged();
    }

    /**
     * Returns the adapter's own live list, so changing it without notifying leaves the view stale.
     */
    List<CalligraphyPreviewHelper.Item> items() {
        return items;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        if (viewType == TYPE_FOOTER) {
            View v = inflater.inflate(R.layout.item_search_upsell_footer, parent, false);
            // The footer background is set transparent after inflation, whatever the layout
            // specifies.
            v.setBackgroundColor(Color.TRANSPARENT);
            return new FooterHolder(v);
        }
        View v = inflater.inflate(R.layout.item_calligraphy_origin_result, parent, false);
        return new ItemHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The footer is checked first because position items.size() has no item to read.
        if (holder instanceof FooterHolder) {
            ((FooterHolder) holder).bind(listener);
            return;
        }
        CalligraphyPreviewHelper.Item item = items.get(position);
        ItemHolder h = (ItemHolder) holder;
        ImageLoadUtils.loadImageSimple(item.imageUrl, h.image);
        h.caption.setText(item.caption != null ? item.caption : "");
        h.itemView.setOnClickListener(v -> {
            if (listener != null) {
                // The position is read when the tap happens, so it stays correct if rows moved
                // after binding.
                listener.onItemClick(h.getBindingAdapterPosition(), h.image);
            }
        });
    }

    static class ItemHolder extends RecyclerView.ViewHolder {
        final ImageView image;
        final TextView caption;

        ItemHolder(@NonNull View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.image);
            caption = itemView.findViewById(R.id.caption);
        }
    }

    static class FooterHolder extends RecyclerView.ViewHolder {
        FooterHolder(@NonNull View itemView) {
            super(itemView);
        }

        /**
         * The listener is passed in at bind time, so a listener set later only reaches footers
         * bound after that.
         */
        void bind(Listener listener) {
            SearchMembershipFooter.bind(itemView, v -> {
                if (listener != null) {
                    listener.onUpsellClick();
                }
            });
        }
    }
}
