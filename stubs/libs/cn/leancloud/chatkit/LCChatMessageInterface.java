// Stand-in for LeanCloud ChatKit (cn.leancloud.chatkit, not served here; the project holds activity.LCIMSettingActivity): a custom message that names its own short text.
package cn.leancloud.chatkit;

public interface LCChatMessageInterface {
    String getShorthand();
}
