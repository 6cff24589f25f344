/*
 * Runs the spring festival pages against a local server on port 8900, started once for the class
 * by LocalServers.rule. Each hand-off between activities is checked through the next started
 * intent Robolectric records, and the target is then built from that same intent when its content
 * matters. Couplets are saved to the server through LocalServers.sync before the pages read them.
 * The test that signs in signs out in finally, since the signed-in user is global and the couplet
 * page's 分享 check expects a signed-out reader.
 */
package com.daltetec.com.xichuangzhu.springfestival;

import static com.daltetec.com.xichuangzhu.Screens.find;
import static com.daltetec.com.xichuangzhu.Screens.text;
import static com.daltetec.com.xichuangzhu.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.daltetec.com.xichuangzhu.LocalServers;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.Screens;
import com.daltetec.com.xichuangzhu.poetry.PoetryDetailAct;

import org.junit.Test;
import org.junit.ClassRule;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import cn.leancloud.LCObject;
import cn.leancloud.LCUser;

/**
 * Jobs of the spring festival pages: the splash leads to the festival page, whose story rows open
 * their detail and whose poem rows open the poem; a couplet opens on its own page; a new couplet is checked and saved through the
 * createCouplet function of the LeanCloud server, and the couplet tab lists it among all couplets and under 我的.
 */
@RunWith(RobolectricTestRunner.class)
public class SpringFestivalActivityTest {

    /**
     * A class rule, so the server is up before the first test and stopped after the last.
     */
    @ClassRule
    public static final TestRule SERVERS = LocalServers.rule(8900);

    @Test
    public void splashLeadsToFestivalPage() {
        Activity splash = Robolectric.buildActivity(SpringSplashActivity.class).setup().get();
        // Advances the main looper 1100 ms of simulated time before reading the next started
        // activity, so the splash's delayed move to the festival page has run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(SpringFestivalActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void storyRowOpensItsDetail() {
        Activity festival = Robolectric.buildActivity(SpringFestivalActivity.class).setup().visible().get();
        // find returns the TextView showing that title; the click goes to its parent row.
        TextView row = find(festival.getWindow().getDecorView(), "春节的由来");
        assertNotNull(row);
        ((View) row.getParent()).performClick();
        Intent next = shadowOf(festival).getNextStartedActivity();
        assertEquals(SpringDetailActivity.class.getName(), next.getComponent().getClassName());
        // The detail page is built from the very intent the festival page started, so the title
        // check also proves that intent carries what the detail needs.
        Activity detail = Robolectric.buildActivity(SpringDetailActivity.class, next).setup().get();
        assertEquals("春节的由来", ((TextView) detail.findViewById(R.id.tv_title)).getText().toString());
        assertTrue(((ViewGroup) detail.findViewById(R.id.detail_line)).getChildCount() > 0);
    }

    /** 春节诗词 lists the works of the bundled collection 16; a row opens its poem. */
    @Test
    public void festivalPoemRowOpensThePoem() {
        Activity festival = Robolectric.buildActivity(SpringFestivalActivity.class).setup().visible().get();
        String shown = Screens.text(festival);
        // Heading, title and author on consecutive lines: the text must hold this exact sequence.
        assertTrue(shown, shown.contains("春节诗词\n元日\n王安石\n"));
        Screens.clickable(find(festival.getWindow().getDecorView(), "元日")).performClick();
        Intent next = shadowOf(festival).getNextStartedActivity();
        assertEquals(PoetryDetailAct.class.getName(), next.getComponent().getClassName());
        // 元日 must open work 8; the default 0 would mean the extra was missing.
        assertEquals(8, next.getIntExtra("workId", 0));
    }

    /** Tapping the tab already shown keeps its page; a rotation does not lay a second page over it. */
    @Test
    public void shownTabStaysAfterATapAndARotation() {
        org.robolectric.android.controller.ActivityController<SpringFestivalActivity> c =
                Robolectric.buildActivity(SpringFestivalActivity.class).setup().visible();
        // tv_chun is the tab already shown, so the tap must leave its page in place.
        c.get().findViewById(R.id.tv_chun).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(Screens.text(c.get()), Screens.text(c.get()).contains("春节诗词"));
        // recreate runs a configuration change; exactly one SpringChunFragment may remain, so a
        // restored fragment plus a newly added one would count 2 and fail.
        c.recreate();
        assertEquals(1, c.get().getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof SpringChunFragment).count());
    }

    @Test
    public void coupletPageShowsItsLines() throws Exception {
        Couplet couplet = new Couplet();
        couplet.put("up", "春回大地千山秀");
        couplet.put("down", "日照神州万木荣");
        couplet.put("horizon", "万象更新");
        // Saved on the local server first, then handed to the page as its string form in the
        // couplet extra.
        LocalServers.sync(() -> couplet.save());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SpringLianActivity.class)
                .putExtra("couplet", couplet.toString());
        Activity page = Robolectric.buildActivity(SpringLianActivity.class, intent).setup().get();
        assertEquals("万象更新", ((TextView) page.findViewById(R.id.et_hor)).getText().toString());
        // the header's 分享 asks a signed-out reader to sign in first
        text(page);
        Screens.tapWord(page.getWindow().getDecorView(), "分享");
        // Only the class name's ending is checked, so the sign-in page is matched whatever its
        // package.
        assertTrue(shadowOf(page).getNextStartedActivity().getComponent().getClassName().endsWith(".LoginActivity"));
    }

    @Test
    public void newCoupletIsSavedAndListedAsMine() throws Exception {
        // another user's couplet shows under 全部 only
        Couplet other = new Couplet();
        other.put("up", "一元复始千门喜");
        other.put("down", "万象更新百业兴");
        other.put("horizon", "五谷丰登");
        // Points at a different user id, so the couplet belongs to someone other than the user who
        // logs in next.
        other.put("user", LCObject.createWithoutData("_User", "user00000000000000000002"));
        LocalServers.sync(() -> other.save());
        LocalServers.sync(() -> LCUser.logIn("诗词爱好者", "xcz-demo-1").blockingFirst());
        try {
            Activity add = Robolectric.buildActivity(AddCoupletActivity.class).setup().get();
            add.findViewById(R.id.tv_add).performClick();
            // The first click comes with all fields empty and must only toast; the pattern accepts
            // both simplified and traditional forms of the prompt.
            assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().matches("[请請]添加上[联聯]"));
            ((TextView) add.findViewById(R.id.et_top)).setText("天增岁月人增寿");
            ((TextView) add.findViewById(R.id.et_bot)).setText("春满乾坤福满门");
            ((TextView) add.findViewById(R.id.et_hor)).setText("四季长春");
            add.findViewById(R.id.tv_add).performClick();
            // waitFor polls until the add page finishes after saving; the message carries the
            // latest toast so a failure shows any error.
            assertTrue("saved: " + ShadowToast.getTextOfLatestToast(), waitFor(add::isFinishing));

            Activity festival = Robolectric.buildActivity(SpringFestivalActivity.class).setup().visible().get();
            View root = festival.getWindow().getDecorView();
            festival.findViewById(R.id.tv_lian).performClick();
            // The couplet tab starts on all couplets, so both the new couplet and the other user's
            // must show.
            assertTrue(text(root), waitFor(() -> text(root).contains("四季长春") && text(root).contains("五谷丰登")));
            festival.findViewById(R.id.my).performClick();
            // Under my only the new couplet remains; the other user's 五谷丰登 must be gone.
            assertTrue(text(root), waitFor(() -> text(root).contains("四季长春") && !text(root).contains("五谷丰登")));
        } finally {
            // Runs even when an assertion fails, so the demo user never stays signed in for later
            // tests.
            LCUser.logOut();
        }
    }
}
