/*
 * Wraps a row with a title and two ImageViews, the left from itemIcon and the right from
 * itemIcon2, resolved once in the constructor and exposed by getters.
 */
package com.daltetec.com.xichuangzhu.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.daltetec.com.xichuangzhu.R;

public class DoubleImageViewHolder extends PlainViewHolder {


    private ImageView leftImageView;
    private ImageView rightImageView;

    private TextView titleView;




    /**
     * The fields are private and set only here, so an id missing from the layout shows up as null
     * from the matching getter.
     */
    public DoubleImageViewHolder(@NonNull View itemView) {
        super(itemView);
        titleView = itemView.findViewById(R.id.title);
        leftImageView = itemView.findViewById(R.id.itemIcon);
        rightImageView = itemView.findViewById(R.id.itemIcon2);
    }

    public ImageView getRightImageView() {
        return rightImageView;
    }

    public ImageView getLeftImageView() {
        return leftImageView;
    }

    public TextView getTitleView() {
        return titleView;
    }




}
