// Stand-in for LeanCloud ChatKit (cn.leancloud.chatkit, not served here; the project holds activity.LCIMSettingActivity): the profiles seen so far, in memory.
package cn.leancloud.chatkit.cache;

import java.util.HashMap;
import java.util.Map;

import cn.leancloud.chatkit.LCChatKitUser;

public class LCIMProfileCache {
    private static final LCIMProfileCache INSTANCE = new LCIMProfileCache();
    private final Map<String, LCChatKitUser> users = new HashMap<>();

    private LCIMProfileCache() {
    }

    public static LCIMProfileCache getInstance() {
        return INSTANCE;
    }

    public synchronized void cacheUser(LCChatKitUser user) {
        if (user != null && user.getUserId() != null) users.put(user.getUserId(), user);
    }

    public synchronized LCChatKitUser getCachedUser(String userId) {
        return users.get(userId);
    }
}
