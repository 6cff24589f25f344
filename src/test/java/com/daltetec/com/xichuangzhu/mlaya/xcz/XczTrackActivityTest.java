/*
 * Runs XczTrackActivity under Robolectric against the local servers that the class rule starts on
 * port 8900, signing a user in before each album is opened. The first test waits for the free seed
 * album's tracks, flips to the introduction page and back, taps a row found by rowWithText, then
 * checks what the speech player queued, the player screen started, and the floating play window
 * reached through WindowManagerGlobal's list of root views. The second opens the paid album, taps
 * its locked track and reads the pay dialog. tearDown resets the shared SpeechPlayer and the
 * signed-in user after each test.
 */
package com.daltetec.com.xichuangzhu.mlaya.xcz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.daltetec.com.xichuangzhu.LocalServers;
import com.daltetec.com.xichuangzhu.Screens;
import com.daltetec.com.xichuangzhu.playback.SpeechPlayer;
import com.daltetec.com.xichuangzhu.playback.XFSpeechActivity;

import org.junit.After;
import org.junit.ClassRule;
import org.junit.rules.TestRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;

import cn.leancloud.LCUser;

/**
 * Job: an album of readings (XczTrackActivity, opened with "xtAlbumId" as SplashActivity and the
 * play list open it) shows the seed album 唐诗朗读, its tracks (XczTrackFragment) and the reader's
 * introduction (XmlyAlbumInfoFragment); tapping a track, signed in, plays
 * the album from that track in the speech player and opens the player screen, which names the track.
 * The paid seed album 宋词精读's locked track opens its pay dialog (AlbumPayDialog) instead.
 */
// A tall screen, so that the album header and both tracks are laid out.
@Config(qualifiers = "w360dp-h1600dp")
@RunWith(RobolectricTestRunner.class)
public class XczTrackActivityTest {

    /**
     * As a class rule it wraps the whole class, so the servers run once for both tests rather than
     * once per test.
     */
    @ClassRule
    public static final TestRule SERVERS = LocalServers.rule(8900);

    /**
     * SpeechPlayer is a singleton that outlives each test, so without release and clearQueue the
     * first test's playlist would still be queued when the next test taps a track; logOut keeps
     * the sign-in from carrying over.
     */
    @After
    public void tearDown() {
        SpeechPlayer.getInstance().release();
        SpeechPlayer.getInstance().clearQueue();
        LCUser.logOut();
    }

    /**
     * Depth-first search that returns the RecyclerView child whose whole text contains the given
     * text, so a click lands on the row and its listener rather than on an inner TextView; it
     * returns null when no laid-out row matches.
     */
    private static View rowWithText(View v, String text) {
        if (v instanceof RecyclerView) {
            RecyclerView list = (RecyclerView) v;
            for (int i = 0; i < list.getChildCount(); i++) {
                if (Screens.text(list.getChildAt(i)).contains(text)) {
                    return list.getChildAt(i);
                }
            }
        }
        // A RecyclerView with no matching row also falls through here, so lists nested inside rows
        // are searched too.
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = rowWithText(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void albumShowsItsTracksAndATapPlaysFromThatTrack() throws Exception {
        // Every media source is reported as 60000 ms long with no preparation delay, so tracks can
        // be prepared without real audio.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        // Tapping a track plays only when signed in, so the log-in finishes before the activity
        // opens; blockingFirst waits for its result.
        LocalServers.sync(() -> LCUser.logIn("诗词爱好者", "xcz-demo-1").blockingFirst());
        ActivityController<XczTrackActivity> controller = Robolectric.buildActivity(XczTrackActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), XczTrackActivity.class)
                        .putExtra("xtAlbumId", "xtal00000000000000000001")).setup();
        XczTrackActivity activity = controller.get();
        // The assertion carries the text that was read, so a failure shows what the screen held.
        String shown = Screens.waitForText(activity, "登鹳雀楼");
        assertTrue(shown, shown.contains("唐诗朗读") && shown.contains("登鹳雀楼"));

        // The second page (XmlyAlbumInfoFragment) holds the reader's introduction.
        ((androidx.viewpager.widget.ViewPager) activity.findViewById(com.daltetec.com.xichuangzhu.R.id.viewpager)).setCurrentItem(1, false);
        shown = Screens.waitForText(activity, "喜欢在夜里朗读唐诗");
        assertTrue(shown, shown.contains("喜欢在夜里朗读唐诗"));
        ((androidx.viewpager.widget.ViewPager) activity.findViewById(com.daltetec.com.xichuangzhu.R.id.viewpager)).setCurrentItem(0, false);
        // rowWithText only sees rows that are laid out, so wait until the track page has drawn its
        // list again.
        Screens.waitForText(activity, "登鹳雀楼");

        View row = rowWithText(activity.getWindow().getDecorView(), "登鹳雀楼");
        assertNotNull(row);
        row.performClick();
        // The click reaches the speech player asynchronously; poll until it has a current item
        // before reading it.
        Screens.waitFor(() -> SpeechPlayer.getInstance().getCurrentItem() != null);
        assertEquals("work00000000000000000003", SpeechPlayer.getInstance().getCurrentItem().getWorks().getObjectId());
        // Two entries: the whole album is queued, not just the tapped track.
        assertEquals(2, SpeechPlayer.getInstance().getPlaylist().size());
        // Kept to build the player screen at the end, since the floating button's tap starts a
        // second one.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(XFSpeechActivity.class.getName(), next.getComponent().getClassName());

        // the floating play button (a window of its own over the screen) shows its icon; a tap reopens the reading
        Object windows = Class.forName("android.view.WindowManagerGlobal").getMethod("getInstance").invoke(null);
        // The floating button is added straight to the window manager and belongs to no activity's
        // view tree, so the private mViews list is read by reflection.
        java.lang.reflect.Field views = windows.getClass().getDeclaredField("mViews");
        views.setAccessible(true);
        View floating = null;
        for (Object v : (java.util.List<?>) views.get(windows)) {
            // If several visible FloatPlayViews are attached, the last one in the list is used.
            if (v instanceof com.daltetec.com.xichuangzhu.audios.FloatPlayView && ((View) v).getVisibility() == View.VISIBLE) {
                floating = (View) v;
            }
        }
        assertNotNull(floating);
        // The message gives the measured size, showing whether the window was ever laid out.
        assertTrue(floating.getWidth() + "x" + floating.getHeight(), floating.getWidth() > 0 && floating.getHeight() > 0);
        floating.performClick();
        assertEquals(XFSpeechActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // the player screen names the track
        XFSpeechActivity speech = Robolectric.buildActivity(XFSpeechActivity.class, next).setup().visible().get();
        assertEquals("登鹳雀楼", ((android.widget.TextView) speech.findViewById(com.daltetec.com.xichuangzhu.R.id.voice_name)).getText().toString());
        controller.pause().stop().destroy();
    }

    @Test
    public void aLockedTrackOfThePaidAlbumShowsThePriceAndClosesByItsWord() throws Exception {
        LocalServers.sync(() -> LCUser.logIn("诗词爱好者", "xcz-demo-1").blockingFirst());
        XczTrackActivity activity = Robolectric.buildActivity(XczTrackActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), XczTrackActivity.class)
                        .putExtra("xtAlbumId", "xtal00000000000000000002")).setup().get();
        String shown = Screens.waitForText(activity, "水调歌头");
        assertTrue(shown, shown.contains("宋词精读") && shown.contains("购买：6.0 西窗币"));
        rowWithText(activity.getWindow().getDecorView(), "水调歌头").performClick();
        // The locked track opens a dialog instead of an activity, so the latest Robolectric dialog
        // is taken.
        android.app.Dialog pay = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(pay instanceof AlbumPayDialog);
        View sheet = pay.getWindow().getDecorView();
        // The balance loads after the sheet shows; wait for its label before reading the prices.
        Screens.waitFor(() -> Screens.text(sheet).contains("我的西窗币"));
        String read = Screens.text(sheet);
        // The signed-in user's balance is below the 6.00 price, so the sheet asks for a top-up.
        assertTrue(read, read.contains("宋词精读") && read.contains("价格\n6.00") && read.contains("西窗币不足，请充值"));
        Screens.tapWord(sheet, "关闭");
        assertTrue(!pay.isShowing());
        // still unpaid: the pay bar stays
        assertEquals(View.VISIBLE, activity.findViewById(com.daltetec.com.xichuangzhu.R.id.go_pay).getVisibility());
    }
}
