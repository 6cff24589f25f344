/*
 * Applies a successful like of a topic reply to the model and to the header. Only when there is no
 * error and the result map's "succeeded" entry is true does it raise the reply's like count by one
 * and mark the reply liked. It then switches to the liked icon, writes the new count, plays the
 * scale animation and reloads the likers.
 */
package com.daltetec.com.xichuangzhu.adapter;

import cn.leancloud.LCException;
import cn.leancloud.callback.FunctionCallback;

import com.daltetec.com.xichuangzhu.R;

import java.util.HashMap;

class LikeCallback extends FunctionCallback<HashMap<String, Boolean>> {
    final LikeClickListener likeListener;

    LikeCallback(final LikeClickListener likeListener) {
        this.likeListener = likeListener;
    }

    @Override
    public void done(HashMap<String, Boolean> hashMap, LCException e) {
        if (e == null && hashMap != null && hashMap.get("succeeded").booleanValue()) {
            this.likeListener.reply.setlikeCount(this.likeListener.reply.getLikeCount() + 1);
            this.likeListener.reply.setLiked(true);
            TopicReplyAdapter.HeaderViewHolder.getLikeIcon(this.likeListener.holder).setImageResource(R.drawable.ic_reply_liked);
            TopicReplyAdapter.HeaderViewHolder.getLikeCountView(this.likeListener.holder).setText(new StringBuilder().append(this.likeListener.reply.getLikeCount()).append("").toString());
            // Only the like path animates; UnlikeCallback has no such step.
            TopicReplyAdapter.HeaderViewHolder.animateClick(this.likeListener.holder, TopicReplyAdapter.HeaderViewHolder.getLikeIcon(this.likeListener.holder));
            TopicReplyAdapter.HeaderViewHolder.refreshLikers(this.likeListener.holder, this.likeListener.reply);
        }
    }
}
