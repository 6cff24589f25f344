// Stand-in for the Ximalaya OpenSDK (not served here): the Ximalaya player; nothing is ever playing in it.
package com.ximalaya.ting.android.opensdk.player;

public class XmPlayerManager {
    private XmPlayerManager() {
    }

    public static void release() {
    }
}
