// Stand-in for LeanCloud realtime 8.x (cn.leancloud.im, not served here): a conversation query. No IM server runs
// here, so it answers that the realtime service is unavailable.
package cn.leancloud.im.v2;

import java.util.HashMap;
import java.util.Map;

import cn.leancloud.LCQuery;
import cn.leancloud.im.v2.callback.LCIMConversationQueryCallback;

public class LCIMConversationsQuery {
    private final LCIMClient client;
    private final Map<String, Object> conditions = new HashMap<>();
    private int limit = 10;
    private LCQuery.CachePolicy policy = LCQuery.CachePolicy.CACHE_ELSE_NETWORK;
    private boolean withLastMessagesRefreshed;

    LCIMConversationsQuery(LCIMClient client) {
        this.client = client;
    }

    public LCIMConversationsQuery whereEqualTo(String key, Object value) {
        conditions.put(key, value);
        return this;
    }

    public LCIMConversationsQuery setLimit(int limit) {
        this.limit = limit;
        return this;
    }

    public void setQueryPolicy(LCQuery.CachePolicy policy) {
        this.policy = policy;
    }

    public LCIMConversationsQuery setWithLastMessagesRefreshed(boolean refreshed) {
        this.withLastMessagesRefreshed = refreshed;
        return this;
    }

    public void findInBackground(LCIMConversationQueryCallback callback) {
        if (callback != null) callback.internalDone(null, LCIMException.unavailable());
    }
}
