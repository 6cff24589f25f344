/*
 * Toggles the like on a topic reply from the header's like area. Without a logged-in user it opens
 * LoginActivity and sends nothing. Otherwise it calls likeTopicReply or unlikeTopicReply with the
 * reply's objectId under topicReplyId. It hands itself to the matching callback so that callback
 * can reach the reply and the holder.
 */
package com.daltetec.com.xichuangzhu.adapter;

import android.content.Intent;
import android.view.View;

import cn.leancloud.LCUser;

import com.daltetec.com.xichuangzhu.login.LoginActivity;
import com.daltetec.com.xichuangzhu.model.TopicReply;
import com.valdafen.commonlib.api.CloudApi;

import java.util.HashMap;
import java.util.Map;

class LikeClickListener implements View.OnClickListener {
    final TopicReplyAdapter adapter;
    final TopicReplyAdapter.HeaderViewHolder holder;
    final TopicReply reply;

    LikeClickListener(final TopicReplyAdapter adapter, final TopicReplyAdapter.HeaderViewHolder holder, final TopicReply reply) {
        this.adapter = adapter;
        this.holder = holder;
        this.reply = reply;
    }

    @Override
    public void onClick(View v) {
        if (LCUser.getCurrentUser() == null) {
            TopicReplyAdapter.getContext(this.adapter).startActivity(new Intent(TopicReplyAdapter.getContext(this.adapter), LoginActivity.class));
            return;
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("topicReplyId", this.reply.getObjectId());
        // The choice uses the local liked flag, which changes only after a callback reports
        // success.
        if (!this.reply.isLiked()) {
            CloudApi.callFunction("likeTopicReply", params, new LikeCallback(this));
        } else {
            CloudApi.callFunction("unlikeTopicReply", params, new UnlikeCallback(this));
        }
    }
}
