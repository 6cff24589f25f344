// Stand-in for LeanCloud ChatKit (cn.leancloud.chatkit, not served here; the project holds activity.LCIMSettingActivity): the count of offline messages changed (EventBus event).
package cn.leancloud.chatkit.event;

import cn.leancloud.im.v2.LCIMConversation;

public class LCIMOfflineMessageCountChangeEvent {
    public LCIMConversation conversation;

    public LCIMOfflineMessageCountChangeEvent(LCIMConversation conversation) {
        this.conversation = conversation;
    }
}
