package com.fenrerex.reader.adapter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A list adapter whose rows report clicks by position.
 */
public abstract class ItemClickAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }
}
