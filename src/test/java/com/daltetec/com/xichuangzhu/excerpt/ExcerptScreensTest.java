/*
 * Runs the excerpt screens under Robolectric against local servers started once for the class on
 * port 8900. The projector tests take a random excerpt through ReviewDao and let a plain
 * FragmentActivity launch the projector the way the app does. They then build the projector from
 * the captured intent and compare the canvas's content description with the quote. Other tests
 * click a button or row and inspect the next started intent for its target activity and its
 * minCount and maxCount extras. The ThermalPowerManager shadow is installed for every test through
 * @Config, which makes the projectors' thermal listener calls no-ops.
 */
package com.daltetec.com.xichuangzhu.excerpt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.daltetec.com.xichuangzhu.LocalServers;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.Screens;
import com.daltetec.com.xichuangzhu.dao.ReviewDao;
import com.daltetec.com.xichuangzhu.model.Review;

import org.junit.Test;
import org.junit.ClassRule;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPowerManager;

import java.util.concurrent.Executor;

/**
 * Jobs of the excerpts: the projector and the video projector of an excerpt as the excerpt menu opens
 * them (start(context, review)), the tag search of the image library, the managed images screen, and
 * the style sheet's 随机背景 row.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ExcerptScreensTest.ThermalPowerManager.class)
public class ExcerptScreensTest {

    /** Robolectric's PowerManager has no thermal service: the projectors' thermal listener is accepted here. */
    @Implements(android.os.PowerManager.class)
    public static class ThermalPowerManager extends ShadowPowerManager {
        /**
         * Registration does nothing, so no thermal status change ever reaches the listener in
         * these tests.
         */
        @Implementation
        protected void addThermalStatusListener(Executor executor, android.os.PowerManager.OnThermalStatusChangedListener listener) {
        }

        /**
         * Removal is likewise a no-op, matching the empty registration.
         */
        @Implementation
        protected void removeThermalStatusListener(android.os.PowerManager.OnThermalStatusChangedListener listener) {
        }
    }

    /**
     * As a class rule, the servers start once before the first test and stop after the last.
     */
    @ClassRule
    public static final TestRule SERVERS = LocalServers.rule(8900);

    /**
     * Returns the intent that start(...) asked the caller to launch, or null when start launched
     * nothing, which projectorWithoutExcerptDoesNotOpen relies on for a null review. A fresh
     * caller is built on each call, so getNextStartedActivity sees only this start.
     */
    private static Intent opened(Review review, boolean video) {
        Activity caller = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        if (video) {
            ExcerptVideoProjectorActivity.start(caller, review);
        } else {
            ExcerptProjectorActivity.start(caller, review);
        }
        return shadowOf(caller).getNextStartedActivity();
    }

    @Test
    public void projectorShowsTheExcerpt() {
        Review review = new ReviewDao(RuntimeEnvironment.getApplication()).randomReviewAny();
        // The assert turns a missing excerpt into a clear failure instead of a
        // NullPointerException further down.
        assertNotNull("an excerpt in the bundled database", review);
        Activity projector = Robolectric.buildActivity(ExcerptProjectorActivity.class, opened(review, false)).setup().visible().get();
        View canvas = projector.findViewById(R.id.excerpt_projector_canvas);
        String shown = String.valueOf(canvas.getContentDescription());
        // Only the first four characters of the quote are compared, so the check holds however the
        // canvas lays out the rest; a quote shorter than four characters would throw from
        // substring.
        assertTrue(shown, shown.contains(review.getQuote().substring(0, 4)));
    }

    @Test
    public void projectorWithoutExcerptDoesNotOpen() {
        // Both projector variants must refuse a null review by starting no activity.
        assertNull(opened(null, false));
        assertNull(opened(null, true));
    }

    @Test
    public void videoProjectorShowsTheExcerpt() {
        Review review = new ReviewDao(RuntimeEnvironment.getApplication()).randomReviewAny();
        ExcerptVideoProjectorActivity projector = Robolectric.buildActivity(ExcerptVideoProjectorActivity.class, opened(review, true)).setup().visible().get();
        View canvas = projector.findViewById(R.id.video_projector_canvas);
        String shown = String.valueOf(canvas.getContentDescription());
        assertTrue(shown, shown.contains(review.getQuote().substring(0, 4)));
        // its settings sheet closes by its word 关闭
        projector.findViewById(R.id.video_projector_settings).performClick();
        // Idling the main looper runs the pending fragment transaction, so the sheet is attached
        // before it is looked up by its tag "video_proj".
        shadowOf(Looper.getMainLooper()).idle();
        androidx.fragment.app.DialogFragment sheet = (androidx.fragment.app.DialogFragment) projector.getSupportFragmentManager().findFragmentByTag("video_proj");
        Screens.tapWord(sheet.getDialog().getWindow().getDecorView(), "关闭");
        // A null lookup after the tap shows that the sheet was dismissed and removed from the
        // fragment manager, not just hidden.
        assertNull(projector.getSupportFragmentManager().findFragmentByTag("video_proj"));
    }

    @Test
    public void videoProjectorBarsComeBackByATapAndItLeavesBy返回() {
        Review review = new ReviewDao(RuntimeEnvironment.getApplication()).randomReviewAny();
        ExcerptVideoProjectorActivity projector = Robolectric.buildActivity(ExcerptVideoProjectorActivity.class, opened(review, true)).setup().visible().get();
        // the bars hide after 4 s; a tap on the page shows them again
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(5));
        View bar = projector.findViewById(R.id.video_projector_top_bar);
        assertEquals(View.GONE, bar.getVisibility());
        View canvas = projector.findViewById(R.id.video_projector_canvas);
        for (int action : new int[] {android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_UP}) {
            // A down and then an up at the canvas centre, both stamped at time 50 with metaState
            // 0, form one tap.
            canvas.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 50, action, canvas.getWidth() / 2f, canvas.getHeight() / 2f, 0));
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, bar.getVisibility());
        Screens.tapWord(projector.getWindow().getDecorView(), "返回");
        // The 返回 word must make the activity finish.
        assertTrue(projector.isFinishing());
    }

    @Test
    public void tagPickerFindsTheServersTags() throws InterruptedException {
        Activity library = Robolectric.buildActivity(ExcerptImageLibraryActivity.class).setup().get();
        // The tags button must start the tag picker; its intent is captured and reused to build
        // the picker.
        library.findViewById(R.id.button_tags).performClick();
        Intent next = shadowOf(library).getNextStartedActivity();
        assertEquals(ExcerptImageTagPickActivity.class.getName(), next.getComponent().getClassName());
        Activity picker = Robolectric.buildActivity(ExcerptImageTagPickActivity.class, next).setup().visible().get();
        // the seeded tag 江南 (category 山水) is listed once a word of it is typed
        ((EditText) picker.findViewById(R.id.excerptImageTagPickSearchInput)).setText("江");
        Screens.showsSoon(picker, "江南");
    }

    @Test
    public void randomRowOfTheStyleSheetPicksPictures() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().visible().get();
        new ExcerptStyleBottomSheet().show(host.getSupportFragmentManager(), "ExcerptStyleBottomSheet");
        // Idling commits the show transaction, so the sheet fragment and its view exist before the
        // lookup by tag.
        shadowOf(Looper.getMainLooper()).idle();
        View sheet = host.getSupportFragmentManager().findFragmentByTag("ExcerptStyleBottomSheet").getView();
        TextView random = Screens.find(sheet.getRootView(), "随机背景");
        assertNotNull(Screens.text(sheet.getRootView()), random);
        ((View) random.getParent()).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // no random pictures are stored yet: the library opens to pick at least two
        Intent next = shadowOf(host).getNextStartedActivity();
        // Both extras are read with a default of 0, so a missing minCount fails the comparison
        // with 2.
        assertEquals(ExcerptImageLibraryActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(2, next.getIntExtra("minCount", 0));
    }

    @Test
    public void managedImagesAddOpensTheLibraryWithItsLimits() {
        // as the poetry calendar settings open it for the card pool
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ExcerptManagedImagesActivity.class)
                .putExtra("pool_mode", ExcerptBackgroundMode.CARD.rawValue).putExtra("for_calendar", true);
        // pool_mode CARD with for_calendar true opens the screen as the calendar settings do, and
        // the add button must then ask the library for at least one picture.
        Activity managed = Robolectric.buildActivity(ExcerptManagedImagesActivity.class, intent).setup().get();
        managed.findViewById(R.id.excerpt_management_add_button).performClick();
        Intent next = shadowOf(managed).getNextStartedActivity();
        assertEquals(ExcerptImageLibraryActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("minCount", 0));
        // Only a lower bound is checked for maxCount; its exact limit is not pinned here.
        assertTrue(next.getIntExtra("maxCount", 0) >= 1);
    }

    /** Leaving the video projector and coming back keeps the screen on. */
    @Test
    public void videoProjectorKeepsTheScreenOnAfterComingBack() {
        Review review = new ReviewDao(RuntimeEnvironment.getApplication()).randomReviewAny();
        org.robolectric.android.controller.ActivityController<ExcerptVideoProjectorActivity> controller =
                Robolectric.buildActivity(ExcerptVideoProjectorActivity.class, opened(review, true)).setup().visible();
        // The full pause, stop, restart, start, resume sequence replays leaving and returning, so
        // a keep-screen-on flag cleared on pause or stop and not set again on resume would fail
        // the check.
        controller.pause().stop().restart().start().resume();
        int flags = controller.get().getWindow().getAttributes().flags;
        // The window flags are printed in hex as the failure message.
        assertTrue(Integer.toHexString(flags), (flags & android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
    }
}
