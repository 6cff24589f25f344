/*
 * Builds the silent, ongoing playback notification for SpeechPlayer content and hands the current
 * content, a seek flag and a cover bitmap to PlaybackController.playTts. showNotification and
 * refreshNotification both rebuild the notification from player state. showNotification also loads
 * a cover on a background thread through Glide and applies the result on the main looper only if
 * lastCoverKey still matches. clearNotification resets the cover state, cancels the notification,
 * and then either calls playAudio for AudioPlayer's current item or asks the controller to stop
 * the service. One shared instance holds the manager, the last notification, the cover key and the
 * cached bitmaps.
 */
package com.daltetec.com.xichuangzhu.playback;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.bumptech.glide.Glide;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.XichuangzhuApplication;
import com.daltetec.com.xichuangzhu.audios.AudioPlayer;
import com.daltetec.com.xichuangzhu.media.PlaybackController;
import com.daltetec.com.xichuangzhu.vip.AudioModel;

// 管理播放器通知与封面
final class PlaybackNotifier {

    /**
     * Package-visible so other code can post or cancel under the same id; clearNotification
     * cancels by it.
     */
    static final int NOTIFICATION_ID = 1;
    /**
     * ensureChannel creates this channel only when it is missing, so changing the name or
     * importance here does not alter a channel that already exists on the device.
     */
    private static final String CHANNEL_ID = "channel_01";
    private static final String CHANNEL_NAME = "channel_audio";
    /**
     * coverBitmap is written on the main thread once a cover loads and read by callers without locking.
     */
    private static final PlaybackNotifier INSTANCE = new PlaybackNotifier();

    /**
     * Fetched lazily in ensureChannel. If clearNotification runs before any show, this is still
     * null and the cancel step is skipped.
     */
    private NotificationManager notificationManager;
    /**
     * The last built notification. refreshNotification returns it unchanged when there is no
     * application context, and it is null before the first build.
     */
    private Notification notification;
    /**
     * The titleText of the content whose cover was last requested. updateCover uses it to skip
     * reloads, and the loadCover callback uses it to drop results for content that is no longer
     * current.
     */
    private String lastCoverKey;
    /**
     * Stays null until a load succeeds. A failed load also stores null, so the next updateCover
     * with the same key tries the load again.
     */
    private Bitmap coverBitmap;
    /**
     * The decoded launcher-foreground bitmap, kept after the first successful decode.
     */
    private Bitmap defaultCover;

    static PlaybackNotifier getInstance() {
        return INSTANCE;
    }

    /**
     * Clears everything when there is no context, the player is inactive, or the content is
     * key-only. Otherwise it acts unless the player is only preparing. For example,
     * preparing=true, prepared=false, paused=false skips the update and leaves the existing
     * notification as it is.
     */
    void showNotification() {
        Context context = appContext();
        SpeechPlayer player = SpeechPlayer.getInstance();
        if (context == null || !player.isActive()) {
            clearNotification();
            return;
        }
        if (player.getCurrentContent() != null && player.getCurrentContent().isKeyOnly()) {
            clearNotification();
            return;
        }
        if (!player.isPreparing() || player.isPrepared() || player.isPaused()) {
            ensureChannel(context);
            PlaybackController.getInstance().ensureServiceRunning(context);
            // Seek is shown only while the player is playing and not paused.
            boolean showSeek = player.isPlaying() && !player.isPaused();
            SpeechContent content = player.getCurrentContent();
            Bitmap cover = coverBitmap;
            // Until an async cover arrives, the default launcher bitmap is passed instead.
            PlaybackController.getInstance().playTts(content, showSeek, cover == null ? loadDefaultCover(context) : cover);
            notification = buildNotification(context, content);
            // Runs after the build, so the cover request uses the same content. It may start a
            // background load.
            updateCover(context, content);
        }
    }

    /**
     * The cover key is reset first, so a cover load still in flight fails its key check and is
     * discarded.
     */
    void clearNotification() {
        lastCoverKey = null;
        coverBitmap = null;
        if (notificationManager != null) {
            notificationManager.cancel(NOTIFICATION_ID);
        }
        // Instead of stopping the service, the controller is switched to the audio item that is
        // still playing, unless that item reports isNoAddList.
        if (AudioPlayer.getInstance().isPlaying()) {
            AudioModel song = AudioPlayer.getInstance().getCurrentAudio();
            if (song != null && !song.isNoAddList()) {
                PlaybackController.getInstance().playAudio(song, true, null);
                return;
            }
        }
        PlaybackController.getInstance().requestStopService();
    }

    /**
     * Only makes sure the service is running; no player state is passed here.
     */
    void pushPlayerState() {
        Context context = appContext();
        if (context != null) {
            PlaybackController.getInstance().ensureServiceRunning(context);
        }
    }

    void onServiceStart() {
    }

    void onServiceStop() {
    }

    /**
     * Like showNotification, but without the player-state checks and without reloading the cover.
     * It returns the rebuilt notification.
     */
    Notification refreshNotification() {
        Context context = appContext();
        if (context == null) {
            return notification;
        }
        ensureChannel(context);
        SpeechContent content = SpeechPlayer.getInstance().getCurrentContent();
        boolean showSeek = SpeechPlayer.getInstance().isPlaying() && !SpeechPlayer.getInstance().isPaused();
        Bitmap cover = coverBitmap;
        PlaybackController.getInstance().playTts(content, showSeek, cover == null ? loadDefaultCover(context) : cover);
        notification = buildNotification(context, content);
        return notification;
    }

    private Notification buildNotification(Context context, SpeechContent content) {
        // The title is the app-name literal when content is null or its display line is empty.
        String title = content == null ? "西窗烛" : content.getDisplayLine();
        if (TextUtils.isEmpty(title)) {
            title = "西窗烛";
        }
        String subtitle = contentText(content);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(title)
                .setContentText(subtitle)
                .setOngoing(true)
                .setOnlyAlertOnce(true)
                .setSilent(true)
                .setShowWhen(false)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
        builder.setCategory(Notification.CATEGORY_TRANSPORT);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // On Android 12 and later, the system may otherwise delay showing a foreground service
            // notification; this asks for it to be shown at once.
            builder.setForegroundServiceBehavior(NotificationCompat.FOREGROUND_SERVICE_IMMEDIATE);
        }
        return builder.build();
    }

    private void ensureChannel(Context context) {
        if (notificationManager == null) {
            notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && notificationManager != null) {
            NotificationChannel channel = notificationManager.getNotificationChannel(CHANNEL_ID);
            if (channel == null) {
                // Low importance with no sound keeps repeated updates silent.
                channel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_LOW);
                channel.setSound(null, null);
                channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
                notificationManager.createNotificationChannel(channel);
            }
        }
    }

    /**
     * Keys the cover on titleText. An unchanged key with a loaded bitmap returns early. An empty
     * key pushes the default cover right away and loads nothing.
     */
    private void updateCover(Context context, SpeechContent content) {
        String cover = titleText(content);
        if (TextUtils.equals(cover, lastCoverKey) && coverBitmap != null) {
            return;
        }
        lastCoverKey = cover;
        if (TextUtils.isEmpty(cover)) {
            coverBitmap = null;
            boolean showSeek = SpeechPlayer.getInstance().isPlaying() && !SpeechPlayer.getInstance().isPaused();
            PlaybackController.getInstance().playTts(content, showSeek, loadDefaultCover(context));
            return;
        }
        // Glide's submit().get() blocks until the load finishes, so it runs on its own thread.
        // Each new key starts another thread, and only the result whose key still matches is kept.
        new Thread(() -> loadCover(context, cover), "xf-notify-cover").start();
    }

    private void loadCover(Context context, String cover) {
        Bitmap bitmap;
        try {
            // The key string itself is the Glide load model.
            bitmap = Glide.with(context.getApplicationContext())
                    .asBitmap()
                    .load(cover)
                    .submit()
                    .get();
        } catch (Exception e) {
            // Any load failure ends up as a null bitmap, and the default cover is shown for it.
            bitmap = null;
        }
        Bitmap finalBitmap = bitmap;
        // Posting to the main looper keeps the writes to lastCoverKey and coverBitmap on the main
        // thread.
        new Handler(Looper.getMainLooper()).post(() -> {
            // Ignored if the content changed or was cleared while this cover was loading.
            if (!TextUtils.equals(cover, lastCoverKey)) {
                return;
            }
            coverBitmap = finalBitmap;
            updatePlaybackCover(finalBitmap, context);
        });
    }

    private void updatePlaybackCover(Bitmap bitmap, Context context) {
        // Reads the player's current content again rather than reusing the content from the load;
        // the key check has already confirmed they match.
        if (!SpeechPlayer.getInstance().isActive()) {
            return;
        }
        boolean showSeek = SpeechPlayer.getInstance().isPlaying() && !SpeechPlayer.getInstance().isPaused();
        PlaybackController.getInstance()
                .playTts(SpeechPlayer.getInstance().getCurrentContent(), showSeek, bitmap == null ? loadDefaultCover(context) : bitmap);
    }

    /**
     * If the decode throws or yields null, nothing is cached and the next call tries again. A null
     * context returns null.
     */
    private Bitmap loadDefaultCover(Context context) {
        if (defaultCover != null) {
            return defaultCover;
        }
        if (context == null) {
            return null;
        }
        try {
            defaultCover = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher_foreground);
        } catch (Exception ignored) {
            defaultCover = null;
        }
        return defaultCover;
    }

    /**
     * Uses the title line, and falls back to the note when the title is empty; for example, title
     * "" with a note gives the note. The result can be null if the note is null.
     */
    private static String titleText(SpeechContent content) {
        if (content == null) {
            return "";
        }
        if (!TextUtils.isEmpty(content.getTitleLine())) {
            return content.getTitleLine();
        }
        return content.getNote();
    }

    /**
     * Uses the author line, then the type label, then "", so the subtitle is never null.
     */
    private static String contentText(SpeechContent content) {
        if (content == null) {
            return "";
        }
        if (!TextUtils.isEmpty(content.getAuthorLine())) {
            return content.getAuthorLine();
        }
        String label = content.getTypeLabel();
        return label == null ? "" : label;
    }

    private static Context appContext() {
        // Null until the application has set its static context.
        Context context = XichuangzhuApplication.appContext;
        return context == null ? null : context.getApplicationContext();
    }
}
