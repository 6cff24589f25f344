/*
 * Holds one row's circular avatar plus its name, subtitle and time text views, found once by id so
 * binding code can reach them through getters.
 */
package com.daltetec.com.xichuangzhu.viewholder;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.widget.CircleImageView;

public class CircleAvatarViewHolder extends PlainViewHolder {

    CircleImageView avatarView;
    TextView nameView;
    TextView subtitleView;
    TextView timeView;


    /**
     * The lookups read from itemView, so the layout needs the ids avatar, itemName, tv_time and
     * subtitle. Any id it lacks gives a null field.
     */
    public CircleAvatarViewHolder(@NonNull View itemView) {
        super(itemView);
        avatarView = itemView.findViewById(R.id.avatar);
        nameView = itemView.findViewById(R.id.itemName);
        timeView = itemView.findViewById(R.id.tv_time);
        subtitleView = itemView.findViewById(R.id.subtitle);

    }

    public CircleImageView getAvatarView() {
        return avatarView;
    }


    public TextView getTimeView() {
        return timeView;
    }

    public TextView getNameView() {
        return nameView;
    }

    public TextView getSubtitleView() {
        return subtitleView;
    }
}
