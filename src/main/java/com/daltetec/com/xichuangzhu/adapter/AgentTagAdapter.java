/*
 * Shows agent tags as selectable cards with a checkmark that toggles on tap. The base class
 * supplies the context and items. createItemView makes an ImageTitleCardViewHolder for each row,
 * and bindItem fills it only for AgentTag items in that holder type, so the checkmark mirrors the
 * tag's selected flag at the last bind.
 */
package com.daltetec.com.xichuangzhu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.model.AgentTag;
import com.daltetec.com.xichuangzhu.viewholder.ImageTitleCardViewHolder;

import java.util.List;

public class AgentTagAdapter extends LoadingListAdapter{
    public AgentTagAdapter(Context context) {
        super(context);
    }

    public AgentTagAdapter(Context context, List items) {
        super(context, items);
    }

    @Override
    protected void bindItem(RecyclerView.ViewHolder holder, int position) {
        super.bindItem(holder, position);
        if (holder instanceof ImageTitleCardViewHolder) {
            ImageTitleCardViewHolder bookHolder = (ImageTitleCardViewHolder) holder;
            if (items.get(position) instanceof AgentTag) {
                AgentTag agentTag = (AgentTag) items.get(position);
                bookHolder.getTitleView().setText(agentTag.getName());
                // 对勾
                if (agentTag.isSelected()) {
                    bookHolder.getImageView().setVisibility(View.VISIBLE);
                }else {
                    bookHolder.getImageView().setVisibility(View.GONE);
                }
                // Each tap flips only this tag's flag and rebinds the whole list, so any number of
                // tags can be selected together. The choice lives in the AgentTag objects, not in
                // the adapter.
                bookHolder.getItemView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        agentTag.setSelected(!agentTag.isSelected());
                        notifyDataSetChanged();

                    }
                });
            }
        }
    }

    @Override
    protected RecyclerView.ViewHolder createItemView(ViewGroup parent, int viewType) {
        return new ImageTitleCardViewHolder(LayoutInflater.from(context).inflate(R.layout.agent_select_tag_item, parent, false));
    }
}
