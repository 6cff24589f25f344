/*
 * Receives playback control broadcasts and forwards each one to one of two player singletons.
 * SpeechPlayer gets them while it reports itself active; otherwise AudioPlayer gets them. Four
 * actions are recognised: next, play/pause, cancel and previous. Any other action, including a
 * null one, falls through every branch and does nothing. After stopping the player, cancel also
 * sends a "com.main.receiver" broadcast carrying code 3.
 */
package com.daltetec.com.xichuangzhu.audios;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.daltetec.com.xichuangzhu.utils.LogUtils;
import com.daltetec.com.xichuangzhu.playback.SpeechPlayer;

import com.daltetec.com.xichuangzhu.utils.BroadcastUtils;

public class AudioNotifyReceiver extends BroadcastReceiver {


    @Override
    public void onReceive(Context context, Intent intent) {
        LogUtils.e("action--" + intent.getAction());
        // Speech playback takes priority: while SpeechPlayer is active, none of these actions
        // reach AudioPlayer.
        if (SpeechPlayer.getInstance().isActive()) {
            if ("com.valdafen.action.next".equals(intent.getAction())) {
                SpeechPlayer.getInstance().playNext();
            } else if ("com.valdafen.action.playorpause".equals(intent.getAction())) {
                SpeechPlayer.getInstance().playOrPause();
            } else if ("com.valdafen.action.cancel".equals(intent.getAction())) {
                SpeechPlayer.getInstance().stop();
                BroadcastUtils.sendBroadcast(context, new Intent("com.main.receiver").putExtra("code", 3));
            } else if ("com.valdafen.action.pre".equals(intent.getAction())) {
                SpeechPlayer.getInstance().playPrevious();
            }
        } else {
            if ("com.valdafen.action.next".equals(intent.getAction())) {
                AudioPlayer.getInstance().playNext();
            } else if ("com.valdafen.action.playorpause".equals(intent.getAction())) {
                AudioPlayer.getInstance().playOrPause();
                // Only the AudioPlayer path announces play/pause and cancel through
                // LocalBroadcastManager with ACTION_OPT_MUSIC_PLAYORPAUSE; the speech path sends
                // no local broadcast.
                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("ACTION_OPT_MUSIC_PLAYORPAUSE"));
            } else if ("com.valdafen.action.cancel".equals(intent.getAction())) {
                AudioPlayer.getInstance().stop();
                // Cancel both stops and resets AudioPlayer, whereas the speech path only calls
                // stop.
                AudioPlayer.getInstance().reset();
                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("ACTION_OPT_MUSIC_PLAYORPAUSE"));
                BroadcastUtils.sendBroadcast(context, new Intent("com.main.receiver").putExtra("code", 3));

            } else if ("com.valdafen.action.pre".equals(intent.getAction())) {
                AudioPlayer.getInstance().playPrevious();
            }
        }

    }
}
