/*
 * Root RecyclerView holder for this package: it keeps the item view as rootView and carries one
 * untyped data object that binding code can attach and read back.
 */
package com.daltetec.com.xichuangzhu.viewholder;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class BaseViewHolder extends RecyclerView.ViewHolder {

    protected View rootView;
    private Object data;

    public BaseViewHolder(@NonNull View itemView) {
        super(itemView);
        this.rootView = itemView;
    }

    public Object getData() {
        return data;
    }

    public View getItemView() {
        return rootView;
    }

    public void setData(Object data) {
        this.data = data;
    }
}
