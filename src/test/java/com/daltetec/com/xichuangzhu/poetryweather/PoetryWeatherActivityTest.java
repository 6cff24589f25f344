/*
 * Drives the poetry weather screens in Robolectric against a local server that is kept up for the
 * whole class. The weather screen is reached through its own start helper: the test takes the
 * intent that helper fired and builds the activity from it. Each test builds an activity, makes it
 * visible, and then polls its view tree with waitFor until the expected text appears, because the
 * weather and the list rows arrive asynchronously. The picker, search and theme tests read only
 * the rendered text of the list views.
 */
package com.daltetec.com.xichuangzhu.poetryweather;

import static com.daltetec.com.xichuangzhu.Screens.text;
import static com.daltetec.com.xichuangzhu.Screens.waitFor;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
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


/**
 * Jobs: the poetry weather screen as FragmentMy / the search router open it (PoetryWeatherActivity.start
 * with a city) shows that city's weather from the local weather server; the city picker lists the
 * preset cities; the city search finds a city; the extra theme picker lists the colours and filters them by name.
 */
@RunWith(RobolectricTestRunner.class)
public class PoetryWeatherActivityTest {

    /**
     * A class rule, so the local server on port 8902 starts once before the first test and serves
     * every test in the class, instead of restarting per test.
     */
    @ClassRule
    public static final TestRule SERVERS = LocalServers.rule(8902);

    @Test
    public void cityWeatherIsShown() throws Exception {
        // The city option is filled in by hand. The header assertion below expects its name. The
        // weather checks expect the server to answer with rain and 10° for these coordinates.
        PoetryWeatherCityOption shanghai = new PoetryWeatherCityOption();
        shanghai.name = "上海";
        shanghai.fullName = "上海市";
        shanghai.latitude = 31.2;
        shanghai.longitude = 121.4;
        // start() only fires an intent on the application, and the shadow records it instead of
        // launching anything. The next line takes that recorded intent, so the activity gets
        // exactly the extras a real caller would pass.
        PoetryWeatherActivity.start(RuntimeEnvironment.getApplication(), shanghai);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Activity activity = Robolectric.buildActivity(PoetryWeatherActivity.class, intent).setup().visible().get();
        View root = activity.getWindow().getDecorView();
        // waitFor polls until the condition holds or gives up and returns false. The assertion
        // message then carries the whole screen text, so a failure shows what was actually
        // rendered.
        boolean shown = waitFor(() -> text(root).contains("有雨"));
        assertTrue("weather shown: " + text(root), shown);
        TextView city = activity.findViewById(R.id.poetry_weather_city_name);
        assertTrue(city.getText().toString(), city.getText().toString().contains("上海"));
        // The fetcher test reads a current temperature of 9.6 for these same coordinates, so this
        // line expects it shown rounded as 10°. A change in rounding or degree formatting breaks
        // this check.
        assertTrue(text(root), text(root).contains("10°"));
        // the header's 返回 (the word on its dot) closes the screen
        com.daltetec.com.xichuangzhu.Screens.tapWord(root, "返回");
        // isFinishing becomes true once finish() has been called, which is how a tap that closes
        // the screen is observed without a real back stack.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void cityPickerListsPresetCities() throws Exception {
        Activity picker = Robolectric.buildActivity(PoetryWeatherCityPickerActivity.class).setup().visible().get();
        View rows = picker.findViewById(R.id.city_list);
        boolean listed = waitFor(() -> text(rows).contains("北京"));
        assertTrue(text(rows), listed);
    }

    @Test
    public void citySearchFindsACity() throws Exception {
        Activity search = Robolectric.buildActivity(PoetryWeatherCitySearchActivity.class).setup().visible().get();
        EditText input = search.findViewById(R.id.edt_search);
        // Setting the text is not enough; the test also fires the search editor action, as the
        // keyboard's search key would.
        input.setText("杭州");
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        View rows = search.findViewById(R.id.city_list);
        boolean found = waitFor(() -> text(rows).contains("杭州"));
        assertTrue("rows: " + text(rows), found);
    }

    @Test
    public void extraThemePickerFiltersColours() throws Exception {
        Activity picker = Robolectric.buildActivity(PoetryWeatherExtraThemePickerActivity.class).setup().visible().get();
        View rows = picker.findViewById(R.id.listView);
        // Both names must be listed before filtering. Otherwise the later check that one of them
        // is gone could pass because it never loaded.
        boolean listed = waitFor(() -> text(rows).contains("红粉") && text(rows).contains("柔和粉玫红"));
        assertTrue(text(rows), listed);
        picker.findViewById(R.id.searchToggle).performClick();
        ((EditText) picker.findViewById(R.id.searchBox)).setText("苏木");
        // Polled, because the filtered rows may be applied after the text change rather than
        // inside setText.
        boolean filtered = waitFor(() -> text(rows).contains("苏木暗酒红") && !text(rows).contains("柔和粉玫红"));
        assertTrue(text(rows), filtered);
    }

    @Test
    public void extraThemePickerFindsAColourByItsHexCode() throws Exception {
        Activity picker = Robolectric.buildActivity(PoetryWeatherExtraThemePickerActivity.class).setup().visible().get();
        View rows = picker.findViewById(R.id.listView);
        assertTrue(text(rows), waitFor(() -> text(rows).contains("柔和粉玫红")));
        picker.findViewById(R.id.searchToggle).performClick();
        // a colour code as written, with its '#'
        ((EditText) picker.findViewById(R.id.searchBox)).setText("#8E354A");
        boolean found = waitFor(() -> text(rows).contains("苏木暗酒红") && !text(rows).contains("柔和粉玫红"));
        assertTrue(text(rows), found);
    }
}
