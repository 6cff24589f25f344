/*
 * Handles the result of the unlikeQuote cloud call by showing a toast. On success it also removes
 * the quote from LikeQuoteFragment's list.
 */
package com.daltetec.com.xichuangzhu.me;

import cn.leancloud.LCException;
import cn.leancloud.callback.FunctionCallback;

import com.daltetec.com.xichuangzhu.utils.ToastUtils;
import com.valdafen.commonlib.utils.AppUtils;

class UnlikeCallback extends FunctionCallback<Object> {
    final DeleteClickListener deleteClickListener;

    UnlikeCallback(final DeleteClickListener deleteClickListener) {
        super();
        this.deleteClickListener = deleteClickListener;
    }

    @Override
    public void done(Object result, LCException e) {
        // Stops before any toast or list change if the fragment's activity is no longer alive when
        // the asynchronous reply arrives.
        if (!AppUtils.isActivityAlive(this.deleteClickListener.longClickListener.fragment.getActivity())) {
            return;
        }
        if (e != null) {
            ToastUtils.showMessage("删除失败，请重试");
            return;
        }
        ToastUtils.showMessage("删除成功");
        // The row is found again by review id because the list may have been refreshed or extended
        // since the long press; if it is gone, -1 skips the removal.
        int position = LikeQuoteFragment.findReviewPositionById(this.deleteClickListener.longClickListener.fragment, this.deleteClickListener.reviewId);
        if (position >= 0) {
            LikeQuoteFragment.getReviews(this.deleteClickListener.longClickListener.fragment).remove(position);
            LikeQuoteFragment.getAdapter(this.deleteClickListener.longClickListener.fragment).notifyDataSetChanged();
        }
    }
}
