// Stand-in for LeanCloud realtime 8.x (cn.leancloud.im, not served here): an IM client. No IM server runs here:
// opening reports that the realtime service is unavailable.
package cn.leancloud.im.v2;

import java.util.HashMap;
import java.util.Map;

import cn.leancloud.LCUser;
import cn.leancloud.im.v2.callback.LCIMClientCallback;

public class LCIMClient {
    private static final Map<String, LCIMClient> CLIENTS = new HashMap<>();

    private final String clientId;
    private final Map<String, LCIMConversation> conversations = new HashMap<>();

    private LCIMClient(String clientId) {
        this.clientId = clientId;
    }

    public static synchronized LCIMClient getInstance(String clientId) {
        LCIMClient client = CLIENTS.get(clientId);
        if (client == null) {
            client = new LCIMClient(clientId);
            CLIENTS.put(clientId, client);
        }
        return client;
    }

    public static LCIMClient getInstance(LCUser user) {
        return getInstance(user == null ? "" : user.getObjectId());
    }

    public String getClientId() {
        return clientId;
    }

    public void open(LCIMClientCallback callback) {
        if (callback != null) callback.internalDone(null, LCIMException.unavailable());
    }

    public void close(LCIMClientCallback callback) {
        if (callback != null) callback.internalDone(this, null);
    }

    /** The conversation with this id (known locally only). */
    public synchronized LCIMConversation getConversation(String conversationId) {
        if (conversationId == null) return null;
        LCIMConversation c = conversations.get(conversationId);
        if (c == null) {
            c = new LCIMConversation(this, conversationId);
            conversations.put(conversationId, c);
        }
        return c;
    }

    public LCIMConversationsQuery getConversationsQuery() {
        return new LCIMConversationsQuery(this);
    }
}
