// Stand-in for LeanCloud realtime 8.x (cn.leancloud.im, not served here): a text message.
package cn.leancloud.im.v2.messages;

import cn.leancloud.im.v2.LCIMReservedMessageType;
import cn.leancloud.im.v2.LCIMTypedMessage;

public class LCIMTextMessage extends LCIMTypedMessage {
    private String text;

    public LCIMTextMessage() {
        setMessageType(LCIMReservedMessageType.TextMessageType.getType());
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
