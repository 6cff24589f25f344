// Stand-in for LeanCloud realtime 8.x (cn.leancloud.im, not served here): an IM client. No realtime server runs here:
// the client works against the LeanCloud stand-in server, where conversations are objects of class _Conversation
// (m members, c creator, name, mu muted by, lm last message time). Opening succeeds for the signed-in user and loads
// the conversations the user is a member of; the conversations loaded so far are kept by id. Callbacks arrive on the
// thread LeanCloud answers on (the main thread in the app).
package cn.leancloud.im.v2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import cn.leancloud.LCObject;
import cn.leancloud.LCQuery;
import cn.leancloud.LCUser;
import cn.leancloud.im.v2.callback.LCIMClientCallback;
import cn.leancloud.im.v2.callback.LCIMConversationCreatedCallback;
import cn.leancloud.im.v2.callback.LCIMConversationQueryCallback;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

public class LCIMClient {
    static final String CONVERSATION_CLASS = "_Conversation";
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

    /** Succeeds when the client id is the signed-in user's, after loading the user's conversations. */
    public void open(final LCIMClientCallback callback) {
        LCUser user = LCUser.getCurrentUser();
        if (clientId.isEmpty() || user == null || !clientId.equals(user.getObjectId())) {
            if (callback != null) callback.internalDone(null, new LCIMException(LCIMException.SESSION_MISSING, "client is not the signed-in user"));
            return;
        }
        getConversationsQuery().findInBackground(new LCIMConversationQueryCallback() {
            @Override
            public void done(List<LCIMConversation> found, LCIMException e) {
                if (callback != null) callback.internalDone(e == null ? LCIMClient.this : null, e);
            }
        });
    }

    public void close(LCIMClientCallback callback) {
        if (callback != null) callback.internalDone(this, null);
    }

    /** The conversation with this id: the one loaded before (members and attributes), else an empty one. */
    public synchronized LCIMConversation getConversation(String conversationId) {
        if (conversationId == null) return null;
        LCIMConversation c = conversations.get(conversationId);
        if (c == null) {
            c = new LCIMConversation(this, conversationId);
            conversations.put(conversationId, c);
        }
        return c;
    }

    /** The kept conversation of a stored _Conversation object, refreshed from it. */
    LCIMConversation conversationOf(LCObject object) {
        LCIMConversation c = getConversation(object.getObjectId());
        c.update(object);
        return c;
    }

    public LCIMConversationsQuery getConversationsQuery() {
        return new LCIMConversationsQuery(this);
    }

    /**
     * Creates a conversation of this client and the members. A unique one is the stored conversation with exactly
     * these members when there is one.
     */
    public void createConversation(List<String> members, final String name, Map<String, Object> attributes,
                                   boolean isTransient, boolean isUnique, final LCIMConversationCreatedCallback callback) {
        final List<String> all = new ArrayList<>();
        all.add(clientId);
        for (String m : members) {
            if (!all.contains(m)) all.add(m);
        }
        if (!isUnique) {
            save(all, name, attributes, callback);
            return;
        }
        LCQuery<LCObject> query = new LCQuery<>(CONVERSATION_CLASS);
        query.whereContainsAll("m", all);
        query.whereSizeEqual("m", all.size());
        query.findInBackground().subscribe(new Observer<List<LCObject>>() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onNext(List<LCObject> found) {
                if (found.isEmpty()) {
                    save(all, name, attributes, callback);
                } else if (callback != null) {
                    callback.internalDone(conversationOf(found.get(0)), null);
                }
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

    private void save(List<String> members, String name, Map<String, Object> attributes,
                      final LCIMConversationCreatedCallback callback) {
        final LCObject object = new LCObject(CONVERSATION_CLASS);
        object.put("m", members);
        object.put("c", clientId);
        object.put("name", name == null ? "" : name);
        if (attributes != null) {
            for (Map.Entry<String, Object> e : attributes.entrySet()) object.put(e.getKey(), e.getValue());
        }
        object.saveInBackground().subscribe(new Observer<LCObject>() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onNext(LCObject saved) {
                if (callback != null) callback.internalDone(conversationOf(object), null);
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
