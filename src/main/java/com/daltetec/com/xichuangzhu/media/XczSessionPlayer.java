/*
 * Presents the current in-app engine to MediaSession as a Media3 player with at most one item.
 * setTtsSource, setAudioSource and stopAndReset rewrite the private fields, rebuild the State
 * through publishState and start or cancel a one-second progress poll. Transport commands from
 * session controllers go through handleSetPlayWhenReady, handleSeek and handleStop to whichever
 * engine sourceType selects. refreshProgress copies position, duration and play state back from
 * the engine, and it resets the player once the engine has stopped. The handler uses the looper
 * passed to the constructor, which PlaybackController sets to the main looper.
 */
package com.daltetec.com.xichuangzhu.media;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.media3.common.C;
import androidx.media3.common.MediaItem;
import androidx.media3.common.MediaMetadata;
import androidx.media3.common.Player;
import androidx.media3.common.SimpleBasePlayer;
import androidx.media3.common.util.UnstableApi;

import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.daltetec.com.xichuangzhu.vip.AudioModel;
import com.daltetec.com.xichuangzhu.playback.SpeechPlayer;
import com.daltetec.com.xichuangzhu.playback.SpeechContent;

import java.io.ByteArrayOutputStream;
import java.util.Collections;
import java.util.Objects;

/**
 * Mirrors SpeechPlayer (TTS) or AudioPlayer (audio) as a single-item player. Its fields are copied
 * into an immutable State that getState returns.
 */
@UnstableApi
public final class XczSessionPlayer extends SimpleBasePlayer {

    /**
     * sourceType picks which engine receives commands and polling. SOURCE_NONE also yields an
     * empty playlist.
     */
    public static final int SOURCE_NONE = 0;
    public static final int SOURCE_TTS = 1;
    public static final int SOURCE_AUDIO = 2;

    private final Handler handler;
    /**
     * A single Runnable instance lets removeCallbacks cancel the pending poll.
     */
    private final Runnable progressRunnable = this::refreshProgress;

    /**
     * Marked volatile because getSourceType may be read from another thread.
     */
    private volatile int sourceType = SOURCE_NONE;
    private String mediaId = "idle";
    private String title = "";
    private String artist = "";
    private String artworkUrl = "";
    @Nullable
    private byte[] artworkData = null;
    /**
     * TIME_UNSET means the duration is unknown, so there is no seek-within-item command and no
     * progress poll.
     */
    private long durationMs = C.TIME_UNSET;
    private long positionMs;
    private boolean playWhenReady;
    private int playbackState = STATE_IDLE;
    private volatile SimpleBasePlayer.State playerState;
    /**
     * While set, handleSetPlayWhenReady, handleSeek and handleStop return without acting. Each
     * source change sets it and clears it 300 ms later. The first posted clear wins, even if
     * another change began after it.
     */
    private volatile boolean commandsSuppressed;

    /**
     * The handler shares the superclass looper. Building the state here means getState never
     * returns null and starts out with STATE_IDLE and an empty playlist.
     */
    public XczSessionPlayer(Looper looper) {
        super(looper);
        handler = new Handler(looper);
        playerState = buildPlayerState();
    }

    public void setTtsSource(@Nullable SpeechContent content, boolean autoPlay, @Nullable Bitmap albumArt) {
        commandsSuppressed = true;
        try {
            sourceType = SOURCE_TTS;
            // resetState sets sourceType back to SOURCE_NONE, so the TTS source set above does not
            // last for null content.
            if (content == null) {
                resetState();
                return;
            }
            // The prefix keeps TTS ids apart from audio ids, which start with "audio:".
            mediaId = "tts:" + resolveTtsMediaId(content);
            title = firstNonEmpty(content.getDisplayLine(), "西窗烛");
            artist = resolveArtist(content);
            artworkUrl = resolveTtsArtworkUrl(content);
            artworkData = compressArtwork(albumArt);
            SpeechPlayer player = SpeechPlayer.getInstance();
            long duration = player.getDuration();
            long position = player.getPosition();
            // For example, a reported duration of 0 gives TIME_UNSET, and a position of -5 gives
            // 0.
            durationMs = duration > 0 ? duration : C.TIME_UNSET;
            positionMs = Math.max(0, position);
            playWhenReady = autoPlay;
            playbackState = STATE_READY;
            publishState();
            // Polling runs only while playing with a known duration.
            scheduleProgressUpdates(playWhenReady && durationMs != C.TIME_UNSET);
        } finally {
            // The clear is scheduled in finally, so it is also queued on the null-content path
            // that returns early.
            handler.postDelayed(() -> this.unsuppressTtsCommands(), 300);
        }
    }

    private void unsuppressTtsCommands() {
        commandsSuppressed = false;
    }

    public void setAudioSource(@Nullable AudioModel audio, boolean autoPlay, @Nullable Bitmap albumArt) {
        commandsSuppressed = true;
        try {
            sourceType = SOURCE_AUDIO;
            if (audio == null) {
                resetState();
                return;
            }
            mediaId = "audio:" + resolveAudioMediaId(audio);
            title = firstNonEmpty(audio.getWorkTitle(), "西窗烛");
            artist = firstNonEmpty(audio.getUserName(), "");
            artworkUrl = firstNonEmpty(audio.getUserAvatar(), "");
            artworkData = compressArtwork(albumArt);
            com.daltetec.com.xichuangzhu.audios.AudioPlayer player = com.daltetec.com.xichuangzhu.audios.AudioPlayer.getInstance();
            // The engine's duration is multiplied by 1000, treating it as seconds. If it is zero
            // or negative, the model's duration is used instead: an engine value of 0 with a model
            // value of 185 gives 185000 ms.
            long duration = player.getDuration() * 1000L;
            if (duration <= 0 && audio.getAudioDuration() > 0) {
                duration = audio.getAudioDuration() * 1000L;
            }
            durationMs = duration > 0 ? duration : C.TIME_UNSET;
            positionMs = Math.max(0, player.getPosition());
            playWhenReady = autoPlay;
            playbackState = STATE_READY;
            publishState();
            scheduleProgressUpdates(playWhenReady && durationMs != C.TIME_UNSET);
        } finally {
            handler.postDelayed(() -> this.unsuppressAudioCommands(), 300);
        }
    }

    /**
     * Used both by the controller's stop request and by refreshProgress when the engine stops.
     */
    public void stopAndReset() {
        commandsSuppressed = true;
        try {
            resetState();
        } finally {
            handler.postDelayed(() -> this.unsuppressCommands(), 300);
        }
    }

    private void unsuppressAudioCommands() {
        commandsSuppressed = false;
    }

    private void unsuppressCommands() {
        commandsSuppressed = false;
    }

    public int getSourceType() {
        return sourceType;
    }

    @Override
    protected SimpleBasePlayer.State getState() {
        // Returns the stored snapshot; nothing is rebuilt here.
        return playerState;
    }

    @Override
    protected com.google.common.util.concurrent.ListenableFuture<?> handleSetPlayWhenReady(boolean playWhenReady) {
        // While suppressed, the call completes without any effect, so play or pause commands
        // arriving within 300 ms of a source change are dropped.
        if (commandsSuppressed) {
            return Futures.immediateVoidFuture();
        }
        // TTS is resumed or paused whatever its state. Audio is toggled only when isPlaying
        // disagrees with the request, so repeated commands do nothing.
        this.playWhenReady = playWhenReady;
        if (sourceType == SOURCE_TTS) {
            SpeechPlayer player = SpeechPlayer.getInstance();
            if (playWhenReady) {
                player.resume();
            } else {
                player.pause();
            }
        } else if (sourceType == SOURCE_AUDIO) {
            com.daltetec.com.xichuangzhu.audios.AudioPlayer player = com.daltetec.com.xichuangzhu.audios.AudioPlayer.getInstance();
            if (playWhenReady) {
                if (!player.isPlaying()) {
                    player.play();
                }
            } else if (player.isPlaying()) {
                player.pause();
            }
        }
        publishState();
        // Pausing cancels the poll, and playing restarts it when the duration is known.
        scheduleProgressUpdates(playWhenReady && durationMs != C.TIME_UNSET);
        return Futures.immediateVoidFuture();
    }

    @Override
    protected com.google.common.util.concurrent.ListenableFuture<?> handleSeek(int mediaItemIndex, long positionMs, int command) {
        if (commandsSuppressed) {
            return Futures.immediateVoidFuture();
        }
        // Next and previous only tell the engine to move; the fields and the published state are
        // left unchanged here.
        if (command == COMMAND_SEEK_TO_NEXT || command == COMMAND_SEEK_TO_NEXT_MEDIA_ITEM) {
            if (sourceType == SOURCE_TTS) {
                SpeechPlayer.getInstance().next();
            } else if (sourceType == SOURCE_AUDIO) {
                com.daltetec.com.xichuangzhu.audios.AudioPlayer.getInstance().next();
            }
        } else if (command == COMMAND_SEEK_TO_PREVIOUS || command == COMMAND_SEEK_TO_PREVIOUS_MEDIA_ITEM) {
            if (sourceType == SOURCE_TTS) {
                SpeechPlayer.getInstance().previous();
            } else if (sourceType == SOURCE_AUDIO) {
                com.daltetec.com.xichuangzhu.audios.AudioPlayer.getInstance().previous();
            }
        } else if (command == COMMAND_SEEK_IN_CURRENT_MEDIA_ITEM && positionMs != C.TIME_UNSET) {
            this.positionMs = Math.max(0, positionMs);
            if (sourceType == SOURCE_AUDIO) {
                com.daltetec.com.xichuangzhu.audios.AudioPlayer.getInstance().seekTo((int) (positionMs / 1000L));
            }
            publishState();
        }
        return Futures.immediateVoidFuture();
    }

    @Override
    protected com.google.common.util.concurrent.ListenableFuture<?> handleStop() {
        if (commandsSuppressed) {
            return Futures.immediateVoidFuture();
        }
        // Audio is stopped and released, while TTS is only stopped. The reset that follows leaves
        // an idle, empty player, which the service's checks treat as idle.
        if (sourceType == SOURCE_TTS) {
            SpeechPlayer.getInstance().stop();
        } else if (sourceType == SOURCE_AUDIO) {
            com.daltetec.com.xichuangzhu.audios.AudioPlayer player = com.daltetec.com.xichuangzhu.audios.AudioPlayer.getInstance();
            player.stop();
            player.release();
        }
        resetState();
        return Futures.immediateVoidFuture();
    }

    /**
     * One poll tick, which reschedules itself through scheduleProgressUpdates only while playing
     * with a known duration.
     */
    private void refreshProgress() {
        if (sourceType == SOURCE_TTS) {
            SpeechPlayer player = SpeechPlayer.getInstance();
            // Once the engine is inactive, stopAndReset ends polling and suppresses commands for
            // 300 ms.
            if (!player.isActive()) {
                stopAndReset();
                return;
            }
            boolean playing = player.isSpeaking() && !player.isPaused();
            positionMs = Math.max(0, player.getPosition());
            long duration = player.getDuration();
            durationMs = duration > 0 ? duration : C.TIME_UNSET;
            playWhenReady = playing;
            publishState();
            scheduleProgressUpdates(playing && durationMs != C.TIME_UNSET);
        } else if (sourceType == SOURCE_AUDIO) {
            com.daltetec.com.xichuangzhu.audios.AudioPlayer player = com.daltetec.com.xichuangzhu.audios.AudioPlayer.getInstance();
            if (player.getCurrentAudio() == null) {
                stopAndReset();
                return;
            }
            boolean playing = player.isPlaying();
            positionMs = Math.max(0, player.getPosition());
            long duration = player.getDuration() * 1000L;
            // Unlike the TTS branch, this keeps the previous durationMs when the engine reports
            // none, so a duration taken from the model survives the tick.
            durationMs = duration > 0 ? duration : durationMs;
            playWhenReady = playing;
            publishState();
            scheduleProgressUpdates(playing && durationMs != C.TIME_UNSET);
        }
    }

    private void scheduleProgressUpdates(boolean shouldRun) {
        // Removing the callback first ensures at most one tick is ever pending.
        handler.removeCallbacks(progressRunnable);
        if (shouldRun) {
            handler.postDelayed(progressRunnable, 1000);
        }
    }

    /**
     * The new State is stored at once, so getState sees it on any thread. invalidateState runs on
     * the handler's looper: directly when already there, otherwise posted.
     */
    private void publishState() {
        playerState = buildPlayerState();
        if (Looper.myLooper() == handler.getLooper()) {
            invalidateState();
        } else {
            handler.post(this::invalidateState);
        }
    }

    private SimpleBasePlayer.State buildPlayerState() {
        Player.Commands.Builder commandsBuilder = new Player.Commands.Builder()
                .add(COMMAND_PLAY_PAUSE)
                .add(COMMAND_STOP)
                .add(COMMAND_SEEK_TO_PREVIOUS)
                .add(COMMAND_SEEK_TO_PREVIOUS_MEDIA_ITEM)
                .add(COMMAND_SEEK_TO_NEXT)
                .add(COMMAND_SEEK_TO_NEXT_MEDIA_ITEM)
                .add(COMMAND_GET_CURRENT_MEDIA_ITEM)
                .add(COMMAND_GET_METADATA)
                .add(COMMAND_GET_TIMELINE);
        // Seeking within the item is offered only when the duration is known and positive.
        if (durationMs != C.TIME_UNSET && durationMs > 0) {
            commandsBuilder.add(COMMAND_SEEK_IN_CURRENT_MEDIA_ITEM);
        }
        SimpleBasePlayer.State.Builder stateBuilder = new SimpleBasePlayer.State.Builder()
                .setAvailableCommands(commandsBuilder.build())
                .setPlayWhenReady(playWhenReady, PLAY_WHEN_READY_CHANGE_REASON_USER_REQUEST)
                .setPlaybackState(playbackState)
                .setContentPositionMs(positionMs);

        // With no source, the playlist is empty. The service counts zero media items as idle.
        if (sourceType == SOURCE_NONE || TextUtils.isEmpty(mediaId)) {
            stateBuilder.setPlaylist(Collections.emptyList());
        } else {
            MediaMetadata.Builder metadataBuilder = new MediaMetadata.Builder()
                    .setTitle(title)
                    .setArtist(artist)
                    .setIsBrowsable(false)
                    .setIsPlayable(true);
            if (!TextUtils.isEmpty(artworkUrl)) {
                metadataBuilder.setArtworkUri(Uri.parse(artworkUrl));
            }
            if (artworkData != null && artworkData.length > 0) {
                // PictureType 3 = Cover (front)
                metadataBuilder.setArtworkData(artworkData, 3);
            }
            MediaItem mediaItem = new MediaItem.Builder()
                    .setMediaId(mediaId)
                    .setMediaMetadata(metadataBuilder.build())
                    .build();
            SimpleBasePlayer.MediaItemData.Builder itemBuilder = new SimpleBasePlayer.MediaItemData.Builder(mediaId).setMediaItem(mediaItem);
            // Converts milliseconds to microseconds: 185000 ms becomes 185000000 µs.
            itemBuilder.setDurationUs(durationMs == C.TIME_UNSET ? C.TIME_UNSET : durationMs * 1_000L);
            stateBuilder.setPlaylist(Collections.singletonList(itemBuilder.build())).setCurrentMediaItemIndex(0);
        }
        return stateBuilder.build();
    }

    /**
     * Cancels the poll but leaves commandsSuppressed unchanged; callers handle that flag
     * themselves.
     */
    private void resetState() {
        sourceType = SOURCE_NONE;
        mediaId = "idle";
        title = "";
        artist = "";
        artworkUrl = "";
        artworkData = null;
        durationMs = C.TIME_UNSET;
        positionMs = 0;
        playWhenReady = false;
        playbackState = STATE_IDLE;
        handler.removeCallbacks(progressRunnable);
        publishState();
    }

    @Nullable
    private static byte[] compressArtwork(@Nullable Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled()) return null;
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            Bitmap.CompressFormat fmt = Bitmap.CompressFormat.PNG;
            bitmap.compress(fmt, 90, baos);
            return baos.toByteArray();
        } catch (Exception e) {
            return null;
        }
    }

    private static String firstNonEmpty(@Nullable String value, String fallback) {
        return TextUtils.isEmpty(value) ? fallback : value;
    }

    /**
     * Uses the author line, then the type label, then an empty string.
     */
    private static String resolveArtist(SpeechContent content) {
        if (!TextUtils.isEmpty(content.getAuthorLine())) {
            return content.getAuthorLine();
        }
        String type = content.getTypeLabel();
        return type == null ? "" : type;
    }

    private static String resolveTtsArtworkUrl(SpeechContent content) {
        if (!TextUtils.isEmpty(content.getTitleLine())) {
            return content.getTitleLine();
        }
        return firstNonEmpty(content.getNote(), "");
    }

    /**
     * Falls back from subtitle to the work's objectId, then to a hash of the display line and
     * custom text, so identical text always gives the same id.
     */
    private static String resolveTtsMediaId(SpeechContent content) {
        if (!TextUtils.isEmpty(content.getSubtitle())) {
            return content.getSubtitle();
        }
        if (content.getWorks() != null && !TextUtils.isEmpty(content.getWorks().getObjectId())) {
            return content.getWorks().getObjectId();
        }
        return String.valueOf(Objects.hash(content.getDisplayLine(), content.getCustomText()));
    }

    /**
     * Falls back from workId to playUrl, then to a hash of the work title and user name.
     */
    private static String resolveAudioMediaId(AudioModel audio) {
        if (!TextUtils.isEmpty(audio.getWorkId())) {
            return audio.getWorkId();
        }
        if (!TextUtils.isEmpty(audio.getPlayUrl())) {
            return audio.getPlayUrl();
        }
        return String.valueOf(Objects.hash(audio.getWorkTitle(), audio.getUserName()));
    }
}
