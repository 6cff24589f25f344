// Stand-in for LeanCloud realtime 8.x (cn.leancloud.im, not served here): a conversation query. It runs as an LCQuery
// on the _Conversation objects of the LeanCloud stand-in server with its conditions (without any, those the client is
// a member of), newest last message first; the client keeps the conversations it finds. Results come from the
// network (the query policy is kept but no local query cache stands in).
package cn.leancloud.im.v2;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import cn.leancloud.LCObject;
import cn.leancloud.LCQuery;
import cn.leancloud.im.v2.callback.LCIMConversationQueryCallback;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

public class LCIMConversationsQuery {
    private final LCIMClient client;
    private final Map<String, Object> conditions = new LinkedHashMap<>();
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

    public void findInBackground(final LCIMConversationQueryCallback callback) {
        LCQuery<LCObject> query = new LCQuery<>(LCIMClient.CONVERSATION_CLASS);
        if (conditions.isEmpty()) {
            query.whereEqualTo("m", client.getClientId());
        }
        for (Map.Entry<String, Object> e : conditions.entrySet()) {
            query.whereEqualTo(e.getKey(), e.getValue());
        }
        query.limit(limit);
        query.addDescendingOrder("lm");
        query.addDescendingOrder("updatedAt");
        query.findInBackground().subscribe(new Observer<List<LCObject>>() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onNext(List<LCObject> found) {
                List<LCIMConversation> result = new ArrayList<>();
                for (LCObject object : found) result.add(client.conversationOf(object));
                if (callback != null) callback.internalDone(result, null);
            }

            @Override
            public void onError(Throwable e) {
                if (callback != null) callback.internalDone(null, LCIMException.of(e));
            }

            @Override
            public void onComplete() {
            }
        });
    }
}
