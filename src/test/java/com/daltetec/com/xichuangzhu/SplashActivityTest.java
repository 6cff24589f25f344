/*
 * Drives the app's start through SplashActivity or its large-screen subclass: launch builds it
 * with a launcher intent and optional link data, lets the looper run, accepts the privacy dialog
 * when one shows, and returns the intent the splash started. The PRIVACY_SHOW preference decides
 * whether that dialog appears; the first test expects it to be set by agreeing, the others set it
 * beforehand to test the link routing.
 */
package com.daltetec.com.xichuangzhu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import com.daltetec.com.xichuangzhu.fragment.FragmentExcerpt;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * The app's start: the launcher SplashActivity asks for consent on the first start, then opens
 * MainActivity, whose first tab shows the bundled database's quotes and collections.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
public class SplashActivityTest {

    /**
     * The class parameter lets the large-screen subclass go through the same steps.
     */
    private static Intent launch(Class<? extends SplashActivity> cls, Uri data) {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setData(data);
        SplashActivity splash = Robolectric.buildActivity(cls, intent).setup().get();
        // Five seconds of looper time let the splash's posted and delayed work run before the
        // dialog or started activity is read.
        Screens.settle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // On later starts no dialog is shown and this block is skipped.
        if (dialog != null && dialog.isShowing()) {
            View agree = Screens.find(dialog.getWindow().getDecorView(), "同意");
            // Fails here, rather than returning null later, when the button's words are not found.
            assertNotNull("the privacy dialog's 同意 button", agree);
            agree.performClick();
            Screens.settle();
            assertFalse(dialog.isShowing());
        }
        // Null when the splash started nothing; the callers assert on the result.
        return shadowOf(splash).getNextStartedActivity();
    }

    @Test
    public void firstStartAgreeOpensMainWithBundledData() {
        Intent next = launch(SplashActivity.class, null);
        assertNotNull("an activity is started after 同意", next);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // Agreeing stores the consent flag that later starts check.
        assertTrue(AppPrefs.getBoolean(RuntimeEnvironment.getApplication(), "PRIVACY_SHOW"));

        // MainActivity is built from the splash's own intent so any extras it added take effect.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().visible().get();
        Screens.settle();
        assertEquals(0, main.getCurrentIndex());
        FragmentExcerpt excerpt = Screens.fragment(main.getSupportFragmentManager(), FragmentExcerpt.class);
        assertNotNull("the quotes page of the first tab", excerpt);
        String text = Screens.text(main.getWindow().getDecorView());
        // a quote card of the bundled database (picked at random; any of its authors)
        String quote = text.replace("\n", "");
        // The quote is picked at random, so any of these six authors counts as the bundled data
        // showing.
        assertTrue(text, quote.contains("李白") || quote.contains("孟浩然") || quote.contains("苏轼") || quote.contains("王之涣")
                || quote.contains("柳宗元") || quote.contains("王维"));
        // The bottom tab labels confirm the main screen's tabs are laid out.
        assertTrue(text, text.contains("文库") && text.contains("我的"));
    }

    /** Once consent was given (here for the large-screen start), no dialog: MainActivity at once, with the link's tab. */
    @Test
    public void laterStartFollowsTheLinksTab() {
        // Preset consent means the splash skips the dialog and routes at once.
        AppPrefs.putBoolean(RuntimeEnvironment.getApplication(), "PRIVACY_SHOW", true);
        // The link's query maps onto extras: index=2 becomes "index" 2, sub=1 becomes "subIndex" 1
        // and channel=c1 becomes "channelId" "c1".
        Intent next = launch(SplashActivityLarge.class, Uri.parse("xczapp://main?index=2&sub=1&channel=c1"));
        // Robolectric clears the latest dialog between tests, so null here means none was shown in
        // this test.
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(2, next.getIntExtra("index", -1));
        assertEquals(1, next.getIntExtra("subIndex", -1));
        assertEquals("c1", next.getStringExtra("channelId"));
    }

    /** A quick-app link to an author, without the optional position, opens that author's page. */
    @Test
    public void quickAppAuthorLinkWithoutPositionOpensTheAuthor() {
        AppPrefs.putBoolean(RuntimeEnvironment.getApplication(), "PRIVACY_SHOW", true);
        Intent next = launch(SplashActivity.class, Uri.parse("xczapp://main?from=quickapp&type=author&authorId=a1"));
        // type=author routes to the author page even though no position is given.
        assertEquals(com.daltetec.com.xichuangzhu.poetry.PoetryAuthorAct.class.getName(), next.getComponent().getClassName());
        assertEquals("a1", next.getStringExtra("authorId"));
    }

    /**
     * Local wrapper that lets the test call assertNull without a static import.
     */
    private static void assertNull(Object o) {
        org.junit.Assert.assertNull(o);
    }
}
