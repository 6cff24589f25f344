package com.daltetec.com.xichuangzhu.audios;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.Screens;
import com.daltetec.com.xichuangzhu.vip.AudioModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

/**
 * Job: a work's reading plays through AudioPlayer (as the post and work screens start it) and the
 * player screen AudioPlayActivity shows it; its buttons pause, go to the next and previous reading.
 * The audio files are the stand-in server's file urls, known to the shadow media player.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioPlayActivityTest {
    static final String URL1 = "http://127.0.0.1:8900/files/jingyesi.mp3";
    static final String URL2 = "http://127.0.0.1:8900/files/dengguanquelou.mp3";

    static AudioModel audio(String url, String title, int seconds) {
        AudioModel a = new AudioModel();
        a.setAudioUrl(url);
        a.setWorkTitle(title);
        a.setWorkAuthor("李白");
        a.setAudioDuration(seconds);
        a.setTag("post");
        return a;
    }

    /** A fresh player for each test (it is a singleton holding the MediaPlayer of the test). */
    static AudioPlayer freshPlayer() throws Exception {
        Field f = AudioPlayer.class.getDeclaredField("ourInstance");
        f.setAccessible(true);
        f.set(null, null);
        AudioPlayer.playState = AudioPlayer.PLAY_STOP;
        AudioPlayer.STATE_PREPARING = 0;
        // The two files of the server; the player seeks to 0 after each reset (no file then).
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(
                DataSource.toDataSource(URL2).equals(source) ? 60000 : 95000, 0));
        AudioPlayer player = AudioPlayer.getInstance();
        // The player seeks to 0 right after each reset while its preparing thread resets it again;
        // the shadow would complete that seek on a player without a file. Seeks complete only
        // where a test waits for one (seekTo below).
        shadowOf(player.mediaPlayer).setSeekDelay(Integer.MAX_VALUE);
        return player;
    }

    /** Runs the main looper (no clock step) for up to about 20 s, as Screens.waitFor, while the player's thread prepares. */
    static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        return condition.getAsBoolean();
    }

    private AudioPlayer player;

    @Before
    public void setUp() throws Exception {
        player = freshPlayer();
    }

    @Test
    public void playerScreenShowsTheReadingAndItsButtonsControlIt() throws Exception {
        AudioModel first = audio(URL1, "静夜思", 95);
        player.initPlayer(first);
        player.addToPlaylist(audio(URL2, "登鹳雀楼", 60));
        assertTrue("plays once prepared", waitFor(() -> player.isPlaying()));

        ActivityController<AudioPlayActivity> controller = Robolectric.buildActivity(AudioPlayActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AudioPlayActivity.class)).setup();
        AudioPlayActivity activity = controller.get();
        assertEquals("静夜思", ((TextView) activity.findViewById(R.id.title)).getText().toString());
        assertEquals("01:35", ((TextView) activity.findViewById(R.id.total_time)).getText().toString());

        // the buttons by their words
        android.view.View decor = activity.getWindow().getDecorView();
        Screens.text(activity);
        // playing, the button reads 暂停; paused, 播放
        Screens.tapWord(decor, "暂停");
        assertFalse(player.isPlaying());
        Screens.tapWord(decor, "播放");
        assertTrue(player.isPlaying());
        assertEquals("暂停", ((TextView) activity.findViewById(R.id.play_button_word)).getText().toString());

        Screens.tapWord(decor, "下一首");
        assertTrue(waitFor(() -> player.getCurrentIndex() == 1 && player.isPlaying()));
        assertEquals(URL2, player.getCurrentAudio().getAudioUrl());
        assertTrue(waitFor(() -> "登鹳雀楼".equals(((TextView) activity.findViewById(R.id.title)).getText().toString())));

        Screens.tapWord(decor, "上一首");
        assertTrue(waitFor(() -> player.getCurrentIndex() == 0 && player.isPlaying()));
        // 播放模式 goes from the list's loop to repeating the one reading
        Screens.tapWord(decor, "播放模式");
        assertTrue(player.isRepeatOne());
        Screens.tapWord(decor, "播放列表");
        assertTrue(org.robolectric.shadows.ShadowDialog.getLatestDialog() instanceof com.daltetec.com.xichuangzhu.widget.PlaylistDialog);
        controller.pause().stop().destroy();
    }

    @Test
    public void playlistRowIsRemovedByItsWord() throws Exception {
        player.playList(0, Arrays.asList(audio(URL1, "静夜思", 95), audio(URL2, "登鹳雀楼", 60)));
        assertTrue(waitFor(() -> player.isPlaying()));
        AudioPlayActivity activity = Robolectric.buildActivity(AudioPlayActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AudioPlayActivity.class)).setup().get();
        Screens.tapWord(activity.getWindow().getDecorView(), "播放列表");
        android.view.View sheet = org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView();
        Screens.settle();
        TextView title = sheet.findViewById(R.id.title_view);
        assertEquals("播放列表（2）", title.getText().toString());
        // the second row (not playing) goes by the 移除 inside its tap area
        android.view.View row = Screens.find(sheet, "登鹳雀楼");
        while (!(row.getParent() instanceof androidx.recyclerview.widget.RecyclerView)) {
            row = (android.view.View) row.getParent();
        }
        Screens.tapWord(row, "移除");
        Screens.settle();
        assertEquals(1, player.getPlaylist().size());
        String shown = Screens.text(sheet);
        assertTrue(shown, shown.contains("静夜思") && !shown.contains("登鹳雀楼"));
        // the title counts the readings left
        assertEquals("播放列表（1）", title.getText().toString());
    }

    @Test
    public void aReadingsVoiceRowOpensTheVoicePickerAndBackClosesThePlayer() throws Exception {
        AudioModel reading = audio(URL1, "静夜思", 95);
        reading.setTag("album");
        reading.setAlbumType(1);
        player.initPlayer(reading);
        assertTrue(waitFor(() -> player.isPlaying()));
        AudioPlayActivity activity = Robolectric.buildActivity(AudioPlayActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AudioPlayActivity.class)).setup().get();
        android.view.View decor = activity.getWindow().getDecorView();
        Screens.text(activity);
        // no voice chosen yet: the row names what it opens
        Screens.tapWord(decor, "选择声音");
        assertEquals(VoiceSelectActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        Screens.tapWord(decor, "返回");
        assertTrue(activity.isFinishing());
    }

    @Test
    public void seekPreviousNextAndEndOfListRules() throws Exception {
        player.playList(0, Arrays.asList(audio(URL1, "静夜思", 95), audio(URL2, "登鹳雀楼", 60)));
        assertTrue(waitFor(() -> player.isPlaying()));
        // seekTo takes seconds.
        shadowOf(player.mediaPlayer).setSeekDelay(0);
        player.seekTo(30);
        assertTrue(waitFor(() -> player.getCurrentDuration() == 30));
        shadowOf(player.mediaPlayer).setSeekDelay(Integer.MAX_VALUE);
        // Previous on the first item stays there.
        player.playPrevious();
        assertEquals(0, player.getCurrentIndex());
        // Next past the last item goes round to the first.
        player.playNext();
        assertTrue(waitFor(() -> player.getCurrentIndex() == 1 && player.isPlaying()));
        player.playNext();
        assertTrue(waitFor(() -> player.getCurrentIndex() == 0 && player.isPlaying()));
    }

    @Test
    public void notificationButtonsReachTheReceiverAndControlTheReading() throws Exception {
        player.playList(0, Arrays.asList(audio(URL1, "静夜思", 95), audio(URL2, "登鹳雀楼", 60)));
        assertTrue(waitFor(() -> player.isPlaying()));
        android.content.Context app = RuntimeEnvironment.getApplication();
        // The notification's buttons send these broadcasts to the app's package (AudioPlayer.setNotification).
        app.sendBroadcast(new Intent(AudioPlayer.NOTIFY_PLAYORPAUSE).setPackage(app.getPackageName()));
        assertTrue(waitFor(() -> !player.isPlaying()));
        app.sendBroadcast(new Intent(AudioPlayer.NOTIFY_NEXT).setPackage(app.getPackageName()));
        assertTrue(waitFor(() -> player.getCurrentIndex() == 1 && player.isPlaying()));
        app.sendBroadcast(new Intent(AudioPlayer.NOTIFY_CLOSE).setPackage(app.getPackageName()));
        assertTrue(waitFor(() -> !player.isPlaying()));
    }

    @Test
    public void anUnplayableFileReportsAnError() throws Exception {
        boolean[] error = {false};
        AudioModel broken = audio("http://127.0.0.1:8900/files/missing.mp3", "缺失", 10);
        ShadowMediaPlayer.addException(DataSource.toDataSource(broken.getAudioUrl()), new java.io.IOException("not found"));
        player.play(broken, new AudioPlayer.PlaybackListener() {
            public void onNext(Object data) {}
            public void onComplete(Object data) {}
            public void onError(Object data) { error[0] = true; }
            public void onCancel(Object data) {}
        });
        assertTrue(waitFor(() -> error[0]));
        assertFalse(player.isPlaying());
    }

    @Test
    public void playerScreenOpenedWithAnEmptyPlaylistOpensAndClosesWithoutACrash() throws Exception {
        // Nothing played yet: onCreate stops early, and resuming must not touch the unbound views.
        player.getPlaylist().clear();
        ActivityController<AudioPlayActivity> controller = Robolectric.buildActivity(AudioPlayActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AudioPlayActivity.class)).setup();
        controller.pause().resume().pause().stop().destroy();
    }
}
