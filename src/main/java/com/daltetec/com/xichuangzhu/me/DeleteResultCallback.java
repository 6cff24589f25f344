/*
 * Reports how a server-side quote deletion ended. On success it removes the listener's row from
 * the quote adapter's list and redraws the list. On failure it shows a retry toast.
 */
package com.daltetec.com.xichuangzhu.me;

import cn.leancloud.LCException;
import cn.leancloud.callback.DeleteCallback;

import com.daltetec.com.xichuangzhu.utils.ToastUtils;

class DeleteResultCallback extends DeleteCallback {
    final DeleteClickListener listener;

    DeleteResultCallback(DeleteClickListener deleteClickListener) {
        this.listener = deleteClickListener;
    }

    @Override
    public void done(LCException e) {
        if (e == null) {
            // The row is removed only if the list still reaches the listener's position.
            if (listener.position < MyQuoteActivity.QuoteAdapter.getItems(listener.adapter).size()) {
                MyQuoteActivity.QuoteAdapter.getItems(listener.adapter).remove(listener.position);
                listener.adapter.notifyDataSetChanged();
                ToastUtils.showMessage("删除成功");
            }
        } else {
            ToastUtils.showMessage("删除失败，请重试");
        }
    }
}
