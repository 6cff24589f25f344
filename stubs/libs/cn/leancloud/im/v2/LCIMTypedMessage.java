// Stand-in for LeanCloud realtime 8.x (cn.leancloud.im, not served here): a message of a known type.
package cn.leancloud.im.v2;

public abstract class LCIMTypedMessage extends LCIMMessage {
    private int messageType;

    public int getMessageType() {
        return messageType;
    }

    protected void setMessageType(int messageType) {
        this.messageType = messageType;
    }
}
