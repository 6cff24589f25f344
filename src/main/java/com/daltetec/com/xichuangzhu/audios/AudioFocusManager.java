/*
 * Keeps an AudioPlayer in step with system audio focus. On a full or transient focus loss it
 * pauses playback, and on a request to duck it halves the music stream volume. When focus comes
 * back it resumes playback, but only after a transient pause, and it restores the volume.
 * savedVolume and pausedByFocusLoss carry state from a loss event to the next gain. Every pause or
 * resume made here also sends the local broadcast "ACTION_OPT_MUSIC_PLAYORPAUSE".
 */
package com.daltetec.com.xichuangzhu.audios;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.content.Intent;
import android.content.Context;
import android.media.AudioManager;

import androidx.annotation.NonNull;

import com.daltetec.com.xichuangzhu.utils.LogUtils;

public class AudioFocusManager implements AudioManager.OnAudioFocusChangeListener {

    private static final String TAG = "AudioFocusManager";

    private Context context;

    private AudioPlayer player;
    private AudioManager audioManager;

    /**
     * Music stream volume from before ducking; 0 means there is nothing to restore on the next
     * gain.
     */
    private int savedVolume;
    /**
     * Set only on a transient loss, so that a later gain resumes playback this code paused but
     * never playback paused for another reason.
     */
    private boolean pausedByFocusLoss;

    public AudioFocusManager(@NonNull AudioPlayer player, Context context) {
        this.player = player;
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        this.context = context;
    }

    private boolean isPlaying() {
        return player.isPlaying();
    }

    public void abandonFocus() {
        LogUtils.logWithTag(TAG, "abandonAudioFocus");
        audioManager.abandonAudioFocus(this);
    }

    public boolean requestFocus() {
        LogUtils.logWithTag(TAG, "requestAudioFocus");
        int result = audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        // Only an immediate grant counts as success; any other result returns false.
        return result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
    }
    @Override
    public void onAudioFocusChange(int focusChange) {
        LogUtils.logWithTag(TAG, "focusChange:" + focusChange);
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN: //在获得焦点
                if (!isPlaying() && pausedByFocusLoss) {
                    player.play();
                    LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("ACTION_OPT_MUSIC_PLAYORPAUSE"));
                }
                int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                // Restores the volume only if it still equals the ducked value, for example saved
                // 7, ducked to 7 / 2 = 3, restored to 7 only while it reads 3. A volume changed
                // during ducking is left alone.
                if (savedVolume > 0 && currentVolume == savedVolume / 2) {
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, savedVolume,
                            AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
                }
                // Both fields are cleared on each gain so that a stale value never carries into
                // the next loss.
                pausedByFocusLoss = false;
                savedVolume = 0;
                break;
            // A permanent loss pauses without setting pausedByFocusLoss, so regaining focus does
            // not restart playback.
            case AudioManager.AUDIOFOCUS_LOSS:  //完全失去焦点，此时需暂停播放。
                if (isPlaying()) {
                    player.pause();
                    LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("ACTION_OPT_MUSIC_PLAYORPAUSE"));
                }
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT: //短暂性丢失焦点，如播放视频或者接打电话等，只需要暂停播放就好。
                if (isPlaying()) {
                    player.pause();
                    pausedByFocusLoss = true;
                    LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("ACTION_OPT_MUSIC_PLAYORPAUSE"));
                }
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK://短暂性丢失焦点，仍然可以播放，只是不能太大声，降低音量即可。
                currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                // When the player is stopped or muted, savedVolume stays 0 and the later gain
                // restores nothing.
                if (isPlaying() && currentVolume > 0) {
                    savedVolume = currentVolume;
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume / 2,
                            AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
                }
                break;
        }
    }
}
