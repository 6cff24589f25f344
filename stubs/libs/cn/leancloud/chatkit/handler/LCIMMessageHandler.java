// Stand-in for LeanCloud ChatKit (cn.leancloud.chatkit, not served here; the project holds activity.LCIMSettingActivity): unread marks; with no messages there is none.
package cn.leancloud.chatkit.handler;

import android.content.Context;

public class LCIMMessageHandler {
    private static int unread;

    public static void clearReadMarks() {
        unread = 0;
    }

    /** Recounts the unread messages (none arrive here). */
    public static void updateUnreadMsg(Context context) {
        unread = 0;
    }

    public static int getUnreadCount() {
        return unread;
    }
}
