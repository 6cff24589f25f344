/*
 * Keeps one controller that sends requests to play TTS speech or recorded audio into the shared
 * XczSessionPlayer, and keeps the playback service running around that player. Each play entry
 * point starts the service with ACTION_ENSURE and then posts the real work to a main-looper
 * handler, so source changes and session updates run on the main thread in the order they were
 * requested. The service hands in its MediaSession through setMediaSession and takes it back
 * through clearMediaSession. updateSessionActivity reads that session to aim its tap target at the
 * TTS screen or the audio screen. Stop and resume requests also go through the handler, and a
 * resume that cannot proceed turns into a stop request.
 */
package com.daltetec.com.xichuangzhu.media;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.Nullable;
import androidx.media3.common.util.UnstableApi;
import androidx.media3.session.MediaSession;

import com.daltetec.com.xichuangzhu.XichuangzhuApplication;
import com.daltetec.com.xichuangzhu.audios.AudioPlayActivity;
import com.daltetec.com.xichuangzhu.vip.AudioModel;
import com.daltetec.com.xichuangzhu.playback.SpeechPlayer;
import com.daltetec.com.xichuangzhu.playback.XFSpeechActivity;
import com.daltetec.com.xichuangzhu.playback.SpeechContent;

import com.daltetec.com.xichuangzhu.utils.ThemeHelper;

@UnstableApi
public final class PlaybackController {

    /**
     * Created eagerly; the private constructor leaves this as the only instance.
     */
    private static final PlaybackController INSTANCE = new PlaybackController();

    /**
     * All posted work runs on the main thread, which is the looper PlaybackController passes to
     * the player, so the player's publishState invalidates directly instead of posting again.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    @Nullable
    private XczSessionPlayer player;

    @Nullable
    private MediaSession mediaSession;

    private PlaybackController() {
    }

    /**
     * Application context, or null when it is not available.
     */
    @Nullable
    private static Context getAppContext() {
        Context app = XichuangzhuApplication.appContext;
        return app != null ? app.getApplicationContext() : null;
    }

    public static PlaybackController getInstance() {
        return INSTANCE;
    }

    public static ComponentName getServiceComponent(Context context) {
        return new ComponentName(context.getApplicationContext(), XczPlaybackService.class);
    }

    /**
     * If the plain startService call throws, this retries through ThemeHelper.startService and
     * drops a second failure, so callers never see an exception from starting the service.
     */
    public void ensureServiceRunning(Context context) {
        Context appContext = context.getApplicationContext();
        Intent intent = new Intent(appContext, XczPlaybackService.class);
        intent.setAction(XczPlaybackService.ACTION_ENSURE);
        try {
            appContext.startService(intent);
        } catch (Exception e) {
            try {
                ThemeHelper.startService(appContext, intent);
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Does nothing when no application context exists. The service is asked to start first; the
     * source change is posted, so it runs after this method returns even when called on the main
     * thread.
     */
    public void playTts(@Nullable SpeechContent content, boolean autoPlay, @Nullable Bitmap albumArt) {
        Context appContext = getAppContext();
        if (appContext == null) return;
        ensureServiceRunning(appContext);
        handler.post(() -> startTts(appContext, content, autoPlay, albumArt));
    }

    public void playAudio(@Nullable AudioModel audio, boolean autoPlay, @Nullable Bitmap albumArt) {
        // Audio flagged isNoAddList is ignored entirely: the service is not started and the player
        // is not changed. A null audio still goes through and makes the player reset itself.
        if (audio != null && audio.isNoAddList()) {
            return;
        }
        Context appContext = getAppContext();
        if (appContext == null) return;
        ensureServiceRunning(appContext);
        handler.post(() -> startAudio(appContext, audio, autoPlay, albumArt));
    }

    /**
     * Posted, so the stop runs after any play request posted before it. A null context only resets
     * the player and sends no intent.
     */
    public void requestStopService() {
        Context appContext = getAppContext();
        handler.post(() -> sendStopIfIdle(appContext));
    }

    public void requestResumeTts() {
        Context appContext = getAppContext();
        handler.post(() -> resumeTtsIfPlaying(appContext));
    }

    @Nullable
    public synchronized MediaSession getMediaSession() {
        return mediaSession;
    }

    public synchronized void setMediaSession(@Nullable MediaSession session) {
        mediaSession = session;
    }

    /**
     * Clears the field only when the given session is still the stored one, so destroying an older
     * service cannot wipe a newer service's session.
     */
    public synchronized void clearMediaSession(MediaSession session) {
        if (mediaSession == session) {
            mediaSession = null;
        }
    }

    /**
     * Creates the single player lazily on the main looper, and the context is not used.
     * Synchronization makes the service's onCreate and the controller's posted work share one
     * instance.
     */
    public synchronized XczSessionPlayer getPlayer(Context context) {
        if (player == null) {
            player = new XczSessionPlayer(Looper.getMainLooper());
        }
        return player;
    }

    @Nullable
    public synchronized XczSessionPlayer peekPlayer() {
        return player;
    }

    /**
     * The player is reset first so the service, when it checks its session player, finds
     * STATE_IDLE and zero media items and stops itself.
     */
    private void sendStopIfIdle(@Nullable Context context) {
        if (player != null) {
            player.stopAndReset();
        }
        if (context != null) {
            try {
                Intent intent = new Intent(context, XczPlaybackService.class);
                intent.setAction(XczPlaybackService.ACTION_STOP_IF_IDLE);
                context.startService(intent);
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Feeds the player again from SpeechPlayer's current content while that engine is active, with
     * autoPlay true only when it is speaking and not paused. Null or key-only content, an inactive
     * engine, or any exception falls through to requestStopService.
     */
    private void resumeTtsIfPlaying(@Nullable Context context) {
        try {
            if (SpeechPlayer.getInstance().isActive()) {
                SpeechContent content = SpeechPlayer.getInstance().getCurrentContent();
                boolean autoPlay = SpeechPlayer.getInstance().isSpeaking() && !SpeechPlayer.getInstance().isPaused();
                if (content != null && !content.isKeyOnly()) {
                    updateSessionActivity(context, true);
                    getPlayer(context).setTtsSource(content, autoPlay, null);
                    return;
                }
            }
        } catch (Exception ignored) {
        }
        requestStopService();
    }

    private void updateSessionActivity(@Nullable Context context, boolean isTts) {
        // The field is read without the lock. Before the service has registered a session, nothing
        // changes, and the session keeps the activity the service gave it.
        MediaSession session = mediaSession;
        if (session != null) {
            Intent intent;
            if (isTts) {
                intent = new Intent(context, XFSpeechActivity.class);
            } else {
                intent = new Intent(context, AudioPlayActivity.class);
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // The TTS and audio intents use different request codes, so FLAG_UPDATE_CURRENT
            // updates each PendingIntent separately instead of one overwriting the other.
            int reqCode = isTts ? 61 : 62;
            PendingIntent pending = PendingIntent.getActivity(context, reqCode, intent, ThemeHelper.pendingIntentFlags(PendingIntent.FLAG_UPDATE_CURRENT));
            try {
                session.setSessionActivity(pending);
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * The session activity is switched before setTtsSource publishes the new item, and both steps
     * run on the main handler.
     */
    private void startTts(Context context, @Nullable SpeechContent content, boolean autoPlay, @Nullable Bitmap art) {
        XczSessionPlayer sessionPlayer = getPlayer(context);
        updateSessionActivity(context, true);
        sessionPlayer.setTtsSource(content, autoPlay, art);
    }

    private void startAudio(Context context, @Nullable AudioModel audio, boolean autoPlay, @Nullable Bitmap art) {
        XczSessionPlayer sessionPlayer = getPlayer(context);
        updateSessionActivity(context, false);
        sessionPlayer.setAudioSource(audio, autoPlay, art);
    }
}
