// Stand-in for LeanCloud realtime 8.x (cn.leancloud.im, not served here): answer of creating a conversation.
package cn.leancloud.im.v2.callback;

import cn.leancloud.LCException;
import cn.leancloud.callback.LCCallback;
import cn.leancloud.im.v2.LCIMConversation;
import cn.leancloud.im.v2.LCIMException;

public abstract class LCIMConversationCreatedCallback extends LCCallback<LCIMConversation> {
    public abstract void done(LCIMConversation conversation, LCIMException e);

    @Override
    protected final void internalDone0(LCIMConversation conversation, LCException e) {
        done(conversation, LCIMException.wrapperException(e));
    }
}
