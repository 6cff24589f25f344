/*
 * Holds a row with a single TextView, read once from R.id.title and returned by getTitleView.
 */
package com.daltetec.com.xichuangzhu.viewholder;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.daltetec.com.xichuangzhu.R;

public class TextOnlyViewHolder extends PlainViewHolder {

    TextView titleView;

    public TextOnlyViewHolder(@NonNull View itemView) {
        super(itemView);
        titleView = itemView.findViewById(R.id.title);
    }

    public TextView getTitleView() {
        return titleView;
    }
}
