/*
 * Robolectric tests drive the SpeechPlayer singleton through a shadowed TextToSpeech engine and
 * record what it reports through a listener into the spoken and completions lists. Because the
 * singleton outlives each test, setUp resets it to list mode with auto-play, and tearDown detaches
 * the listener and empties it again. engineReady fires the engine's init callback, and idling the
 * main looper then lets the queued sentences finish. The tests cover sentence splitting, moving to
 * the next item, repeat-one on an empty item, pause and resume, next and previous with
 * wrap-around, removal, and the sleep timer.
 */
package com.daltetec.com.xichuangzhu.playback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.speech.tts.TextToSpeech;

import com.daltetec.com.xichuangzhu.XichuangzhuApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Speech playback (the job of XFSpeechActivity, the float player and the player widget): the
 * player reads an item sentence by sentence through the TextToSpeech engine, goes on with the
 * next item of its list, pauses and resumes at the sentence it stopped at, and the sleep timer
 * pauses it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SpeechPlayerTest {
    /**
     * Comes from getInstance, so its playlist, mode and listeners carry over between tests unless
     * setUp resets them.
     */
    private SpeechPlayer player;
    /**
     * Each text passed to onTextChanged, in order; a sentence read again after a resume appears
     * twice.
     */
    private final List<String> spoken = new ArrayList<>();
    /**
     * One entry per onComplete: false when playback goes on to another item, true when it stops.
     */
    private final List<Boolean> completions = new ArrayList<>();
    private final SpeechPlayer.PlaybackListener listener = new SpeechPlayer.PlaybackListener() {
        @Override
        public void onTextChanged(int index, String text) {
            spoken.add(text);
        }

        @Override
        public void onComplete(boolean finished) {
            completions.add(finished);
        }
    };

    @Before
    public void setUp() {
        XichuangzhuApplication.appContext = RuntimeEnvironment.getApplication();
        // as the Application sets both: AudioPlayer's singleton, made here, reads mContext
        XichuangzhuApplication.mContext = RuntimeEnvironment.getApplication();
        player = SpeechPlayer.getInstance();
        // Release and clearQueue stop any earlier playback and empty the list before the mode and
        // auto-play are fixed, so every test starts from the same state.
        player.release();
        player.clearQueue();
        player.setPlayMode(SpeechPlayer.MODE_LIST);
        player.setAutoPlay(true);
        player.addListener(listener);
    }

    @After
    public void tearDown() {
        // Detached first so the next test's player no longer writes into this test's lists.
        player.removeListener(listener);
        player.release();
        player.clearQueue();
    }

    private static SpeechContent text(String text) {
        SpeechContent content = new SpeechContent();
        content.setCustomText(text);
        return content;
    }

    /** The engine reports ready, then each sentence is done once the main looper runs. */
    private void engineReady() {
        // The engine the shadow saw created most recently, which is the one the player built for
        // play.
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
    }

    @Test
    public void readsSentencesThenTheNextItemOfTheList() {
        SpeechContent first = text("床前明月光，疑是地上霜。举头望明月，低头思故乡。");
        SpeechContent second = text("白日依山尽");
        player.setPlaylist(Arrays.asList(first, second), first);
        player.play(first);
        assertTrue(player.isActive());
        // Init succeeds only after play, so sentences wait until this point; idling the looper
        // then completes them one by one.
        engineReady();
        shadowOf(Looper.getMainLooper()).idle();

        // The first item is split after each 。 into two sentences, and the second item, which has
        // no 。, is read whole.
        assertEquals(Arrays.asList("床前明月光，疑是地上霜。", "举头望明月，低头思故乡。", "白日依山尽"), spoken);
        assertEquals(1, player.getCurrentIndex());
        // The first item ends "continuing" (false), the last one ends the list (true).
        assertEquals(Arrays.asList(false, true), completions);
        assertFalse(player.isActive());
    }

    @Test
    public void anEmptyItemRepeatedOnceEndsInsteadOfLooping() {
        SpeechContent empty = text("");
        player.setPlayMode(SpeechPlayer.MODE_REPEAT_ONE);
        player.setPlaylist(Arrays.asList(empty), empty);
        player.play(empty);

        // With empty text the item completes at once with true, so the engine is never made ready
        // and repeat-one does not loop.
        assertEquals(Arrays.asList(true), completions);
        assertFalse(player.isActive());
    }

    @Test
    public void pauseKeepsTheSentenceAndResumeGoesOnFromIt() {
        SpeechContent poem = text("春眠不觉晓。处处闻啼鸟。");
        // Pauses while the first sentence is being read.
        SpeechPlayer.PlaybackListener pauser = new SpeechPlayer.PlaybackListener() {
            @Override
            public void onTextChanged(int index, String text) {
                // Removing itself first keeps the resumed playback from pausing again at its next
                // sentence.
                player.removeListener(this);
                player.pause();
            }
        };
        player.addListener(pauser);
        player.setPlaylist(Arrays.asList(poem), poem);
        player.play(poem);
        engineReady();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(player.isPaused());
        assertEquals(Arrays.asList("春眠不觉晓。"), spoken);

        player.playOrPause();
        shadowOf(Looper.getMainLooper()).idle();
        // Resume reads the interrupted first sentence again before going on to the second.
        assertEquals(Arrays.asList("春眠不觉晓。", "春眠不觉晓。", "处处闻啼鸟。"), spoken);
        assertEquals(Arrays.asList(true), completions);
    }

    @Test
    public void nextAndPreviousMoveThroughTheList() {
        SpeechContent a = text("一。");
        SpeechContent b = text("二。");
        SpeechContent c = text("三。");
        player.setPlaylist(Arrays.asList(a, b, c), a);
        // No play call is needed: playNext moves the index from 0 to 1.
        player.playNext();
        assertEquals(1, player.getCurrentIndex());
        assertEquals(b, player.getCurrentContent());
        player.playPrevious();
        player.playPrevious();
        // Previous from the first item goes round to the last one.
        assertEquals(2, player.getCurrentIndex());
        // Removing the current last item leaves index 1 current in a two-item list.
        player.removeAt(2);
        assertEquals(1, player.getCurrentIndex());
        assertEquals(2, player.getPlaylist().size());
    }

    @Test
    public void sleepTimerPausesThePlayer() {
        SpeechContent poem = text("红豆生南国。春来发几枝。愿君多采撷。此物最相思。");
        player.setPlaylist(Arrays.asList(poem), poem);
        player.play(poem);
        List<String> ticks = new ArrayList<>();
        boolean[] finished = {false};
        player.setTimingListener(new SpeechPlayer.TimingListener() {
            @Override
            public void onTick(String remainingTime) {
                ticks.add(remainingTime);
            }

            @Override
            public void onFinish() {
                finished[0] = true;
            }
        });
        // 2000 ms gives a first tick of 00:02; idling three seconds runs past zero, so onFinish
        // fires and the player pauses.
        player.setRemainingTime(2000L);
        player.startTiming();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        assertTrue(finished[0]);
        assertEquals("00:02", ticks.get(0));
        assertEquals(0L, player.getRemainingTime());
        assertTrue(player.isPaused());
    }
}
