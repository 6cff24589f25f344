// Stand-in for LeanCloud realtime 8.x (cn.leancloud.im, not served here): answer of opening or closing a client.
package cn.leancloud.im.v2.callback;

import cn.leancloud.LCException;
import cn.leancloud.callback.LCCallback;
import cn.leancloud.im.v2.LCIMClient;
import cn.leancloud.im.v2.LCIMException;

public abstract class LCIMClientCallback extends LCCallback<LCIMClient> {
    public abstract void done(LCIMClient client, LCIMException e);

    @Override
    protected final void internalDone0(LCIMClient client, LCException e) {
        done(client, LCIMException.wrapperException(e));
    }
}
