/*
 * Shows agents as avatar rows in a list whose items and context come from the base class.
 * createItemView inflates each row as a CircleAvatarViewHolder. bindItem loads the agent's image
 * from its URL, puts the name and intro in the name and time views, and puts a relative update
 * time in the subtitle.
 */
package com.daltetec.com.xichuangzhu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.model.Agent;
import com.daltetec.com.xichuangzhu.utils.DateTimeUtils;
import com.daltetec.com.xichuangzhu.utils.ImageLoader2;
import com.daltetec.com.xichuangzhu.viewholder.CircleAvatarViewHolder;

import java.util.List;

public class AgentListAdapter extends LoadingListAdapter{
    public AgentListAdapter(Context context, List items) {
        super(context, items);
    }

    @Override
    protected void bindItem(RecyclerView.ViewHolder holder, int position) {
        super.bindItem(holder, position);
        // Rows with another holder type or a non-Agent item get nothing more from this method.
        if (holder instanceof CircleAvatarViewHolder) {
            CircleAvatarViewHolder avatarHolder = (CircleAvatarViewHolder) holder;
            if (items.get(position) instanceof Agent) {
                Agent agent = (Agent) items.get(position);
                ImageLoader2.loadUrlImage(context, agent.getUrl(), avatarHolder.getAvatarView());
                avatarHolder.getNameView().setText(agent.getName());
                // The view named for time holds the intro text; the time itself goes to the
                // subtitle below.
                avatarHolder.getTimeView().setText(agent.getIntro());
                // With no update time, the subtitle is cleared in this bind.
                if (agent.getUpdatedAt() != null) {
                    String time = DateTimeUtils.formatRelativeTime(agent.getUpdatedAt());
                    avatarHolder.getSubtitleView().setText(time);
                } else {
                    avatarHolder.getSubtitleView().setText("");
                }
            }
        }
    }

    @Override
    protected RecyclerView.ViewHolder createItemView(ViewGroup parent, int viewType) {
        return new CircleAvatarViewHolder(LayoutInflater.from(context).inflate(R.layout.agent_list_item, parent, false));
    }
}
