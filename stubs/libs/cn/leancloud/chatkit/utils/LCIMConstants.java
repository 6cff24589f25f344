// Stand-in for LeanCloud ChatKit (cn.leancloud.chatkit, not served here; the project holds activity.LCIMSettingActivity): extra and action names.
package cn.leancloud.chatkit.utils;

public class LCIMConstants {
    private static final String PREFIX = "cn.leancloud.chatkit.";

    public static final String PEER_ID = PREFIX + "peer_id";
    public static final String CONVERSATION_ID = PREFIX + "conversation_id";
    public static final String CONVERSATION_ITEM_CLICK_ACTION = PREFIX + "conversation_item_click_action";
}
