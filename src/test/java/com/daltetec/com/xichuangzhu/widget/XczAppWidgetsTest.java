/*
 * Robolectric tests that bind each widget provider to an id and hand it an APPWIDGET_UPDATE
 * broadcast carrying that id. They then poll until the shadow manager holds views for the id and
 * WidgetClickTargetStore holds a target for it. The stored target carries a category and a work or
 * review id, and the quote's id is checked against the bundled database through ReviewDao. The
 * second test clears the stored target and repeats the update on the same id, to show the quote
 * stays the same between updates.
 */
package com.daltetec.com.xichuangzhu.widget;

import static com.daltetec.com.xichuangzhu.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Intent;

import com.daltetec.com.xichuangzhu.glance.catalog.WidgetClickTargetStore;
import com.daltetec.com.xichuangzhu.model.Review;
import com.daltetec.com.xichuangzhu.dao.ReviewDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAppWidgetManager;


/**
 * The three classic home-screen widgets (quote XCZAppWidget / XCZAppWidgetO, poem XCZAppWidgetT):
 * the launcher's APPWIDGET_UPDATE broadcast makes each draw a quote or poem of the bundled
 * database and remember it as the tap target.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = com.daltetec.com.xichuangzhu.XczApplicationHw.class)
public class XczAppWidgetsTest {

    /** Binds a widget id to the provider and delivers the launcher's update broadcast to it. */
    private static int addWidget(AppWidgetProvider provider, int id) {
        Application app = RuntimeEnvironment.getApplication();
        ShadowAppWidgetManager awm = shadowOf(AppWidgetManager.getInstance(app));
        // Binding registers the id with the provider's component, so getViewFor can later return
        // the views drawn for it.
        awm.bindAppWidgetId(id, new ComponentName(app, provider.getClass()));
        // onReceive is called directly with the update action, the component and the id array, so
        // the provider's update path runs without a real broadcast.
        provider.onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
                .setComponent(new ComponentName(app, provider.getClass()))
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{id}));
        return id;
    }

    @Test
    public void updateDrawsAQuoteOrPoemOfTheDatabase() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowAppWidgetManager awm = shadowOf(AppWidgetManager.getInstance(app));
        int quote = addWidget(new XCZAppWidget(), 11);
        int quoteO = addWidget(new XCZAppWidgetO(), 12);
        int poem = addWidget(new XCZAppWidgetT(), 13);
        // Drawing completes later, so each id is polled until both its views exist and a target
        // with a positive work id is stored.
        for (int id : new int[]{quote, quoteO, poem}) {
            assertTrue("widget " + id + " drawn", waitFor(() -> awm.getViewFor(id) != null
                    && WidgetClickTargetStore.load(app, id).getWorkId() > 0));
        }
        WidgetClickTargetStore.Target shown = WidgetClickTargetStore.load(app, quote);
        assertEquals("quote", shown.getCategory());
        // The review id is looked up as a string in the bundled database; a null result would mean
        // the quote did not come from it.
        Review review = new ReviewDao(app).findReviewById(String.valueOf(shown.getReviewId()));
        assertNotNull("the quote is one of the database", review);
        assertEquals("poem", WidgetClickTargetStore.load(app, poem).getCategory());
    }

    @Test
    public void anotherUpdateInTheSameSlotKeepsTheQuote() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowAppWidgetManager awm = shadowOf(AppWidgetManager.getInstance(app));
        int id = addWidget(new XCZAppWidget(), 21);
        assertTrue(waitFor(() -> awm.getViewFor(id) != null && WidgetClickTargetStore.load(app, id).getReviewId() > 0));
        int shown = WidgetClickTargetStore.load(app, id).getReviewId();
        for (int i = 0; i < 3; i++) {
            // The launcher's periodic update redraws; the quote only changes with the next slot.
            WidgetClickTargetStore.clear(app, id);
            addWidget(new XCZAppWidget(), id);
            assertTrue(waitFor(() -> WidgetClickTargetStore.load(app, id).getReviewId() > 0));
            // Each of the three updates must store the same review id as the first.
            assertEquals(shown, WidgetClickTargetStore.load(app, id).getReviewId());
        }
    }
}
