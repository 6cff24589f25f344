/*
 * Lazily creates one process-wide XmlyPlayer that keeps the application context and holds a single
 * DoPlayInterface listener. A later setPlayListener call replaces the earlier listener.
 */
package com.daltetec.com.xichuangzhu.mlaya;

import android.content.Context;

public class XmlyPlayer {
    private static XmlyPlayer inst;

    private static Context mContext;

    DoPlayInterface listener;

    public static XmlyPlayer getInst(Context context) {
        if (inst == null) {
            // The application context is stored rather than the caller's, so this static field
            // does not keep an activity alive.
            mContext = context.getApplicationContext();
            inst = new XmlyPlayer();
        }

        return inst;
    }

    private XmlyPlayer() {

    }

    public void setPlayListener(DoPlayInterface listener) {
        this.listener = listener;
    }

    public interface DoPlayInterface {
        void start();
    }
}
