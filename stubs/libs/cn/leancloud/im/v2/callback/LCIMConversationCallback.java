// Stand-in for LeanCloud realtime 8.x (cn.leancloud.im, not served here): answer of a conversation operation.
package cn.leancloud.im.v2.callback;

import cn.leancloud.LCException;
import cn.leancloud.callback.LCCallback;
import cn.leancloud.im.v2.LCIMException;

public abstract class LCIMConversationCallback extends LCCallback<Void> {
    public abstract void done(LCIMException e);

    @Override
    protected final void internalDone0(Void v, LCException e) {
        done(LCIMException.wrapperException(e));
    }
}
