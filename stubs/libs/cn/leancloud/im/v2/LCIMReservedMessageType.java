// Stand-in for LeanCloud realtime 8.x (cn.leancloud.im, not served here): the built-in message types.
package cn.leancloud.im.v2;

public enum LCIMReservedMessageType {
    UnsupportedMessageType(0),
    TextMessageType(-1),
    ImageMessageType(-2),
    AudioMessageType(-3),
    VideoMessageType(-4),
    LocationMessageType(-5),
    FileMessageType(-6),
    RecalledMessageType(-127);

    private final int type;

    LCIMReservedMessageType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public static LCIMReservedMessageType getLCIMReservedMessageType(int type) {
        for (LCIMReservedMessageType t : values()) {
            if (t.type == type) return t;
        }
        return UnsupportedMessageType;
    }
}
