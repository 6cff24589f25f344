/*
 * Shows a list of agent categories as title rows with a checkmark and lets the user toggle each
 * one on or off. The base class supplies the context and the items list. createItemView inflates
 * each row as an ImageTitleViewHolder, and bindItem fills a row only when both the holder and the
 * item have the expected types.
 */
package com.daltetec.com.xichuangzhu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.model.AgentCategory;
import com.daltetec.com.xichuangzhu.viewholder.ImageTitleViewHolder;

import java.util.List;

public class AgentCategoryAdapter extends LoadingListAdapter{
    public AgentCategoryAdapter(Context context) {
        super(context);
    }

    public AgentCategoryAdapter(Context context, List items) {
        super(context, items);
    }

    @Override
    protected void bindItem(RecyclerView.ViewHolder holder, int position) {
        super.bindItem(holder, position);
        // Rows with another holder type or a non-AgentCategory item get nothing more from this
        // method.
        if (holder instanceof ImageTitleViewHolder) {
            ImageTitleViewHolder bookHolder = (ImageTitleViewHolder) holder;
            if (items.get(position) instanceof AgentCategory) {
                AgentCategory category = (AgentCategory) items.get(position);
                // 标题
                bookHolder.getTitleView().setText(category.getName());
                // 对勾
                if (category.isSelected()) {
                    bookHolder.getImageView().setVisibility(View.VISIBLE);
                }else {
                    bookHolder.getImageView().setVisibility(View.GONE);
                }
                // The click flips only this category's flag and redraws the whole list, so several
                // categories can be selected at once. The checkmark follows from the visibility
                // branch above on the next bind.
                bookHolder.getItemView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        category.setSelected(!category.isSelected());
                        notifyDataSetChanged();

                    }
                });
            }
        }
    }

    @Override
    protected RecyclerView.ViewHolder createItemView(ViewGroup parent, int viewType) {
        return new ImageTitleViewHolder(LayoutInflater.from(context).inflate(R.layout.agent_select_item, parent, false));
    }
}
