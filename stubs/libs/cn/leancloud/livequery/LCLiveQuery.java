// Stand-in for LeanCloud live query 8.x (cn.leancloud.livequery, not served here): no live-query server runs here, so
// subscribing reports that the service is unavailable and no event ever arrives.
package cn.leancloud.livequery;

import cn.leancloud.LCException;
import cn.leancloud.LCQuery;

public class LCLiveQuery {
    private final LCQuery<?> query;
    private LCLiveQueryEventHandler eventHandler;

    private LCLiveQuery(LCQuery<?> query) {
        this.query = query;
    }

    public static LCLiveQuery initWithQuery(LCQuery<?> query) {
        if (query == null) throw new IllegalArgumentException("query cannot be null");
        return new LCLiveQuery(query);
    }

    public void setEventHandler(LCLiveQueryEventHandler eventHandler) {
        this.eventHandler = eventHandler;
    }

    public void subscribeInBackground(LCLiveQuerySubscribeCallback callback) {
        if (callback != null) {
            callback.done(new LCException(LCException.CONNECTION_FAILED, "live query service is unavailable"));
        }
    }

    public void unsubscribeInBackground(LCLiveQuerySubscribeCallback callback) {
        if (callback != null) callback.done(null);
    }
}
