/*
 * Runs the foreground media service that owns the app's MediaSession, built around the
 * XczSessionPlayer shared through PlaybackController. onCreate and every onStartCommand first post
 * a plain, silent foreground notification, and then MediaSessionService and its notification
 * provider take over for the session. updateForegroundState removes foreground status whenever the
 * player is idle, empty or not set to play. ACTION_STOP_IF_IDLE and task removal stop the service
 * under similar checks. The session is registered with PlaybackController on create and cleared
 * before it is released on destroy.
 */
package com.daltetec.com.xichuangzhu.media;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.os.Build;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.core.app.ServiceCompat;
import androidx.media3.common.Player;
import androidx.media3.common.util.UnstableApi;
import androidx.media3.session.DefaultMediaNotificationProvider;
import androidx.media3.session.MediaSession;
import androidx.media3.session.MediaSessionService;

import com.daltetec.com.xichuangzhu.playback.XFSpeechActivity;

import com.daltetec.com.xichuangzhu.utils.ThemeHelper;

@UnstableApi
public final class XczPlaybackService extends MediaSessionService {

    /**
     * ACTION_ENSURE has no branch of its own in onStartCommand; starting the service is its whole
     * effect, and the intent is handed to the superclass like any other.
     */
    public static final String ACTION_ENSURE = "com.daltetec.com.xichuangzhu.media.ENSURE";
    public static final String ACTION_STOP_IF_IDLE = "com.daltetec.com.xichuangzhu.media.STOP_IF_IDLE";

    /**
     * Every startForeground call reuses this id, so the notification is replaced each time rather
     * than stacked.
     */
    private static final int NOTIFICATION_ID = 1001;
    private static final String CHANNEL_ID = "xcz_playback_fgs";

    @Nullable
    private MediaSession mediaSession;

    @Override
    public void onCreate() {
        super.onCreate();
        // Enters the foreground at once with the plain notification, before the provider and the
        // session exist.
        startForegroundNotification();
        DefaultMediaNotificationProvider provider = new DefaultMediaNotificationProvider.Builder(this).build();
        // setSmallIcon is looked up by reflection. If the method is missing or the call throws,
        // the provider keeps its default icon.
        try {
            java.lang.reflect.Method m = provider.getClass().getMethod("setSmallIcon", int.class);
            m.invoke(provider, 2131232883);
        } catch (Exception ignored) {
        }
        setMediaNotificationProvider(provider);

        // This is the same player instance the controller feeds, so the session and the controller
        // see one state.
        XczSessionPlayer player = PlaybackController.getInstance().getPlayer(this);
        
        Intent intent = new Intent(this, XFSpeechActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Request code 60 keeps this default PendingIntent apart from the codes 61 and 62 that the
        // controller uses when it swaps the activity.
        PendingIntent sessionActivity = PendingIntent.getActivity(this, 60, intent, ThemeHelper.pendingIntentFlags(PendingIntent.FLAG_UPDATE_CURRENT));
        
        mediaSession = new MediaSession.Builder(this, player)
                .setId("xcz_playback")
                .setSessionActivity(sessionActivity)
                .build();
        PlaybackController.getInstance().setMediaSession(mediaSession);
        // With a fresh, idle player this drops foreground status right away and removes the plain
        // notification.
        updateForegroundState();
    }

    @Nullable
    @Override
    public MediaSession onGetSession(MediaSession.ControllerInfo controllerInfo) {
        // Every controller gets the one session, which is null before onCreate sets it and after
        // onDestroy clears it.
        return mediaSession;
    }

    @Override
    public void onDestroy() {
        if (mediaSession != null) {
            // The session is removed from the controller before release, so updateSessionActivity
            // cannot reach a released session afterwards.
            PlaybackController.getInstance().clearMediaSession(mediaSession);
            mediaSession.release();
            mediaSession = null;
        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(@Nullable Intent intent, int flags, int startId) {
        // Each start request, including a stop-if-idle request, posts the foreground notification
        // again first.
        startForegroundNotification();
        if (intent != null && ACTION_STOP_IF_IDLE.equals(intent.getAction())) {
            MediaSession session = mediaSession;
            Player player = session != null ? session.getPlayer() : null;
            // playWhenReady is not checked here, so a paused but loaded item keeps the service
            // alive.
            boolean idle = player == null
                    || player.getPlaybackState() == Player.STATE_IDLE
                    || player.getMediaItemCount() == 0;
            if (idle) {
                updateForegroundState();
                stopSelf();
                // START_NOT_STICKY tells the system not to recreate the service after it is
                // killed.
                return START_NOT_STICKY;
            }
        }
        // Every other intent, ACTION_ENSURE included, goes to MediaSessionService, and the
        // foreground state is then checked again.
        int ret = super.onStartCommand(intent, flags, startId);
        updateForegroundState();
        return ret;
    }

    @Override
    public void onTaskRemoved(@Nullable Intent rootIntent) {
        MediaSession session = mediaSession;
        Player player = session != null ? session.getPlayer() : null;
        // This is stricter than the stop-if-idle check: a loaded but paused item also stops the
        // service when the task is swiped away.
        if (player == null || !player.getPlayWhenReady() || player.getMediaItemCount() == 0 
                || player.getPlaybackState() == Player.STATE_IDLE) {
            stopSelf();
        }
    }

    /**
     * This can only leave the foreground and never enters it; startForegroundNotification does
     * that. For example, a paused item has playWhenReady false, so the notification is removed.
     */
    private void updateForegroundState() {
        MediaSession session = mediaSession;
        Player player = session != null ? session.getPlayer() : null;
        boolean shouldForeground = player != null
                && player.getPlaybackState() != Player.STATE_IDLE
                && player.getMediaItemCount() != 0
                && player.getPlayWhenReady();
        if (!shouldForeground) {
            try {
                stopForeground(STOP_FOREGROUND_REMOVE);
            } catch (Exception e) {
            }
        }
    }

    private void startForegroundNotification() {
        createNotificationChannel();
        Notification notification = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(2131232883)
                .setContentTitle(getString(2131951785))
                .setOngoing(true)
                .setSilent(true)
                .setShowWhen(false)
                .build();
        try {
            // From Android Q the media playback service type is declared; earlier versions pass 0.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                ServiceCompat.startForeground(this, NOTIFICATION_ID, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK);
            } else {
                ServiceCompat.startForeground(this, NOTIFICATION_ID, notification, 0);
            }
        } catch (Exception ignored) {
        }
    }

    private void createNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = getSystemService(NotificationManager.class);
            // The channel is created once; an existing channel is left as it is, with its current
            // settings.
            if (manager == null || manager.getNotificationChannel(CHANNEL_ID) != null) {
                return;
            }
            // Minimum importance, with no sound and no vibration, keeps the placeholder
            // notification quiet.
            NotificationChannel channel = new NotificationChannel(
                    CHANNEL_ID,
                    "播放服务",
                    NotificationManager.IMPORTANCE_MIN);
            channel.setSound(null, null);
            channel.enableVibration(false);
            manager.createNotificationChannel(channel);
        }
    }
}
