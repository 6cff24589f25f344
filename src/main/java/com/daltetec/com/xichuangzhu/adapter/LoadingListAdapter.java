/*
 * Adds helpers to BaseRecyclerAdapter that set an item's margins, given in dp, on its layout
 * params, plus a loading dialog created on first use and reused after. The margin helpers cast the
 * item's layout params to MarginLayoutParams, so item views must sit in a parent that supplies
 * such params.
 */
package com.daltetec.com.xichuangzhu.adapter;

import android.content.Context;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.daltetec.com.xichuangzhu.utils.DensityUtils;
import com.daltetec.com.xichuangzhu.widget.MessageDialog;

import java.util.List;

public class LoadingListAdapter extends BaseRecyclerAdapter {
    private MessageDialog loadingDialog;

    public LoadingListAdapter(Context context, List items) {
        super(context, items);
    }

    public LoadingListAdapter(Context context) {
        super(context);
    }

    /**
     * apply bottom sapce for last item
     */
    public void applyBottomMargin(int position, RecyclerView.ViewHolder holder) {
        final ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) holder.itemView
                .getLayoutParams();
        // The margin is written on every call because holders are recycled: the last item gets
        // 10dp below and every other item 0.
        if (position == items.size() - 1) {
            mlp.bottomMargin = DensityUtils.dpToPx(context, 10);
        } else {
            mlp.bottomMargin = DensityUtils.dpToPx(context, 0);
        }
        holder.itemView.setLayoutParams(mlp);
    }

    /**
     * apply right sapce for last item
     */
    public void applyRightMargin(int position, RecyclerView.ViewHolder holder) {
        final ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) holder.itemView
                .getLayoutParams();
        // Likewise, only the last item gets 10dp on its right.
        if (position == items.size() - 1) {
            mlp.rightMargin = DensityUtils.dpToPx(context, 10);
        } else {
            mlp.rightMargin = DensityUtils.dpToPx(context, 0);
        }
        holder.itemView.setLayoutParams(mlp);

    }

    public void applyLeftMargin(RecyclerView.ViewHolder holder, int leftMargin) {
        final ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) holder.itemView
                .getLayoutParams();
        // The dp value is converted to pixels for the current density.
        mlp.leftMargin = DensityUtils.dpToPx(context, leftMargin);
        holder.itemView.setLayoutParams(mlp);
    }

    public void applyHorizontalMargin(RecyclerView.ViewHolder holder, int hMargin) {
        final ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) holder.itemView
                .getLayoutParams();
        // Left and right get the same converted value.
        mlp.rightMargin = DensityUtils.dpToPx(context, hMargin);
        mlp.leftMargin = DensityUtils.dpToPx(context, hMargin);
        holder.itemView.setLayoutParams(mlp);
    }

    /**
     * Does nothing if showLoading never ran.
     */
    protected void hideLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    protected void showLoading() {
        // The dialog is built once and kept. Later calls reset its fixed message and call show
        // only when it is not already showing.
        if (loadingDialog == null) {
            loadingDialog = new MessageDialog(context);
        }
        loadingDialog.setMessage("加载中");
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }
}
