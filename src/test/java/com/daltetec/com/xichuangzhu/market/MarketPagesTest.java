/*
 * Opens each market screen with the demo account logged in and checks one thing it shows. That is
 * a fixed word on the centre and the bazaar, the URL the web page loads from its url extra, and a
 * server product's name plus the cover width on the subjects list. The web page check reads the
 * last URL from the WebView's Robolectric shadow rather than any rendered content.
 */
package com.daltetec.com.xichuangzhu.market;

import static com.daltetec.com.xichuangzhu.AccountTesting.open;
import static com.daltetec.com.xichuangzhu.Screens.text;
import static com.daltetec.com.xichuangzhu.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.daltetec.com.xichuangzhu.AccountTesting;
import com.daltetec.com.xichuangzhu.LocalServers;
import com.daltetec.com.xichuangzhu.me.MArketCenterActivity;
import com.valdafen.commonlib.api.LeanCloudSetup;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.rules.TestRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The market pages: the centre, the shop web page, subjects and the festival bazaar. */
@RunWith(RobolectricTestRunner.class)
public class MarketPagesTest {

    @ClassRule
    public static final TestRule SERVERS = LocalServers.rule(LeanCloudSetup.LOCAL_PORT);

    /**
     * Every test here starts logged in as the demo user.
     */
    @Before
    public void logIn() {
        AccountTesting.logInDemo();
    }

    @Test
    public void marketCentre() throws Exception {
        assertTrue(text(open(MArketCenterActivity.class)).contains("市集"));
    }

    @Test
    public void marketWebPage() throws Exception {
        MarketActivity activity = open(MarketActivity.class, new Intent(RuntimeEnvironment.getApplication(), MarketActivity.class)
                .putExtra("url", "http://127.0.0.1:8900/market").putExtra("title", "西窗市集"));
        // The shadow records what the WebView was asked to load, so this checks that the url extra
        // reaches it unchanged.
        assertEquals("http://127.0.0.1:8900/market",
                shadowOf((android.webkit.WebView) activity.findViewById(com.daltetec.com.xichuangzhu.R.id.market_webview)).getLastLoadedUrl());
    }

    @Test
    public void marketSubjects() throws Exception {
        MarketSubjectActivity activity = open(MarketSubjectActivity.class);
        // the store's product shows its name, and its cover spans the row as the adapter sizes it
        assertTrue(text(activity), waitFor(() -> text(activity).contains("福字红包")));
        android.view.View list = activity.findViewById(com.daltetec.com.xichuangzhu.R.id.recyclerview);
        // Both widths come from the laid-out list, so the cover matching the list's width means it
        // spans the row.
        assertEquals(list.getWidth(), list.findViewById(com.daltetec.com.xichuangzhu.R.id.product_image).getWidth());
    }

    @Test
    public void bazaarPageShowsTheFestival() throws Exception {
        assertTrue(text(open(BazaarPageActivity.class)).contains("中秋节"));
    }
}
