/*
 * Tests for the screens that sit between the home screen widgets and the rest of the app. Most
 * tests build an Activity with the intent a widget or the hub would send, let it run, then check
 * one of three results: the text it shows, the activity it started, or the store entry it wrote
 * for a widget id. The tree walkers texts, findText and findRecycler search the window's decor
 * view depth-first, and luma turns colours into brightness so that contrast can be asserted.
 * Widget ids 9 and 11 tie a configure or picker screen to the store entry the test then reads.
 */
package com.daltetec.com.xichuangzhu.glance.config;

import static com.daltetec.com.xichuangzhu.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.daltetec.com.xichuangzhu.MainActivity;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.glance.catalog.ContentWidgetGateActivity;
import com.daltetec.com.xichuangzhu.glance.catalog.LibraryWidgetGateActivity;
import com.daltetec.com.xichuangzhu.glance.catalog.LibraryWidgetOpen;
import com.daltetec.com.xichuangzhu.glance.catalog.RecommendSmallReceiver;
import com.daltetec.com.xichuangzhu.glance.catalog.StyleWidgetContent;
import com.daltetec.com.xichuangzhu.glance.catalog.StyleWidgetLoader;
import com.daltetec.com.xichuangzhu.glance.catalog.WidgetStyleId;
import com.daltetec.com.xichuangzhu.glance.shortcut.LibraryShortcutConfigureActivity;
import com.daltetec.com.xichuangzhu.glance.shortcut.LibraryShortcutStore;
import com.daltetec.com.xichuangzhu.glance.shortcut.LibraryShortcutType;
import com.daltetec.com.xichuangzhu.poetry.DynastyAuthorsActivity;
import com.daltetec.com.xichuangzhu.poetry.PoetryDetailAct;
import com.daltetec.com.xichuangzhu.poetrycalendar.PoetryCalendarActivity;
import com.daltetec.com.xichuangzhu.search.SearchBrowseAuthorsHubActivity;
import com.daltetec.com.xichuangzhu.widget.WidgetPendingIntents;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;


/**
 * The widget screens of the app: the widget hub ("我的" → 桌面小组件), the gates that a tap on a
 * widget opens (content, library, library shortcut), the scene picker of the universal widget and
 * the hint shown when pinning a widget was not confirmed.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = com.daltetec.com.xichuangzhu.XczApplicationHw.class)
public class GlanceScreensTest {

    /**
     * All visible TextView texts in the tree are joined, each one wrapped in brackets, so an
     * assertion can look for one exact label.
     */
    private static String texts(View v) {
        StringBuilder out = new StringBuilder();
        collect(v, out);
        return out.toString();
    }

    private static void collect(View v, StringBuilder out) {
        // Only each TextView's own visibility is checked here; the walk still goes into hidden
        // ViewGroups.
        if (v instanceof TextView && v.getVisibility() == View.VISIBLE) {
            out.append('[').append(((TextView) v).getText()).append(']');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    /**
     * This is the Intent the PendingIntent wraps, so a test can start the gate with exactly what a
     * widget tap would send.
     */
    private static Intent savedIntent(PendingIntent pendingIntent) {
        return shadowOf(pendingIntent).getSavedIntent();
    }

    @Test
    public void widgetHubListsTheFamiliesAndPinsAStyle() {
        Application app = RuntimeEnvironment.getApplication();
        // setup runs the activity through create, start and resume; the idle after it runs
        // whatever the hub posted to the main thread while it filled its cards.
        Activity hub = Robolectric.buildActivity(WidgetHubActivity.class,
                new Intent(app, WidgetHubActivity.class)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        String shown = texts(hub.getWindow().getDecorView());
        // The brackets keep a label from matching inside a longer one: a bare "诗词" would also be
        // found inside "[诗词日历]".
        for (String family : new String[]{"摘录", "诗词", "诗词日历", "书籍", "音频", "文库", "诗词天气"}) {
            assertTrue(family + " in " + shown, shown.contains("[" + family + "]"));
        }
        assertTrue(shown, shown.contains("[添加到桌面]"));

        // "添加到桌面" on the first card (万能小组件 · 小) asks the launcher to pin that widget.
        shadowOf(AppWidgetManager.getInstance(app)).setRequestPinAppWidgetSupported(true);
        // findText returns the first match in depth-first order, which is the first card's button;
        // if the label were missing this would throw on null.
        findText(hub.getWindow().getDecorView(), "添加到桌面").performClick();
        // With pinning reported as supported, the shadow places the requested widget, so exactly
        // one id now exists for RecommendSmallReceiver.
        assertEquals(1, AppWidgetManager.getInstance(app)
                .getAppWidgetIds(new ComponentName(app, RecommendSmallReceiver.class)).length);
    }

    private static View findText(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = findText(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void tapOnAPoemWidgetOpensTheWorkAboveTheHomeScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The last argument, 1, is the value the test later expects in the workId extra.
        Intent tap = savedIntent(WidgetPendingIntents.getPoemPendingIntent(app, 5, 1));
        Activity gate = Robolectric.buildActivity(ContentWidgetGateActivity.class, tap).create().get();
        // This gate is waited on until it finishes, while the calendar gate below is checked
        // straight after create.
        assertTrue(waitFor(gate::isFinishing));
        // Two activities are started; the first read must be the work page and the second
        // MainActivity.
        Intent work = shadowOf(app).getNextStartedActivity();
        Intent home = shadowOf(app).getNextStartedActivity();
        assertNotNull(home);
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        assertEquals(PoetryDetailAct.class.getName(), work.getComponent().getClassName());
        // The default of 0 stands for a missing extra, so a result of 1 shows the id passed into
        // the pending intent arrived unchanged.
        assertEquals(1, work.getIntExtra("workId", 0));

        // A calendar widget opens the poetry calendar.
        Activity calendar = Robolectric.buildActivity(ContentWidgetGateActivity.class,
                new Intent(app, ContentWidgetGateActivity.class).putExtra("xcz_content_category", "calendar")
                        .putExtra("xcz_content_widget_id", 6)).create().get();
        // The calendar category and widget id 6 are enough for the gate to pick the poetry
        // calendar and finish during create.
        assertTrue(calendar.isFinishing());
        assertEquals(PoetryCalendarActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void tapOnADynastyLibraryWidgetOpensTheDynastysAuthors() {
        Application app = RuntimeEnvironment.getApplication();
        // The test saves nothing for widget 7 beforehand, so the 唐 expected below is what the
        // loader returns for this style in that case.
        StyleWidgetContent content = StyleWidgetLoader.INSTANCE.loadContent(app, WidgetStyleId.LS_DYN, 7, 0, 0, 0, 0, 0L);
        Intent tap = LibraryWidgetOpen.INSTANCE.buildWidgetIntent(app, WidgetStyleId.LS_DYN, content);
        // The gate finishes during create, after starting the dynasty's authors screen with the
        // dynasty as a string extra.
        Activity gate = Robolectric.buildActivity(LibraryWidgetGateActivity.class, tap).create().get();
        assertTrue(gate.isFinishing());
        Intent dynasty = shadowOf(app).getNextStartedActivity();
        assertEquals(DynastyAuthorsActivity.class.getName(), dynasty.getComponent().getClassName());
        assertEquals("唐", dynasty.getStringExtra("dynasty"));
    }

    @Test
    public void libraryShortcutStoresThePickAndItsTapOpensIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The appWidgetId extra is the store key: the choice made on this screen is saved under 9.
        Activity configure = Robolectric.buildActivity(LibraryShortcutConfigureActivity.class,
                new Intent(app, LibraryShortcutConfigureActivity.class).putExtra("appWidgetId", 9)).setup().get();
        ListView list = configure.findViewById(R.id.list_options);
        // getView with a null convertView builds a new row for position 2, which must read "作者 ·
        // 李白".
        assertEquals("作者 · 李白", ((TextView) list.getAdapter().getView(2, null, list)).getText().toString());
        // The position and the id are both passed as 2, just as a real tap on that row would
        // report them.
        list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
        // Loading widget 9 must return an author shortcut titled 李白, so the click wrote to the
        // store before returning.
        assertEquals(LibraryShortcutType.AUTHOR, LibraryShortcutStore.INSTANCE.load(app, 9).getType());
        assertEquals("李白", LibraryShortcutStore.INSTANCE.load(app, 9).getTitle());

        // The same widget id with open_target set makes the screen open the saved pick and finish
        // during create, without showing the list.
        Activity open = Robolectric.buildActivity(LibraryShortcutConfigureActivity.class,
                new Intent(app, LibraryShortcutConfigureActivity.class).putExtra("appWidgetId", 9)
                        .putExtra("open_target", true)).create().get();
        assertTrue(open.isFinishing());
        assertEquals(SearchBrowseAuthorsHubActivity.class.getName(),
                shadowOf(open).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void scenePickerBindsTheChosenStyleToTheUniversalWidget() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The intent asks for the MEDIUM family, widget id 11 and REC_M as the current style; the
        // pick is later read from the store under 11.
        Activity pick = Robolectric.buildActivity(WidgetScenePickActivity.class,
                WidgetScenePickActivity.Companion.createIntent(app, WidgetHubFamily.MEDIUM, 11, WidgetStyleId.REC_M))
                .setup().get();
        // Letting the main looper run lets the list lay out its rows;
        // findViewHolderForAdapterPosition returns null for a row that is not laid out.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView rows = findRecycler(pick.getWindow().getDecorView());
        assertNotNull(rows);
        // The rows sit on a light list, not on the bar colour the screen paints its root with.
        int behindRows = ((android.graphics.drawable.ColorDrawable) rows.getBackground()).getColor();
        // On luma's scale of 0 to 255, a value above 200 means a light colour: white gives 255.
        assertTrue(Integer.toHexString(behindRows), luma(behindRows) > 200);
        RecyclerView.ViewHolder first = rows.findViewHolderForAdapterPosition(0);
        String title = ((TextView) first.itemView.findViewById(R.id.scene_title)).getText().toString();
        // The row's action button binds that scene and closes the picker.
        first.itemView.findViewById(R.id.scene_action_button).performClick();
        assertTrue(pick.isFinishing());
        // The store keeps a style key for widget 11, and findByKey maps it back to a
        // WidgetStyleId, or to null if the key is unknown.
        WidgetStyleId bound = WidgetStyleId.Companion.findByKey(UniversalWidgetStore.INSTANCE.storedKey(app, 11));
        assertNotNull(bound);
        assertEquals(title, bound.getLabelRes());
    }

    private static RecyclerView findRecycler(View v) {
        if (v instanceof RecyclerView) return (RecyclerView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                RecyclerView r = findRecycler(((ViewGroup) v).getChildAt(i));
                if (r != null) return r;
            }
        }
        return null;
    }

    @Test
    public void pinHintExplainsHowToAddTheWidget() {
        Application app = RuntimeEnvironment.getApplication();
        // The LS_AUTH key is a known style, so the screen shows its hint dialog instead of
        // finishing.
        Robolectric.buildActivity(WidgetPinFallbackActivity.class, new Intent(app, WidgetPinFallbackActivity.class)
                .putExtra("style_key", WidgetStyleId.LS_AUTH.getKey())).setup();
        // getLatestDialog returns the most recently created dialog, which is the hint this
        // activity just showed.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        String shown = texts(dialog.getWindow().getDecorView());
        assertTrue(shown, shown.contains("未检测到小组件"));
        assertTrue(shown, shown.contains("若已添加成功，可忽略此提示。"));

        // An unknown style closes at once.
        Activity unknown = Robolectric.buildActivity(WidgetPinFallbackActivity.class,
                new Intent(app, WidgetPinFallbackActivity.class).putExtra("style_key", "nope")).setup().get();
        assertTrue(unknown.isFinishing());
    }

    /** The widget hub's preview of the white poem widget draws its words on a card that sets them off. */
    @Test
    public void whitePoemPreviewTextStandsOffItsCard() {
        Application app = RuntimeEnvironment.getApplication();
        WidgetConfig config = WidgetConfigProvider.configFor(app, WidgetStyleId.LEGACY_P_WHITE);
        // INVALID_APPWIDGET_ID asks for a preview that belongs to no placed widget.
        View preview = LegacyWidgetPreview.INSTANCE.createPreview(app, WidgetStyleId.LEGACY_P_WHITE, config, 600,
                AppWidgetManager.INVALID_APPWIDGET_ID);
        int text = ((TextView) preview.findViewById(R.id.w_title)).getCurrentTextColor();
        // The card background has to be a GradientDrawable; getColor returns its ColorStateList,
        // and the default colour is the one drawn at rest.
        int card = ((android.graphics.drawable.GradientDrawable) preview.findViewById(R.id.w_cardview).getBackground())
                .getColor().getDefaultColor();
        // The gap must be over 100 of 255: black text (0) on a white card (255) gives 255 and
        // passes.
        assertTrue(Integer.toHexString(text) + " on " + Integer.toHexString(card), Math.abs(luma(text) - luma(card)) > 100);
    }

    /**
     * Weights of 299, 587 and 114 per thousand for red, green and blue; integer division gives 0
     * to 255, for example pure red is 255 × 299 / 1000 = 76.
     */
    private static int luma(int color) {
        return (android.graphics.Color.red(color) * 299 + android.graphics.Color.green(color) * 587
                + android.graphics.Color.blue(color) * 114) / 1000;
    }
}
