/*
 * Handles the reply to deleting a comment picked from the comment menu: on success it shows a
 * toast, drops the comment from the fragment's list at the menu's position and refreshes the
 * adapter; otherwise it shows a failure toast.
 */
package com.daltetec.com.xichuangzhu.fragment;

import cn.leancloud.LCException;
import cn.leancloud.callback.DeleteCallback;

import com.daltetec.com.xichuangzhu.utils.ToastUtils;

class CommentDeleteCallback extends DeleteCallback {
    final CommentMenuListener menuListener;


    CommentDeleteCallback(CommentMenuListener menuListener) {
        this.menuListener = menuListener;
    }

    @Override
    public void done(LCException e) {
        if (e == null) {
            ToastUtils.showMessage("删除成功");
            // The check skips removal when the list has shrunk since the menu opened, e.g. after a
            // refresh cleared it.
            if (menuListener.position < CommentFragment.getComments(menuListener.fragment).size()) {
                CommentFragment.getComments(menuListener.fragment).remove(menuListener.position);
            }
            CommentFragment.getAdapter(menuListener.fragment).notifyDataSetChanged();
        } else {
            ToastUtils.showMessage("删除失败");
        }
    }
}
