package com.daltetec.com.xichuangzhu.springfestival;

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

import org.junit.Test;
import org.junit.ClassRule;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/**
 * Jobs of the spring festival pages: the splash leads to the festival page, whose story rows open
 * their detail; a couplet opens on its own page; a new couplet is checked and saved through the
 * createCouplet function of the LeanCloud server; the couplet tab lists the server's couplets.
 */
@RunWith(RobolectricTestRunner.class)
public class SpringFestivalActivityTest {

    @ClassRule
    public static final TestRule SERVERS = LocalServers.rule(8900);

    static TextView find(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return (TextView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void splashLeadsToFestivalPage() {
        Activity splash = Robolectric.buildActivity(SpringSplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(SpringFestivalActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void storyRowOpensItsDetail() {
        Activity festival = Robolectric.buildActivity(SpringFestivalActivity.class).setup().visible().get();
        TextView row = find(festival.getWindow().getDecorView(), "春节的由来");
        assertNotNull(row);
        ((View) row.getParent()).performClick();
        Intent next = shadowOf(festival).getNextStartedActivity();
        assertEquals(SpringDetailActivity.class.getName(), next.getComponent().getClassName());
        Activity detail = Robolectric.buildActivity(SpringDetailActivity.class, next).setup().get();
        assertEquals("春节的由来", ((TextView) detail.findViewById(R.id.tv_title)).getText().toString());
        assertTrue(((ViewGroup) detail.findViewById(R.id.detail_line)).getChildCount() > 0);
    }

    @Test
    public void coupletPageShowsItsLines() throws Exception {
        Couplet couplet = new Couplet();
        couplet.put("up", "春回大地千山秀");
        couplet.put("down", "日照神州万木荣");
        couplet.put("horizon", "万象更新");
        LocalServers.sync(() -> couplet.save());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SpringLianActivity.class)
                .putExtra("couplet", couplet.toString());
        Activity page = Robolectric.buildActivity(SpringLianActivity.class, intent).setup().get();
        assertEquals("万象更新", ((TextView) page.findViewById(R.id.et_hor)).getText().toString());
    }

    @Test
    public void newCoupletNeedsAllLinesThenIsSaved() throws Exception {
        Activity add = Robolectric.buildActivity(AddCoupletActivity.class).setup().get();
        add.findViewById(R.id.tv_add).performClick();
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().matches("[请請]添加上[联聯]"));
        ((TextView) add.findViewById(R.id.et_top)).setText("春回大地千山秀");
        ((TextView) add.findViewById(R.id.et_bot)).setText("日照神州万木荣");
        ((TextView) add.findViewById(R.id.et_hor)).setText("万象更新");
        add.findViewById(R.id.tv_add).performClick();
        assertTrue("saved: " + ShadowToast.getTextOfLatestToast(), waitFor(add::isFinishing));
    }

    @Test
    public void coupletTabListsTheCouplets() throws Exception {
        Couplet couplet = new Couplet();
        couplet.put("up", "天增岁月人增寿");
        couplet.put("down", "春满乾坤福满门");
        couplet.put("horizon", "四季长春");
        LocalServers.sync(() -> couplet.save());
        Activity festival = Robolectric.buildActivity(SpringFestivalActivity.class).setup().visible().get();
        festival.findViewById(R.id.tv_lian).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        android.widget.ListView list = festival.findViewById(R.id.listView);
        assertTrue("couplets listed", waitFor(() -> {
            if (list.getAdapter() == null) {
                return false;
            }
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                Object item = list.getAdapter().getItem(i);
                if (item instanceof Couplet && "四季长春".equals(((Couplet) item).getHorizon())) {
                    return true;
                }
            }
            return false;
        }));
    }
}
