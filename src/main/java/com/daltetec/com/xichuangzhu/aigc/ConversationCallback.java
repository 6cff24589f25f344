/*
 * Final link of the token chain. When conversation creation returns a non-empty id, it starts the
 * streaming chat request with the given token and with the context, book id and question held by
 * AccessTokenCallback. Otherwise it ends the generator's stream with the generic failure message.
 */
package com.daltetec.com.xichuangzhu.aigc;

import android.text.TextUtils;

import cn.leancloud.LCException;
import cn.leancloud.callback.FunctionCallback;

import com.daltetec.com.xichuangzhu.model.AgentConversation;

class ConversationCallback extends FunctionCallback<AgentConversation> {
    final AccessTokenCallback accessTokenCallback;
    final String accessToken;

    ConversationCallback(AccessTokenCallback accessTokenCallback, String accessToken) {
        this.accessTokenCallback = accessTokenCallback;
        this.accessToken = accessToken;
    }

    @Override
    public void done(AgentConversation agentConversation, LCException e) {
        // The error argument is not read; only a missing object or an empty id counts as failure.
        if (agentConversation == null || TextUtils.isEmpty(agentConversation.getConversationId())) {
            AiSummaryGenerator.failStreaming(accessTokenCallback.generator, "生成失败，请稍后重试");
            return;
        }
        AccessTokenCallback outer = accessTokenCallback;
        AiSummaryGenerator.startStreamRequest(outer.generator, outer.context, outer.bookId, accessToken,
                agentConversation.getConversationId(), outer.question);
    }
}
