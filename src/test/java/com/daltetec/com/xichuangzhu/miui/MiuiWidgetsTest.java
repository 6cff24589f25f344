package com.daltetec.com.xichuangzhu.miui;

import static com.daltetec.com.xichuangzhu.Screens.waitFor;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.view.View;
import android.widget.ImageView;

import com.daltetec.com.xichuangzhu.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

/** The MIUI quote widgets (2×2 and 4×2): placed on the home screen, each draws a quote of the bundled database. */
@RunWith(RobolectricTestRunner.class)
public class MiuiWidgetsTest {

    private static void showsAQuote(Class<? extends AppWidgetProvider> provider) throws Exception {
        ShadowAppWidgetManager manager = shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication()));
        int id = manager.createWidget(provider, R.layout.widget_style_host);
        // the quote is drawn as a bitmap into the review layout's content image
        assertTrue(waitFor(() -> {
            View view = manager.getViewFor(id);
            View content = view == null ? null : view.findViewById(R.id.legacy_content_image);
            return content instanceof ImageView && ((ImageView) content).getDrawable() != null;
        }));
    }

    @Test
    public void widget2x2ShowsAQuote() throws Exception {
        showsAQuote(XCZAppWidgetMiui2.class);
    }

    @Test
    public void widget4x2ShowsAQuote() throws Exception {
        showsAQuote(XCZAppWidgetMiui4.class);
    }
}
