// Stand-in for LeanCloud live query 8.x (cn.leancloud.livequery, not served here): answer of (un)subscribing.
package cn.leancloud.livequery;

import cn.leancloud.LCException;

public abstract class LCLiveQuerySubscribeCallback {
    public abstract void done(LCException e);
}
