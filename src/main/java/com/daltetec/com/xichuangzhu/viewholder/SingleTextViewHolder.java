/*
 * Holds a row with a single title TextView found from R.id.title. Its lookup matches
 * TextOnlyViewHolder's, so the two differ only in type.
 */
package com.daltetec.com.xichuangzhu.viewholder;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.daltetec.com.xichuangzhu.R;

public class SingleTextViewHolder extends PlainViewHolder {


    TextView titleView;



    public SingleTextViewHolder(@NonNull View itemView) {
        super(itemView);
        titleView = itemView.findViewById(R.id.title);
    }


    public TextView getTitleView() {
        return titleView;
    }


}
