/*
 * Holds a row with two text views, text_1 and text_2, looked up once in the constructor and
 * exposed as the first and second text.
 */
package com.daltetec.com.xichuangzhu.viewholder;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.daltetec.com.xichuangzhu.R;

public class TwoTextViewHolder extends PlainViewHolder {

    TextView firstTextView;
    TextView secondTextView;

    public TwoTextViewHolder(@NonNull View itemView) {
        super(itemView);
        firstTextView = itemView.findViewById(R.id.text_1);
        secondTextView = itemView.findViewById(R.id.text_2);
    }

    public TextView getSecondTextView() {
        return secondTextView;
    }

    public TextView getFirstTextView() {
        return firstTextView;
    }
}
