/*
 * Tests that the app's widget broadcast receivers do their work when Robolectric hands them an
 * intent directly. Each receiver test builds the receiver itself, gives it a live pending result
 * where the receiver may call goAsync, calls onReceive, and then waits on a visible effect: PNG
 * files on disk, a finished broadcast with queued work, or views drawn for a bound widget id. The
 * helpers share the one shadowed AppWidgetManager of the test application, so a widget bound by
 * bind stays visible to getViewFor and to the receiver within the same test.
 */
package com.daltetec.com.xichuangzhu.glance.config;

import static com.daltetec.com.xichuangzhu.Screens.waitFor;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.work.WorkManager;
import androidx.work.testing.WorkManagerTestInitHelper;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.appwidget.XCZScrollWidget;
import com.daltetec.com.xichuangzhu.glance.catalog.PwLargeReceiver;
import com.daltetec.com.xichuangzhu.glance.shortcut.LibraryShortcutGlanceWidgetReceiver;
import com.daltetec.com.xichuangzhu.glance.shortcut.LibraryShortcutSnapshot;
import com.daltetec.com.xichuangzhu.glance.shortcut.LibraryShortcutStore;
import com.daltetec.com.xichuangzhu.glance.shortcut.LibraryShortcutType;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowBroadcastPendingResult;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;

/**
 * Widget broadcasts of the app: the preview export writes the widgets' preview PNGs, the
 * classic scrolling poem widget draws a poem of the database, the restore after boot plans the
 * refresh again, the poetry weather broadcast redraws placed widgets, and the library shortcut
 * widget draws its saved shortcut through its Glance session.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = com.daltetec.com.xichuangzhu.XczApplicationHw.class)
public class GlanceReceiversTest {

    /** The app starts WorkManager through androidx.startup, which Robolectric does not run. */
    @Before
    public void startWorkManager() {
        // This runs before every test, so each receiver finds a WorkManager it can enqueue to.
        WorkManagerTestInitHelper.initializeTestWorkManager(RuntimeEnvironment.getApplication());
    }

    /**
     * AppWidgetManager.getInstance returns the application's manager, so every call here reaches
     * the same shadow and sees the widgets added earlier in the test.
     */
    private static ShadowAppWidgetManager widgets() {
        return shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication()));
    }

    /** A live broadcast's pending result, so that goAsync works as in a delivered broadcast. */
    private static BroadcastReceiver.PendingResult pending() {
        // The pending result is built by a reflective call matched on four parameter types (int,
        // String, Bundle, boolean), passed as 0, null, null and false.
        return ReflectionHelpers.callStaticMethod(ShadowBroadcastPendingResult.class, "create",
                ClassParameter.from(int.class, 0), ClassParameter.from(String.class, null),
                ClassParameter.from(Bundle.class, null), ClassParameter.from(boolean.class, false));
    }

    @Test
    public void previewExportWritesPngs() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ExportWidgetPreviewsReceiver receiver = new ExportWidgetPreviewsReceiver();
        // This must come before onReceive, or goAsync inside the receiver has no pending result to
        // hand back.
        receiver.setPendingResult(pending());
        receiver.onReceive(app, new Intent(ExportWidgetPreviewsReceiver.ACTION_EXPORT_WIDGET_PREVIEWS));
        File root = new File(app.getExternalFilesDir(null), "widget_previews");
        // listFiles returns null while the widget_previews directory does not exist yet, so a null
        // array counts as not exported yet rather than failing the wait.
        assertTrue("previews exported", waitFor(() -> {
            File[] files = root.listFiles((d, n) -> n.endsWith(".png"));
            return files != null && files.length > 0;
        }));
    }

    @Test
    public void scrollWidgetShowsAPoemOfTheDatabase() {
        // The shadow places the widget with the given layout and runs the provider's update, so
        // getViewFor returns the views the provider drew.
        int id = widgets().createWidget(XCZScrollWidget.class, R.layout.one_widget_layout);
        TextView title = widgets().getViewFor(id).findViewById(R.id.appwidget_text);
        assertNotNull(title);
        assertTrue("poem title shown", title.getText().length() > 0);
    }

    /** Binds a placed widget of the given provider, as the launcher does before any update. */
    private static int bind(Class<?> provider, int id) {
        // Only the provider component is filled in; that is all the shadow needs to list the
        // widget id under that component.
        AppWidgetProviderInfo info = new AppWidgetProviderInfo();
        info.provider = new ComponentName(RuntimeEnvironment.getApplication(), provider);
        widgets().addInstalledProvider(info);
        // The provider must be installed before the id is bound to it, so that receivers asking
        // for the ids of their component find this one.
        widgets().addBoundWidget(id, info);
        // The id is returned unchanged so a caller can bind and keep the id in one statement.
        return id;
    }

    @Test
    public void restoreAfterBootSchedulesTheRefreshAndFinishes() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        WidgetRestoreReceiver receiver = new WidgetRestoreReceiver();
        BroadcastReceiver.PendingResult result = pending();
        receiver.setPendingResult(result);
        receiver.onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        // The pending result's future completes only once the receiver calls finish on it, so this
        // shows the asynchronous work ended.
        assertTrue("broadcast finished", waitFor(() -> shadowOf(result).getFuture().isDone()));
        // The unique work name has to match the name the restore receiver enqueues under; if
        // either side changes, this lookup finds no work and the test fails.
        assertTrue("periodic refresh enqueued", !WorkManager.getInstance(app)
                .getWorkInfosForUniqueWork("xcz_glance_widget_refresh").get().isEmpty());
    }

    @Test
    public void poetryWeatherThemeBroadcastRedrawsThePlacedWidgets() throws Exception {
        // Widget id 71 is bound to PwLargeReceiver first, so the theme broadcast finds one placed
        // widget to redraw.
        int id = bind(PwLargeReceiver.class, 71);
        new PoetryWeatherWidgetRefreshReceiver().onReceive(RuntimeEnvironment.getApplication(),
                new Intent("com.daltetec.xcz.POETRY_WEATHER_THEME"));
        assertTrue("poetry weather widget drawn", waitFor(() -> widgets().getViewFor(id) != null));
    }

    @Test
    public void libraryShortcutReceiverDrawsTheSavedShortcutOnUpdate() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The snapshot is saved under widget id 72 before the update arrives, because the receiver
        // draws what the store holds for that id.
        LibraryShortcutStore.INSTANCE.save(app, 72,
                new LibraryShortcutSnapshot(LibraryShortcutType.DYNASTY, "宋", "宋", 1L));
        int id = bind(LibraryShortcutGlanceWidgetReceiver.class, 72);
        LibraryShortcutGlanceWidgetReceiver receiver = new LibraryShortcutGlanceWidgetReceiver();
        receiver.setPendingResult(pending());
        // The component and EXTRA_APPWIDGET_IDS make the intent look like the launcher's update
        // for this one widget.
        receiver.onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
                .setComponent(new ComponentName(app, LibraryShortcutGlanceWidgetReceiver.class))
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{id}));
        // Both conditions are needed: getViewFor is null until the Glance session has drawn, and
        // shows then searches the drawn tree for the saved title.
        assertTrue("shortcut drawn", waitFor(() -> widgets().getViewFor(id) != null
                && shows(widgets().getViewFor(id), "宋")));
    }

    private static boolean shows(android.view.View view, String text) {
        // contentEquals compares the characters of any CharSequence, so a styled or spanned text
        // still matches; only a whole-text match counts, so "宋" does not match "宋词".
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return true;
        // Children are searched depth-first and the search stops at the first match; a view that
        // is neither a TextView nor a ViewGroup ends its branch.
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (shows(group.getChildAt(i), text)) return true;
            }
        }
        return false;
    }
}
