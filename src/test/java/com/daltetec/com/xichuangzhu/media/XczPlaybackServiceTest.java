package com.daltetec.com.xichuangzhu.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.speech.tts.TextToSpeech;

import androidx.media3.common.Player;
import androidx.media3.session.MediaSession;

import com.daltetec.com.xichuangzhu.playback.SpeechContent;
import com.daltetec.com.xichuangzhu.playback.SpeechPlayer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.time.Duration;
import java.util.Arrays;

/**
 * Job: the playback service. Speech playback starts XczPlaybackService (through PlaybackNotifier and
 * PlaybackController); its media session shows what is read, and the session's pause and play
 * play command (notification, headset, lock screen) resumes the paused speech player. Once the
 * reading ends, the stop request ends the service.
 */
@RunWith(RobolectricTestRunner.class)
public class XczPlaybackServiceTest {

    @After
    public void tearDown() {
        SpeechPlayer.getInstance().release();
        SpeechPlayer.getInstance().clearQueue();
    }

    @Test
    public void sessionShowsTheSpeechAndItsCommandsControlIt() {
        SpeechContent poem = new SpeechContent();
        poem.setCustomText("床前明月光，疑是地上霜。举头望明月，低头思故乡。");
        SpeechPlayer player = SpeechPlayer.getInstance();
        // Paused while the first sentence is read (as the user would), so that the session has
        // something to resume.
        player.addListener(new SpeechPlayer.PlaybackListener() {
            @Override
            public void onTextChanged(int index, String text) {
                player.removeListener(this);
                player.pause();
            }
        });
        player.setPlaylist(Arrays.asList(poem), poem);
        player.play(poem);
        shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(player.isPaused());

        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertNotNull("the speech player starts the playback service", started);
        assertEquals(XczPlaybackService.class.getName(), started.getComponent().getClassName());
        ServiceController<XczPlaybackService> service = Robolectric.buildService(XczPlaybackService.class, started)
                .create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));

        MediaSession session = PlaybackController.getInstance().getMediaSession();
        assertNotNull(session);
        Player sessionPlayer = session.getPlayer();
        assertEquals(Player.STATE_READY, sessionPlayer.getPlaybackState());
        assertEquals(1, sessionPlayer.getMediaItemCount());
        assertFalse(sessionPlayer.getPlayWhenReady());

        // The play command of the notification / headset resumes the speech, which then reads to the end.
        sessionPlayer.play();
        assertFalse(player.isPaused());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertFalse(player.isActive());

        Intent stop = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        while (stop != null && !XczPlaybackService.ACTION_STOP_IF_IDLE.equals(stop.getAction())) {
            stop = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        }
        assertNotNull("stopping asks the service to stop", stop);
        service.withIntent(stop).startCommand(0, 2);
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        service.destroy();
        assertEquals(null, PlaybackController.getInstance().getMediaSession());
    }
}
