/*
 * Mirrors LikeCallback for removing a like. Only when there is no error and the "succeeded" entry
 * is true does it lower the like count by one, clear the liked flag, restore the gray icon, write
 * the new count and reload the likers, with no animation. Any failure leaves the reply and the
 * views unchanged.
 */
package com.daltetec.com.xichuangzhu.adapter;

import cn.leancloud.LCException;
import cn.leancloud.callback.FunctionCallback;

import com.daltetec.com.xichuangzhu.R;

import java.util.HashMap;

class UnlikeCallback extends FunctionCallback<HashMap<String, Boolean>> {
    final LikeClickListener likeListener;

    UnlikeCallback(final LikeClickListener likeListener) {
        this.likeListener = likeListener;
    }

    @Override
    public void done(HashMap<String, Boolean> hashMap, LCException e) {
        if (e == null && hashMap != null && hashMap.get("succeeded").booleanValue()) {
            this.likeListener.reply.setlikeCount(this.likeListener.reply.getLikeCount() - 1);
            this.likeListener.reply.setLiked(false);
            TopicReplyAdapter.HeaderViewHolder.getLikeIcon(this.likeListener.holder).setImageResource(R.drawable.ic_reply_like_gray);
            TopicReplyAdapter.HeaderViewHolder.getLikeCountView(this.likeListener.holder).setText(new StringBuilder().append(this.likeListener.reply.getLikeCount()).append("").toString());
            TopicReplyAdapter.HeaderViewHolder.refreshLikers(this.likeListener.holder, this.likeListener.reply);
        }
    }
}
