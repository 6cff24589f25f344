/*
 * Shows voice options as rows with an avatar, a name and a line of tag labels, and highlights the
 * selected one. bindItem starts from the app's color resources. When the hosting context is
 * VoiceSelectActivity with isFollowPlayerBg on, it swaps in that activity's colors so the list
 * matches it. The row is then rebuilt from the AgentVoice2 item, with a fresh set of tag views on
 * each bind.
 */
package com.daltetec.com.xichuangzhu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.audios.VoiceSelectActivity;
import com.daltetec.com.xichuangzhu.model.AgentVoice2;
import com.daltetec.com.xichuangzhu.model.AgentVoiceTag;
import com.daltetec.com.xichuangzhu.utils.ImageLoader2;
import com.daltetec.com.xichuangzhu.viewholder.AvatarLinksViewHolder;

import java.util.List;

public class VoiceListAdapter extends LoadingListAdapter{
    public VoiceListAdapter(Context context) {
        super(context);
    }

    public VoiceListAdapter(Context context, List items) {
        super(context, items);
    }
    @Override
    protected void bindItem(RecyclerView.ViewHolder holder, final int position) {
        super.bindItem(holder, position);
        if (holder instanceof AvatarLinksViewHolder) {
            final AvatarLinksViewHolder voiceHolder = (AvatarLinksViewHolder) holder;
            // Only AgentVoice2 items in an AvatarLinksViewHolder are bound; other rows get nothing
            // more here.
            if (items.get(position) instanceof AgentVoice2) {
                AgentVoice2 agent = (AgentVoice2) items.get(position);
                int bgColor = ContextCompat.getColor(context, R.color.track_bg_color);
                int selectBgColor = ContextCompat.getColor(context, R.color.track_prime_color);
                int textColor = ContextCompat.getColor(context, R.color.track_text_color);
                int secondaryTextColor = ContextCompat.getColor(context, R.color.light_text);
                int dividerColor = ContextCompat.getColor(context, R.color.bg_f2);
                // The palette is read from the activity on every bind, so a change there shows
                // once the list is redrawn.
                if (context instanceof VoiceSelectActivity) {
                    VoiceSelectActivity activity = (VoiceSelectActivity) context;
                        if (activity.isFollowPlayerBg()) {
                            bgColor = activity.getBgColor();
                            selectBgColor = activity.getAccentColor();
                            textColor = activity.getTextColor();
                            secondaryTextColor = activity.getSecondaryTextColor();
                            dividerColor = activity.getStrokeColor();
                        }
                }
                // Selection changes only the right layout's background: the accent color when
                // selected, the base background otherwise.
                if (agent.isSelected()) {
                    voiceHolder.getRightLayout().setBackgroundColor(selectBgColor);
                }else {
                    voiceHolder.getRightLayout().setBackgroundColor(bgColor);
                }
                String avatarUrl = agent.getAvatarUrl();
                ImageLoader2.loadUrlImage(context, avatarUrl, voiceHolder.getAvatarView());
                voiceHolder.getTitleView().setText(agent.getName());
                voiceHolder.getTitleView().setTextColor(textColor);
                // The divider is looked up by id and may be missing from the layout, so it is
                // colored only when found.
                View divider = voiceHolder.itemView.findViewById(R.id.vli_divider);
                if (divider != null) {
                    divider.setBackgroundColor(dividerColor);
                }
                ViewGroup container = voiceHolder.getLeftLayout();
                // A recycled holder still holds the previous voice's tags, so the container is
                // emptied before this voice's tags are added.
                container.removeAllViews();
                List<AgentVoiceTag> tags = agent.getTags();
                if (tags != null && tags.size() > 0) {
                    for (int i = 0; i < tags.size(); i++) {
                        // Because the tag view is inflated with no parent, the layout params of
                        // the tag layout's root are dropped, and addView uses the container's
                        // defaults.
                        View tagView = LayoutInflater.from(context).inflate(R.layout.voice_tag_item, null, false);
                        View leftLine = tagView.findViewById(R.id.tag_left_line);
                        TextView nameText = tagView.findViewById(R.id.tag_name);
                        // The separator line is hidden before the first tag only; for example,
                        // three tags show lines before the second and third.
                        if (i == 0) {
                            leftLine.setVisibility(View.GONE);
                        }else {
                            leftLine.setVisibility(View.VISIBLE);
                            leftLine.setBackgroundColor(dividerColor);
                        }

                        nameText.setText(tags.get(i).getName());
                        nameText.setTextColor(secondaryTextColor);
                        container.addView(tagView);
                    }
                }
            }
        }

    }

    @Override
    protected RecyclerView.ViewHolder createItemView(ViewGroup parent, int viewType) {
        return new AvatarLinksViewHolder(LayoutInflater.from(context).inflate(R.layout.agent_avatar_links_item, parent, false));
    }

}
