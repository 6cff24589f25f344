/*
 * Holds a row's image and title views, resolved once in the constructor from R.id.image and
 * R.id.itemName and returned by getters.
 */
package com.daltetec.com.xichuangzhu.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.daltetec.com.xichuangzhu.R;

public class ImageTitleViewHolder extends PlainViewHolder {


      ImageView imageView;

      TextView titleView;



    /**
     * The fields are package-private, so other classes in this package can also assign them
     * directly.
     */
    public ImageTitleViewHolder(@NonNull View itemView) {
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
