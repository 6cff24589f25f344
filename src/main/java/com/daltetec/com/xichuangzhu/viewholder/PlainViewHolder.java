/*
 * Adds nothing to BaseViewHolder; every other holder in this package extends it.
 */
package com.daltetec.com.xichuangzhu.viewholder;

import android.view.View;

import androidx.annotation.NonNull;

public class PlainViewHolder extends BaseViewHolder {


    public PlainViewHolder(@NonNull View itemView) {
        super(itemView);
    }
}
