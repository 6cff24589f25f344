// Stand-in for LeanCloud realtime 8.x (cn.leancloud.im, not served here): answer of a conversation query.
package cn.leancloud.im.v2.callback;

import java.util.List;

import cn.leancloud.LCException;
import cn.leancloud.callback.LCCallback;
import cn.leancloud.im.v2.LCIMConversation;
import cn.leancloud.im.v2.LCIMException;

public abstract class LCIMConversationQueryCallback extends LCCallback<List<LCIMConversation>> {
    public abstract void done(List<LCIMConversation> conversations, LCIMException e);

    @Override
    protected final void internalDone0(List<LCIMConversation> conversations, LCException e) {
        done(conversations, LCIMException.wrapperException(e));
    }
}
