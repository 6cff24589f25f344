/*
 * Started service that listens for screen-off and user-present broadcasts. On screen-off it opens
 * a full-screen page over the keyguard: ScreenAudioActivity while AudioPlayer is playing,
 * otherwise ScreenVpActivity. The receiver is registered once per service instance in
 * onStartCommand and removed in onDestroy. The service also holds the static activityStack, which
 * ScreenBaseActivity uses to close the previous screen when a new one opens. Any nonzero
 * SCREEN_OFF preference turns the feature off.
 */
package com.daltetec.com.xichuangzhu.screen;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.daltetec.com.xichuangzhu.AppPrefs;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.audios.AudioPlayer;
import com.daltetec.com.xichuangzhu.utils.AppConstants;
import com.daltetec.com.xichuangzhu.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

import com.daltetec.com.xichuangzhu.utils.ThemeHelper;

public class ScreenService extends Service {
    private static final String CHANNEL_ID = "channel_lock";
    private static final int NOTIFICATION_ID = 1002;
    LockScreenReceiver lockReceiver;
    /**
     * Static so that activities can reach it without binding; ScreenBaseActivity removes index 0
     * and adds itself on each create.
     */
    public static List<Activity> activityStack = new ArrayList<>();
    @Override
    public IBinder onBind(Intent intent) {
        // Returns null because the service is only ever started, not bound.
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (lockReceiver != null)
            unregisterReceiver(lockReceiver);
    }
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // Repeated start commands return early, so the receiver is never registered twice.
        if (lockReceiver != null)
            return super.onStartCommand(intent,flags,startId);
        lockReceiver = new LockScreenReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        // Screen-off broadcasts are only delivered to receivers registered at runtime, hence
        // registration here rather than in the manifest.
        ThemeHelper.registerReceiverCompat(this,lockReceiver, filter);

       return super.onStartCommand(intent,flags,startId);
    }

    public static class LockScreenReceiver extends BroadcastReceiver {
        private void handleScreenEvent(Context context, Intent intent) {
            LogUtils.e("screen==" + intent.getAction());
            // Any nonzero SCREEN_OFF value disables the feature for every action; isFirstLaunch is
            // set, as the settings screen does when the feature is turned off.
            if(AppPrefs.getDefaultedInt(context,"SCREEN_OFF")!=0){
                AppConstants.isFirstLaunch = true;
                return;
            }
            // Only screen-off opens a screen; ACTION_USER_PRESENT is just logged.
            if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
                // 在这里开始Activity或服务
                Intent launchIntent;
                if(AudioPlayer.getInstance().isPlaying()){
                    launchIntent = new Intent(context, ScreenAudioActivity.class);
                }else {
                    launchIntent = new Intent(context, ScreenVpActivity.class);
                }
                // NEW_TASK is required to start an activity from a receiver's context;
                // EXCLUDE_FROM_RECENTS keeps the screen out of recents.
                launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);

                // 发出全屏通知并直接启动锁屏页
                showLockNotification(context, launchIntent);
            }
        }

        /**
         * Posts a high-priority notification with a full-screen intent and also starts the
         * activity directly. Each step has its own try, so if one throws the other still runs.
         */
        private void showLockNotification(Context context, Intent launchIntent) {
            PendingIntent contentIntent = PendingIntent.getActivity(context, 0, launchIntent,
                    ThemeHelper.pendingIntentFlags( PendingIntent.FLAG_UPDATE_CURRENT));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                // The channel is created only once, and only on Android 8.0 and later, where
                // channels exist.
                if (nm != null && nm.getNotificationChannel(CHANNEL_ID) == null) {
                    NotificationChannel ch = new NotificationChannel(CHANNEL_ID, "锁屏歌词", NotificationManager.IMPORTANCE_HIGH);
                    nm.createNotificationChannel(ch);
                }
            }

            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                    .setSmallIcon(R.drawable.notif_lock)
                    .setContentTitle("西窗烛")
                    .setContentText("点击回到锁屏页")
                    .setPriority(NotificationCompat.PRIORITY_HIGH)
                    .setCategory(NotificationCompat.CATEGORY_ALARM)
                    .setFullScreenIntent(contentIntent, true)
                    .setAutoCancel(true);

            try {
                NotificationManagerCompat.from(context).notify(NOTIFICATION_ID, builder.build());
            } catch (Exception ignored) { }

            try {
                context.startActivity(launchIntent);
            } catch (Exception ignored) { }
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Runtime exceptions are logged rather than thrown, so one failing event does not
            // crash the app process.
            try {
                handleScreenEvent(context, intent);
            } catch (RuntimeException e) {
                LogUtils.e("LockScreenReceiver error:" + e.getMessage());
            }
        }
    }
}
