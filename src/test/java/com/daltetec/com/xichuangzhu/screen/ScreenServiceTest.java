/*
 * Drives the screen-off reading service and its lock pages under Robolectric. Each test builds a
 * service or page, sends a broadcast, and drains the main looper so queued receivers and posted
 * work run. It then reads which activity the application was asked to start, or the page's own
 * state. The shared screenOff helper fixes the needed order: the service is created and started
 * before ACTION_SCREEN_OFF is sent. The settings test uses the same path and expects nothing to
 * open.
 */
package com.daltetec.com.xichuangzhu.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.os.Looper;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.daltetec.com.xichuangzhu.LocalServers;
import com.daltetec.com.xichuangzhu.Screens;
import com.daltetec.com.xichuangzhu.R;

import org.junit.Test;
import org.junit.ClassRule;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

/**
 * Jobs: the screen-off reading service (ScreenService and its LockScreenReceiver) opens the lock-screen
 * page on screen-off when the setting screen leaves it on; the lock-screen pages show today's date (and a quote
 * from the server);
 * the player lock page closes on the playback service's ACTION_DESTROY_SCREEN (its receiver).
 */
@RunWith(RobolectricTestRunner.class)
public class ScreenServiceTest {

    /**
     * Local servers on port 8900 run once for the whole class; the quote and collect tests read
     * their data from them.
     */
    @ClassRule
    public static final TestRule SERVERS = LocalServers.rule(8900);

    /**
     * Answers the intent of the activity the screen-off opened, or null when nothing was started.
     * getNextStartedActivity consumes what it returns, so a caller's second call sees only a later
     * start.
     */
    private static Intent screenOff(Application app) {
        Robolectric.buildService(ScreenService.class).create().startCommand(0, 1);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        // Without idling the main looper, the broadcast's receiver would not yet have run when the
        // started activity is read.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app).getNextStartedActivity();
    }

    /** The service started twice: one screen-off opens the lock-screen page once. */
    @Test
    public void aSecondStartDoesNotOpenThePageTwice() {
        Application app = RuntimeEnvironment.getApplication();
        // The same service instance gets two start commands, with start ids 1 and 2, before the
        // single screen-off broadcast.
        Robolectric.buildService(ScreenService.class).create().startCommand(0, 1).startCommand(0, 2);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull("lock-screen page started", shadowOf(app).getNextStartedActivity());
        // The first read already consumed the one started intent, so null here shows the
        // screen-off opened the page exactly once.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void screenOffOpensTheQuotePageWithTodaysDate() {
        Application app = RuntimeEnvironment.getApplication();
        Intent next = screenOff(app);
        assertNotNull("lock-screen page started", next);
        assertEquals(ScreenVpActivity.class.getName(), next.getComponent().getClassName());
        ScreenVpActivity page = Robolectric.buildActivity(ScreenVpActivity.class, next).setup().get();
        Calendar now = Calendar.getInstance();
        String date = ((TextView) page.findViewById(R.id.date_text)).getText().toString();
        // Calendar.MONTH counts from zero, hence the +1; on the fifth of March the text must start
        // with 3月5日.
        assertTrue(date, date.startsWith((now.get(Calendar.MONTH) + 1) + "月" + now.get(Calendar.DAY_OF_MONTH) + "日"));
    }

    /** A signed-in user's 收藏 on the quote page collects the quote, and its word turns to 已收藏 with the icon. */
    @Test
    public void collectWordFollowsTheCollectedQuote() throws Exception {
        // A freshly signed-up user is signed in, which the collect path below relies on.
        com.daltetec.com.xichuangzhu.AccountTesting.signUpNew();
        ScreenVpActivity page = Robolectric.buildActivity(ScreenVpActivity.class, screenOff(RuntimeEnvironment.getApplication()))
                .setup().visible().get();
        // The quote with its title arrives from the server after the page is shown, so waiting for
        // 《 keeps the tap from landing before a quote exists.
        Screens.showsSoon(page, "《");
        Screens.tapWord(page.getWindow().getDecorView(), "收藏");
        Screens.showsSoon(page, "已收藏");
    }

    @Test
    public void switchedOffInSettingsNoPageOpens() {
        Application app = RuntimeEnvironment.getApplication();
        ScreenSettingActivity settings = Robolectric.buildActivity(ScreenSettingActivity.class).setup().get();
        ToggleButton toggle = settings.findViewById(R.id.sw_screen_set);
        assertTrue("on by default", toggle.isChecked());
        // The toggle starts checked, so one click turns it off; the screen-off helper must then
        // find no started activity.
        toggle.performClick();
        assertNull(screenOff(app));
    }

    @Test
    public void screenOffPageShowsDateAndAQuoteOfTheServer() throws Exception {
        ScreenOffActivity page = Robolectric.buildActivity(ScreenOffActivity.class).setup().visible().get();
        String date = ((TextView) page.findViewById(R.id.m_date)).getText().toString();
        assertTrue(date, date.contains("星期"));
        // getRandomQuoteForVivoCard picks a seed quote with its work's author and title
        View root = page.getWindow().getDecorView();
        // (?s) lets .* cross line breaks, so the text may hold anything around one whole line of
        // the form author · 《title》. The author must be one of six fixed names. waitFor polls
        // because the quote is fetched asynchronously.
        assertTrue(Screens.text(root), Screens.waitFor(() -> Screens.text(root).matches("(?s).*\\n(李白|孟浩然|王之涣|王维|苏轼|柳宗元) · 《[^\\n]+》\\n.*")));
    }

    @Test
    public void playerLockPageClosesOnItsDestroyBroadcast() {
        ScreenAudioActivity page = Robolectric.buildActivity(ScreenAudioActivity.class).setup().get();
        // The page listens on the local broadcast manager, so the action goes there rather than
        // through the application's sendBroadcast.
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(page)
                .sendBroadcast(new Intent("ACTION_DESTROY_SCREEN"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(page.isFinishing());
    }
}
