// Stand-in for LeanCloud realtime 8.x (cn.leancloud.im, not served here): a message.
package cn.leancloud.im.v2;

public class LCIMMessage {
    /**
     * Only content has a setter here, so from, messageId, conversationId and timestamp stay null
     * or 0.
     */
    protected String content;
    protected String conversationId;
    protected String from;
    protected String messageId;
    protected long timestamp;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getConversationId() {
        return conversationId;
    }

    public String getFrom() {
        return from;
    }

    public String getMessageId() {
        return messageId;
    }

    public long getTimestamp() {
        return timestamp;
    }
}
