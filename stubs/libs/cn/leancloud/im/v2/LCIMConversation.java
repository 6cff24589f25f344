// Stand-in for LeanCloud realtime 8.x (cn.leancloud.im, not served here): a conversation known to the client.
// Without an IM server nothing can be changed on it: mute and unmute report the service as
// unavailable.
package cn.leancloud.im.v2;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import cn.leancloud.im.v2.callback.LCIMConversationCallback;

public class LCIMConversation {
    private final LCIMClient client;
    private final String conversationId;
    private final List<String> members = new ArrayList<>();
    private final Map<String, Object> attributes = new HashMap<>();
    private LCIMMessage lastMessage;
    private Date lastMessageAt;
    private Date updatedAt;
    private Date createdAt;
    private int unreadMessagesCount;

    LCIMConversation(LCIMClient client, String conversationId) {
        this.client = client;
        this.conversationId = conversationId;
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
        if (callback != null) callback.internalDone(LCIMException.unavailable());
    }

    public void unmute(LCIMConversationCallback callback) {
        if (callback != null) callback.internalDone(LCIMException.unavailable());
    }
}
