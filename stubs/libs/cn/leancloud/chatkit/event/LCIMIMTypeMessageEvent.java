// Stand-in for LeanCloud ChatKit (cn.leancloud.chatkit, not served here; the project holds activity.LCIMSettingActivity): a message arrived (EventBus event).
package cn.leancloud.chatkit.event;

import cn.leancloud.im.v2.LCIMConversation;
import cn.leancloud.im.v2.LCIMTypedMessage;

public class LCIMIMTypeMessageEvent {
    public LCIMConversation conversation;
    public LCIMTypedMessage message;
}
