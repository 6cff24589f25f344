/*
 * Binds a row made of an icon and a title, looked up once from itemIcon and title and kept in
 * final fields.
 */
package com.daltetec.com.xichuangzhu.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.daltetec.com.xichuangzhu.R;

public class ImageAndTextViewHolder extends PlainViewHolder {

    private final ImageView imageView;
    private final TextView titleView;

    /**
     * Because the fields are final, the two references cannot be rebound after construction.
     */
    public ImageAndTextViewHolder(@NonNull View itemView) {
        super(itemView);
        imageView = itemView.findViewById(R.id.itemIcon);
        titleView = itemView.findViewById(R.id.title);
    }

    public ImageView getImageView() {
        return imageView;
    }


    public TextView getTitleView() {
        return titleView;
    }
}
