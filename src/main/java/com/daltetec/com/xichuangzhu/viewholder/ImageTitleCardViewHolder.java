/*
 * Holds a card row's image and title, found once from R.id.image and R.id.itemName. Its lookups
 * match ImageTitleViewHolder's, so the two differ only in type.
 */
package com.daltetec.com.xichuangzhu.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.daltetec.com.xichuangzhu.R;

public class ImageTitleCardViewHolder extends PlainViewHolder {


      ImageView imageView;
      TextView titleView;




    public ImageTitleCardViewHolder(@NonNull View itemView) {
        super(itemView);
        titleView = itemView.findViewById(R.id.itemName);
        imageView = itemView.findViewById(R.id.image);
    }

    public ImageView getImageView() {
        return imageView;
    }

    public TextView getTitleView() {
        return titleView;
    }




}
