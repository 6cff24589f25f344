/*
 * Receives the result of the token fetch started by AiSummaryGenerator.generateWithId. It checks
 * that the result is a map with a non-empty access_token, then asks AigcApi to create a
 * conversation and passes the token on to ConversationCallback. Any failure ends the generator's
 * stream with the generic failure message.
 */
package com.daltetec.com.xichuangzhu.aigc;

import android.content.Context;
import android.text.TextUtils;

import cn.leancloud.LCException;
import cn.leancloud.callback.FunctionCallback;

import java.util.HashMap;

class AccessTokenCallback extends FunctionCallback<Object> {
    /**
     * Request state kept here so that ConversationCallback can read the generator, context, bookId
     * and question when it starts the chat request.
     */
    final AiSummaryGenerator generator;
    final Context context;
    final String bookId;
    final String question;

    AccessTokenCallback(AiSummaryGenerator generator, Context context, String bookId,
                        String question) {
        this.generator = generator;
        this.context = context;
        this.bookId = bookId;
        this.question = question;
    }

    @Override
    public void done(Object result, LCException e) {
        // The error argument is not inspected; a non-map result, including null, counts as
        // failure.
        if (!(result instanceof HashMap)) {
            AiSummaryGenerator.failStreaming(generator, "生成失败，请稍后重试");
            return;
        }
        String token = (String) ((HashMap<?, ?>) result).get("access_token");
        if (TextUtils.isEmpty(token)) {
            AiSummaryGenerator.failStreaming(generator, "生成失败，请稍后重试");
            return;
        }
        HashMap<String, Object> params = new HashMap<>();
        params.put("agentId", "YOUR_COZE_BOT_ID");
        AigcApi.createConversation(params,
                new ConversationCallback(this, token));
    }
}
