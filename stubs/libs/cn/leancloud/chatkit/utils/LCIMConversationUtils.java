// Stand-in for LeanCloud ChatKit (cn.leancloud.chatkit, not served here; the project holds activity.LCIMSettingActivity): the name and picture of a conversation: the
// other member's (not the conversation's client's) cached profile, else the conversation's own name.
package cn.leancloud.chatkit.utils;

import cn.leancloud.callback.LCCallback;
import cn.leancloud.chatkit.LCChatKitUser;
import cn.leancloud.chatkit.cache.LCIMProfileCache;
import cn.leancloud.im.v2.LCIMConversation;

public class LCIMConversationUtils {
    private static LCChatKitUser peerOf(LCIMConversation conversation) {
        if (conversation == null || conversation.getMembers().size() != 2) return null;
        String me = conversation.getClient().getClientId();
        for (String member : conversation.getMembers()) {
            if (!member.equals(me)) return LCIMProfileCache.getInstance().getCachedUser(member);
        }
        return null;
    }

    public static void getConversationName(LCIMConversation conversation, LCCallback<String> callback) {
        LCChatKitUser peer = peerOf(conversation);
        String name = peer != null ? peer.getName() : conversation == null ? null : conversation.getName();
        if (callback != null) callback.internalDone(name, null);
    }

    public static void getConversationPeerIcon(LCIMConversation conversation, LCCallback<String> callback) {
        LCChatKitUser peer = peerOf(conversation);
        if (callback != null) callback.internalDone(peer == null ? null : peer.getAvatarUrl(), null);
    }
}
