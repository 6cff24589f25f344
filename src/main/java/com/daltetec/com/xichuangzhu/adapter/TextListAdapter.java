/*
 * Specializes LoadingListAdapter so each list item shows as a single text row. createItemView
 * inflates item_text_only into a TextOnlyViewHolder, and bindItem writes the item's string into
 * its title view.
 */
package com.daltetec.com.xichuangzhu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.viewholder.TextOnlyViewHolder;

import java.util.List;

public class TextListAdapter extends LoadingListAdapter {

    public TextListAdapter(Context context) {
        super(context);
    }

    public TextListAdapter(Context context, List list) {
        super(context, list);
    }

    @Override
    protected void bindItem(RecyclerView.ViewHolder viewHolder, int position) {
        // The parent's binding runs first. Only String items in a TextOnlyViewHolder then get
        // their title set, so other items and holders keep whatever the parent did.
        super.bindItem(viewHolder, position);
        if (viewHolder instanceof TextOnlyViewHolder) {
            TextOnlyViewHolder holder = (TextOnlyViewHolder) viewHolder;
            if (items.get(position) instanceof String) {
                String tag = (String) items.get(position);
                holder.getTitleView().setText(tag);
            }
        }
    }

    @Override
    protected RecyclerView.ViewHolder createItemView(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context)
                .inflate(R.layout.item_text_only, parent, false);
        return new TextOnlyViewHolder(view);
    }

}
