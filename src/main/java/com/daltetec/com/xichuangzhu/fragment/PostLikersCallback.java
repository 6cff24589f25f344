/*
 * Puts the users from a post-likers cloud call into the comment fragment's header as favorite
 * users, but only when the call succeeded with at least one user; otherwise the header stays
 * unchanged.
 */
package com.daltetec.com.xichuangzhu.fragment;

import cn.leancloud.LCException;
import cn.leancloud.LCUser;
import cn.leancloud.callback.FunctionCallback;

import java.util.List;

class PostLikersCallback extends FunctionCallback<List<LCUser>> {
    final CommentFragment fragment;


    PostLikersCallback(final CommentFragment paramCommentFragment) {
        this.fragment = paramCommentFragment;
    }

    @Override
    public void done(List<LCUser> list, LCException e) {
        if (e == null && list != null && list.size() > 0) {
            CommentFragment.getHeaderView(this.fragment).showFavoriteUsers(list);
        }
    }
}
