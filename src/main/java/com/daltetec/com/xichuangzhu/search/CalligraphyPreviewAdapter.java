/*
 * Displays a list of image previews. submit replaces the whole item list and redraws it.
 * onCreateViewHolder inflates one cell layout and keeps its image and caption views in a Holder.
 * onBindViewHolder then loads each item's image URL into that image, sets its caption and attaches
 * the one shared click listener.
 */
package com.daltetec.com.xichuangzhu.search;

import android.content.Context;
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

/**
 * 书法 / 原流横向预览缩略图。
 */
public class CalligraphyPreviewAdapter extends RecyclerView.Adapter<CalligraphyPreviewAdapter.Holder> {

    private final Context context;
    private final List<CalligraphyPreviewHelper.Item> items = new ArrayList<>();
    /**
     * One listener is shared by every cell and is read at bind time, so setting it later only
     * reaches cells that are bound afterwards.
     */
    private View.OnClickListener itemClickListener;

    public CalligraphyPreviewAdapter(Context context) {
        this.context = context;
    }

    public void setOnItemClickListener(View.OnClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * Copies the data into the adapter's own list instead of keeping the caller's list; null
     * clears every cell, and notifyDataSetChanged redraws all cells because no per-item diff is
     * computed.
     */
    public void submit(List<CalligraphyPreviewHelper.Item> data) {
        items.clear();
        if (data != null) {
            items.addAll(data);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        CalligraphyPreviewHelper.Item item = items.get(position);
        ImageLoadUtils.loadImageSimple(item.imageUrl, holder.image);
        // A null caption becomes an empty string, so a recycled cell does not keep the text of its
        // previous item.
        holder.caption.setText(item.caption != null ? item.caption : "");
        holder.itemView.setOnClickListener(itemClickListener);
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_results_calligraphy, parent, false);
        return new Holder(view);
    }

    static class Holder extends RecyclerView.ViewHolder {
        final ImageView image;
        final TextView caption;

        Holder(@NonNull View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.item_calligraphy_img);
            caption = itemView.findViewById(R.id.item_calligraphy_caption);
        }
    }
}
