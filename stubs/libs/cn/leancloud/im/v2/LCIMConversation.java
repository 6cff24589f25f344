// Stand-in for LeanCloud realtime 8.x (cn.leancloud.im, not served here): a conversation known to the client, taken
// from its _Conversation object on the LeanCloud stand-in server: members from m, creator c, name, last message time
// lm, the other stored fields as attributes, and "muted" (whether the client is in mu). Mute and unmute add or remove
// the client in the stored mu. No messages are kept here (no realtime server).
package cn.leancloud.im.v2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import cn.leancloud.LCObject;
import cn.leancloud.im.v2.callback.LCIMConversationCallback;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

public class LCIMConversation {
    private final LCIMClient client;
    private final String conversationId;
    private final List<String> members = new ArrayList<>();
    private final Map<String, Object> attributes = new HashMap<>();
    /**
     * Nothing in this stub ever assigns the last message, so getLastMessage always returns null,
     * unlike LeanCloud realtime, which supplies a conversation's last message.
     */
    private LCIMMessage lastMessage;
    private Date lastMessageAt;
    private Date updatedAt;
    private Date createdAt;
    /**
     * Never changed here, so getUnreadMessagesCount always returns 0, unlike LeanCloud realtime,
     * which counts a conversation's unread messages.
     */
    private int unreadMessagesCount;

    LCIMConversation(LCIMClient client, String conversationId) {
        this.client = client;
        this.conversationId = conversationId;
    }

    /** Takes members and attributes from the stored _Conversation object. */
    synchronized void update(LCObject object) {
        attributes.clear();
        attributes.putAll(object.getServerData());
        members.clear();
        List<?> m = object.getList("m");
        if (m != null) {
            for (Object id : m) members.add(String.valueOf(id));
        }
        setMuted(mutedBy().contains(client.getClientId()));
        lastMessageAt = object.getDate("lm");
        updatedAt = object.getUpdatedAt();
        createdAt = object.getCreatedAt();
    }

    private List<Object> mutedBy() {
        Object mu = attributes.get("mu");
        return mu instanceof List ? new ArrayList<>((List<?>) mu) : new ArrayList<>();
    }

    private synchronized void setMuted(boolean muted) {
        List<Object> mu = mutedBy();
        mu.remove(client.getClientId());
        if (muted) mu.add(client.getClientId());
        attributes.put("mu", mu);
        attributes.put("muted", muted);
    }

    public LCIMClient getClient() {
        return client;
    }

    public String getConversationId() {
        return conversationId;
    }

    public List<String> getMembers() {
        return members;
    }

    public String getCreator() {
        return (String) attributes.get("c");
    }

    public String getName() {
        return (String) attributes.get("name");
    }

    public Object get(String key) {
        return attributes.get(key);
    }

    public LCIMMessage getLastMessage() {
        return lastMessage;
    }

    public Date getLastMessageAt() {
        return lastMessageAt;
    }

    public Date getUpdatedAt() {
        return updatedAt;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public int getUnreadMessagesCount() {
        return unreadMessagesCount;
    }

    public void mute(LCIMConversationCallback callback) {
        saveMuted(true, callback);
    }

    public void unmute(LCIMConversationCallback callback) {
        saveMuted(false, callback);
    }

    /**
     * This stub saves mute state by adding or removing the client id in the stored mu array of the
     * _Conversation object, not through a realtime connection. The local flag changes only once
     * that save succeeds.
     */
    private void saveMuted(final boolean muted, final LCIMConversationCallback callback) {
        LCObject object = LCObject.createWithoutData(LCIMClient.CONVERSATION_CLASS, conversationId);
        if (muted) {
            object.addUnique("mu", client.getClientId());
        } else {
            object.removeAll("mu", Collections.singletonList(client.getClientId()));
        }
        object.saveInBackground().subscribe(new Observer<LCObject>() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onNext(LCObject saved) {
                setMuted(muted);
                if (callback != null) callback.internalDone(null);
            }

            @Override
            public void onError(Throwable e) {
                if (callback != null) callback.internalDone(LCIMException.of(e));
            }

            @Override
            public void onComplete() {
            }
        });
    }
}
