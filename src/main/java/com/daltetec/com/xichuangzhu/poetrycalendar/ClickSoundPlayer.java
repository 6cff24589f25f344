/*
 * Synthesizes a short click in memory once and replays it through a static-mode AudioTrack. The
 * constructor builds the samples with synthesizeClick and writes them into the track. If building
 * or writing throws a RuntimeException, the track stays null and play does nothing. play rewinds
 * and restarts the same buffer, accepting at most one start per 280 ms, and release frees the
 * track.
 */
package com.daltetec.com.xichuangzhu.poetrycalendar;

import android.media.AudioAttributes;
import android.media.AudioFormat;
import android.media.AudioTrack;
import android.os.SystemClock;

import androidx.annotation.Nullable;

import java.util.Random;

/** 合成一段短促的点按提示音并播放。 */
public final class ClickSoundPlayer {
    @Nullable private final AudioTrack track;
    /**
     * uptimeMillis of the last accepted play; 0 until the first one.
     */
    private long lastPlayMillis;

    public ClickSoundPlayer() {
        short[] pcm = synthesizeClick();
        AudioTrack createdTrack;
        try {
            // The buffer holds exactly the clip, 2 bytes per 16-bit mono sample, and static mode
            // needs the data written before play.
            createdTrack = new AudioTrack.Builder()
                    .setAudioAttributes(new AudioAttributes.Builder()
                            .setUsage(AudioAttributes.USAGE_ASSISTANCE_SONIFICATION)
                            .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                            .build())
                    .setAudioFormat(new AudioFormat.Builder()
                            .setEncoding(AudioFormat.ENCODING_PCM_16BIT)
                            .setSampleRate(22050)
                            .setChannelMask(AudioFormat.CHANNEL_OUT_MONO)
                            .build())
                    .setBufferSizeInBytes(pcm.length * 2)
                    .setTransferMode(AudioTrack.MODE_STATIC)
                    .build();
            createdTrack.write(pcm, 0, pcm.length);
            createdTrack.setVolume(0.42f);
        } catch (RuntimeException ignored) {
            createdTrack = null;
        }
        track = createdTrack;
    }

    public void play() {
        if (track == null || track.getState() != AudioTrack.STATE_INITIALIZED) {
            return;
        }
        long now = SystemClock.uptimeMillis();
        // Requests within 280 ms of the last accepted one are dropped; that is the clip's own 0.28
        // s length.
        if (now - lastPlayMillis < 280) {
            return;
        }
        lastPlayMillis = now;
        try {
            // A static track is paused before its playback head is moved back to 0, so a click
            // still sounding restarts from the beginning.
            if (track.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
                track.pause();
            }
            track.setPlaybackHeadPosition(0);
            track.play();
        } catch (IllegalStateException ignored) {
        }
    }

    public void release() {
        if (track == null) {
            return;
        }
        try {
            track.pause();
            track.flush();
            track.release();
        } catch (IllegalStateException ignored) {
        }
    }

    private static short[] synthesizeClick() {
        int sampleRate = 22050;
        // 0.28 s at 22050 Hz gives 6174 samples.
        int length = (int) (0.28f * sampleRate);
        short[] pcm = new short[length];
        // The fixed seed makes the noise, and so the click, the same on every run.
        Random random = new Random(11);
        float high = 0f;
        for (int i = 0; i < length; i++) {
            float t = i / (float) sampleRate;
            float noise = random.nextFloat() * 2f - 1f;
            // One-pole smoothing of the noise; noiseClick, the noise minus that smoothed value,
            // keeps only its fast-changing part.
            high = high * 0.82f + noise * 0.18f;
            float noiseClick = noise - high;
            // Envelopes: body decays from the start, contact peaks at 70 ms, ring starts at 160 ms
            // and decays, and tone is a fading 120 Hz sine.
            float body = (float) Math.exp(-t * 9.5);
            float contact = (float) Math.exp(-Math.abs(t - 0.070f) * 40f) * 0.70f;
            float ring = t > 0.16f ? (float) Math.exp(-(t - 0.16f) * 22f) * 0.45f : 0f;
            float tone = (float) Math.sin(2 * Math.PI * 120 * t)
                    * (float) Math.exp(-t * 16f) * 0.22f;
            // A 12 ms linear fade-in keeps the first sample from jumping straight to full level.
            float envelope = t < 0.012f ? t / 0.012f : 1f;
            float value = envelope * (noiseClick * (body + contact) + ring * high + tone) * 9000f;
            int intValue = Math.round(value);
            // Clamped to ±32767 before the cast, so large values can't wrap around to the opposite
            // sign.
            if (intValue > Short.MAX_VALUE) intValue = Short.MAX_VALUE;
            if (intValue < -Short.MAX_VALUE) intValue = -Short.MAX_VALUE;
            pcm[i] = (short) intValue;
        }
        return pcm;
    }
}
