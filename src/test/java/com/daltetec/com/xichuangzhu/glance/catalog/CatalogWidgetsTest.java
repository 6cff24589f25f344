/*
 * Drives the app's home-screen widgets under Robolectric through the shadow AppWidgetManager of
 * the test application. place installs a provider and binds an id, then calls the receiver's
 * onReceive directly with an update intent. showsFace then polls the shadow's rendered view until
 * the face image appears. composedTexts skips the receivers: it runs one Glance composition on its
 * own thread, applies the resulting RemoteViews and gathers every TextView's text. Each test uses
 * its own widget ids, so stores keyed by id (click targets, snapshots, face files) can be read
 * back for exactly the widget just drawn.
 */
package com.daltetec.com.xichuangzhu.glance.catalog;

import static com.daltetec.com.xichuangzhu.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.TextView;

import androidx.glance.appwidget.AppWidgetComposerKt;
import androidx.glance.appwidget.AppWidgetId;
import androidx.glance.appwidget.GlanceAppWidget;

import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.WorkerFactory;
import androidx.work.WorkerParameters;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

import com.daltetec.com.xichuangzhu.LocalServers;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.dao.ReviewDao;
import com.daltetec.com.xichuangzhu.glance.calendar.CalendarGlanceAppWidget;
import com.daltetec.com.xichuangzhu.glance.calendar.CalendarWidgetSnapshotStore;
import com.daltetec.com.xichuangzhu.glance.core.QuoteWidgetSnapshotStore;
import com.daltetec.com.xichuangzhu.glance.quote.QuoteGlanceAppWidget;
import com.daltetec.com.xichuangzhu.glance.shortcut.LibraryShortcutGlanceAppWidget;
import com.daltetec.com.xichuangzhu.glance.shortcut.LibraryShortcutSnapshot;
import com.daltetec.com.xichuangzhu.glance.shortcut.LibraryShortcutStore;
import com.daltetec.com.xichuangzhu.glance.shortcut.LibraryShortcutType;
import com.daltetec.com.xichuangzhu.glance.config.WidgetFaceRestoreProvider;
import com.daltetec.com.xichuangzhu.glance.refresh.WidgetRefreshWorker;
import com.daltetec.com.xichuangzhu.widget.XCZAppWidgetT;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.flow.FlowKt;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowBroadcastPendingResult;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicReference;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * Glance home-screen widgets as the launcher drives them: an APPWIDGET_UPDATE broadcast to a
 * catalog receiver seeds the widget's style and draws its face (one receiver per family); the
 * face cache brings faces back when the process starts (WidgetFaceRestoreProvider); the periodic
 * WidgetRefreshWorker redraws the placed widgets.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = com.daltetec.com.xichuangzhu.XczApplicationHw.class)
public class CatalogWidgetsTest {

    /**
     * Every helper goes through this shadow, so providers and widgets bound in place are the ones
     * showsFace and the tests read back.
     */
    private static ShadowAppWidgetManager widgets() {
        return shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication()));
    }

    /**
     * A widget that has not been drawn yet has no view, so this returns false and waitFor keeps
     * polling rather than failing on null.
     */
    private static boolean showsFace(int id) {
        View v = widgets().getViewFor(id);
        ImageView face = v == null ? null : v.findViewById(R.id.widget_face_image);
        return face != null && face.getVisibility() == View.VISIBLE && face.getDrawable() != null;
    }

    /** Places the widget and delivers the launcher's update broadcast to its receiver. */
    private static int place(CatalogGlanceReceiver receiver, int id) {
        Application app = RuntimeEnvironment.getApplication();
        ComponentName cn = new ComponentName(app, receiver.getClass());
        // The provider must be installed and the id bound before the broadcast; the receiver's
        // update works on widgets the manager already knows.
        AppWidgetProviderInfo info = new AppWidgetProviderInfo();
        info.provider = cn;
        widgets().addInstalledProvider(info);
        widgets().addBoundWidget(id, info);
        // onReceive is called directly instead of through a real broadcast, so the receiver gets a
        // shadow-made pending result (zero, nulls and false) for any work it hands off with
        // goAsync.
        receiver.setPendingResult(ReflectionHelpers.callStaticMethod(ShadowBroadcastPendingResult.class, "create",
                ClassParameter.from(int.class, 0), ClassParameter.from(String.class, null),
                ClassParameter.from(Bundle.class, null), ClassParameter.from(boolean.class, false)));
        // The intent names the receiver's component and carries the one id, as a launcher's update
        // for a single widget does.
        receiver.onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setComponent(cn)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{id}));
        return id;
    }

    @Test
    public void eachFamilyDrawsItsFaceAndRemembersItsContent() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        CatalogGlanceReceiver[] families = {new CalendarLargeReceiver(), new QuoteHorizontalReceiver(),
                new PoemDefaultReceiver(), new AudioDiscReceiver(), new BookDiscReceiver(), new LibAuthorReceiver(),
                new GalleryLargeReceiver(), new PwLargeReceiver(), new WeatherSummaryReceiver(),
                new RecommendLargeReceiver()};
        // Ids are pre-incremented, so the calendar family gets 31, the horizontal quote 32 and the
        // default poem 33, which are the ids the click-target loads below read.
        int id = 30;
        for (CatalogGlanceReceiver receiver : families) {
            int placed = place(receiver, ++id);
            assertTrue(receiver.getClass().getSimpleName() + " drawn", waitFor(() -> showsFace(placed)));
        }
        // The quote and poem widgets open what they show: a quote and a work of the database.
        WidgetClickTargetStore.Target quote = WidgetClickTargetStore.load(app, 32);
        assertEquals("quote", quote.getCategory());
        assertNotNull(new ReviewDao(app).findReviewById(String.valueOf(quote.getReviewId())));
        WidgetClickTargetStore.Target poem = WidgetClickTargetStore.load(app, 33);
        assertEquals("poem", poem.getCategory());
        assertTrue(poem.getWorkId() > 0);
        assertEquals("calendar", WidgetClickTargetStore.load(app, 31).getCategory());
    }

    @Test
    public void facesComeBackFromTheCacheWhenTheProcessStarts() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        int id = place(new QuoteSmallReceiver(), 41);
        assertTrue(waitFor(() -> showsFace(id)));
        // The face is cached as files/widget_face/<id>.png; waiting for the file before simulating
        // a restart makes sure the restore has something to load.
        assertTrue(waitFor(() -> new File(app.getFilesDir(), "widget_face/" + id + ".png").isFile()));
        // A new process: the launcher shows the bare host until the provider restores the face.
        widgets().setAlwaysRecreateViewsDuringUpdate(true);
        AppWidgetManager.getInstance(app).updateAppWidget(id, new RemoteViews(app.getPackageName(), R.layout.widget_style_host));
        assertTrue(waitFor(() -> !showsFace(id)));
        // Setting up the provider runs its creation, as process start does; that step alone has to
        // bring the cached face back.
        Robolectric.setupContentProvider(WidgetFaceRestoreProvider.class, "com.daltetec.com.xichuangzhu.widgetfacerestore");
        assertTrue("face restored", waitFor(() -> showsFace(id)));
    }

    @Test
    public void refreshWorkerRedrawsThePlacedWidgets() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // A widget of the XCZAppWidgetT class is bound without delivering an update, so only the
        // worker can draw it.
        widgets().bindAppWidgetId(51, new ComponentName(app, XCZAppWidgetT.class));
        Executor executor = Executors.newSingleThreadExecutor();
        // Parameters are built by hand: a random id, empty input, no tags, first attempt, and one
        // single-thread executor serving as both the worker's executor and its task executor.
        WorkerParameters params = new WorkerParameters(UUID.randomUUID(), Data.EMPTY, Collections.emptyList(),
                new WorkerParameters.RuntimeExtras(), 1, 0, executor, new WorkManagerTaskExecutor(executor),
                WorkerFactory.getDefaultWorkerFactory(), null, null);
        ListenableWorker worker = new WidgetRefreshWorker(app, params);
        // get waits at most 30 seconds; a timeout throws and fails the test instead of hanging it.
        assertEquals(ListenableWorker.Result.success(), worker.startWork().get(30, TimeUnit.SECONDS));
        // The redraw counts only when the view exists and a click target with a positive work id
        // was stored for 51.
        assertTrue("classic poem widget redrawn", waitFor(() -> widgets().getViewFor(51) != null
                && WidgetClickTargetStore.load(app, 51).getWorkId() > 0));
    }

    /**
     * Composes a Glance widget once, as its session does for the launcher (provideGlance, then
     * the content), on a worker thread while the main looper runs; returns the texts shown.
     */
    private static List<String> composedTexts(GlanceAppWidget widget, Class<?> provider, int id) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppWidgetProviderInfo info = new AppWidgetProviderInfo();
        info.provider = new ComponentName(app, provider);
        widgets().addInstalledProvider(info);
        widgets().addBoundWidget(id, info);
        // Minimum and maximum are both 250, so the composition has exactly one size, 250 by 250,
        // to lay out.
        Bundle options = new Bundle();
        options.putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH, 250);
        options.putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT, 250);
        options.putInt(AppWidgetManager.OPTION_APPWIDGET_MAX_WIDTH, 250);
        options.putInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT, 250);
        AtomicReference<Object> result = new AtomicReference<>();
        // runBlocking blocks its thread, so composition runs here while the test thread keeps
        // polling in waitFor, which lets main-looper work and its clock move on.
        Thread thread = new Thread(() -> {
            try {
                // first takes the first RemoteViews the composition emits and then cancels the
                // flow, so one composition yields one result.
                result.set(BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, cont) ->
                        FlowKt.first(AppWidgetComposerKt.runComposition(widget, app, new AppWidgetId(id),
                                options, null, null, null), cont)));
            } catch (Throwable t) {
                // A failure goes into the same reference, so the waiting loop stops and the error
                // is rethrown below as an AssertionError.
                result.set(t);
            }
        });
        thread.start();
        // The main looper's clock advances too: the calendar waits at most 4 s for its store.
        waitFor(() -> result.get() != null);
        assertTrue("composed", result.get() != null);
        if (result.get() instanceof Throwable) throw new AssertionError((Throwable) result.get());
        // apply inflates the remote views into a real view tree, with a FrameLayout as parent, so
        // ordinary view traversal can read them.
        View view = ((RemoteViews) result.get()).apply(app, new FrameLayout(app));
        List<String> texts = new ArrayList<>();
        collectTexts(view, texts);
        return texts;
    }

    /**
     * Depth-first and parent before children, so texts come back in layout order; any TextView
     * subclass such as a button is included.
     */
    private static void collectTexts(View view, List<String> texts) {
        if (view instanceof TextView) texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    @Test
    public void quoteGlanceWidgetShowsAQuoteOfTheDatabase() throws Exception {
        List<String> texts = composedTexts(new QuoteGlanceAppWidget(), QuoteSmallReceiver.class, 61);
        // The quote is read from what the snapshot store saved for 61, so the check ties the shown
        // text to the content the widget stored.
        String quote = QuoteWidgetSnapshotStore.INSTANCE.load(RuntimeEnvironment.getApplication(), 61).getQuote();
        assertTrue(quote, texts.contains(quote));
        assertTrue(texts.contains("刷新"));
    }

    @Test
    public void calendarGlanceWidgetShowsTodaysVerse() throws Exception {
        // The local servers run on port 8900 only while composing; finally stops them even when
        // composition fails.
        LocalServers.start(8900);
        List<String> texts;
        try {
            texts = composedTexts(new CalendarGlanceAppWidget(), CalendarLargeReceiver.class, 62);
        } finally {
            LocalServers.stop();
        }
        // Today's entry as the calendar store has it (before 9:00 without a post: the publish notice).
        com.daltetec.com.xichuangzhu.glance.calendar.CalendarWidgetSnapshot today =
                CalendarWidgetSnapshotStore.INSTANCE.loadSnapshot(RuntimeEnvironment.getApplication(), 62);
        assertTrue(today + " in " + texts, texts.contains(today.getVerse()) && texts.contains(today.getDateLabel()));
    }

    @Test
    public void libraryShortcutGlanceWidgetShowsTheSavedShortcut() throws Exception {
        // The snapshot is saved for id 63 before composing, so the widget reads it; the AUTHOR
        // type is expected to show the label 作者 next to the name.
        LibraryShortcutStore.INSTANCE.save(RuntimeEnvironment.getApplication(), 63,
                new LibraryShortcutSnapshot(LibraryShortcutType.AUTHOR, "李白", "李白", 1L));
        List<String> texts = composedTexts(new LibraryShortcutGlanceAppWidget(),
                com.daltetec.com.xichuangzhu.glance.shortcut.LibraryShortcutGlanceWidgetReceiver.class, 63);
        assertTrue(texts.toString(), texts.contains("作者") && texts.contains("李白"));
    }
}
