// Stand-in for LeanCloud ChatKit (cn.leancloud.chatkit, not served here; the project holds activity.LCIMSettingActivity): the conversations of the user with their last
// activity, newest first, in memory.
package cn.leancloud.chatkit.cache;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LCIMConversationItemCache {
    private static final LCIMConversationItemCache INSTANCE = new LCIMConversationItemCache();
    private final Map<String, Long> items = new HashMap<>();

    private LCIMConversationItemCache() {
    }

    public static LCIMConversationItemCache getInstance() {
        return INSTANCE;
    }

    public void insertConversation(String conversationId) {
        insertConversation(conversationId, System.currentTimeMillis());
    }

    public synchronized void insertConversation(String conversationId, long time) {
        if (conversationId != null) items.put(conversationId, time);
    }

    public synchronized void deleteConversation(String conversationId) {
        items.remove(conversationId);
    }

    public synchronized List<String> getSortedConversationList() {
        List<String> ids = new ArrayList<>(items.keySet());
        ids.sort((a, b) -> Long.compare(items.get(b), items.get(a)));
        return ids;
    }
}
