/*
 * Holds a row with a title, a value text and a ProgressBar, each looked up once by id. Setting the
 * bar's progress and the value text is left to the binding code.
 */
package com.daltetec.com.xichuangzhu.viewholder;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.daltetec.com.xichuangzhu.R;

public class ProgressViewHolder extends PlainViewHolder {

    private ProgressBar progressBar;

    private TextView titleView;
    private TextView valueView;


    /**
     * The three views come from itemName, itemValue and progressBar; any id the layout lacks
     * leaves a null field.
     */
    public ProgressViewHolder(@NonNull View itemView) {
        super(itemView);
        titleView = itemView.findViewById(R.id.itemName);
        valueView = itemView.findViewById(R.id.itemValue);
        progressBar = itemView.findViewById(R.id.progressBar);
    }

    public ProgressBar getProgressBar() {
        return progressBar;
    }

    public TextView getValueView() {
        return valueView;
    }

    public TextView getTitleView() {
        return titleView;
    }



}
