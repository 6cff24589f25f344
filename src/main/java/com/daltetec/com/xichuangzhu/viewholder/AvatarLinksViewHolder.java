/*
 * Caches one RecyclerView row's circular avatar, title and two side LinearLayouts, so binding code
 * can fill them without repeated lookups; it adds no behavior beyond PlainViewHolder.
 */
package com.daltetec.com.xichuangzhu.viewholder;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.widget.CircleImageView;

public class AvatarLinksViewHolder extends PlainViewHolder {


    CircleImageView avatarView;
    TextView titleView;

    LinearLayout  leftLayout;
    LinearLayout  rightLayout;


    /**
     * Each child is looked up once, at construction. An id missing from the inflated layout leaves
     * that field null, and its getter then returns null.
     */
    public AvatarLinksViewHolder(@NonNull View itemView) {
        super(itemView);
        titleView = itemView.findViewById(R.id.itemName);
        avatarView = itemView.findViewById(R.id.avatar);
        leftLayout = itemView.findViewById(R.id.layout_hmd);
        rightLayout = itemView.findViewById(R.id.layout_search);
    }

    public CircleImageView getAvatarView() {
        return avatarView;
    }

    public LinearLayout getLeftLayout() {
        return leftLayout;
    }

    public LinearLayout getRightLayout() {
        return rightLayout;
    }

    public TextView getTitleView() {
        return titleView;
    }
}
