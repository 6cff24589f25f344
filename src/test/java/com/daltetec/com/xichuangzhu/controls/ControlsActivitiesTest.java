/*
 * Checks the minor-mode flow through the values kept in AppPrefs: the splash reads controls_pwd
 * and controls_mode to choose its label and the type extra it passes, ControlsPwdActivity acts on
 * that type, and ControlsCenterActivity stores its toggles as they change. The types seen here are
 * 0 to set a password, 1 to confirm it and 3 to close the mode. The tests run under
 * XczApplicationHw.
 */
package com.daltetec.com.xichuangzhu.controls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.daltetec.com.xichuangzhu.AppPrefs;
import com.daltetec.com.xichuangzhu.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Minor-mode screens as "我的" (FragmentMy) and the tip view reach them: the splash screen shows the
 * state and opens the password screen in the mode that fits; the password screen sets, confirms,
 * enables and disables; the control centre stores its two switches at once.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = com.daltetec.com.xichuangzhu.XczApplicationHw.class)
public class ControlsActivitiesTest {

    /**
     * Replaces the whole field text in one step; the screen reacts to the change, and as the tests
     * show, four digits complete an entry.
     */
    private static void type(ControlsPwdActivity activity, String digits) {
        EditText edit = activity.findViewById(R.id.edit_pwd);
        edit.setText(digits);
    }

    @Test
    public void splashShowsStateAndOpensPasswordScreenInTheRightMode() {
        Application app = RuntimeEnvironment.getApplication();
        ControlSplashActivity splash = Robolectric.buildActivity(ControlSplashActivity.class,
                new Intent(app, ControlSplashActivity.class)).setup().get();
        // With nothing saved the mode reads as off, so the button offers to enable it and passes
        // type 0.
        assertEquals("未成年模式未启用", ((TextView) splash.findViewById(R.id.splash_label_tv)).getText().toString());
        TextView enable = splash.findViewById(R.id.enable_controls_tv);
        assertEquals("启用未成年模式", enable.getText().toString());
        enable.performClick();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(ControlsPwdActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(0, next.getIntExtra("type", -1));

        // A saved password: re-enabling confirms it (2); when on, the button closes it (3).
        AppPrefs.putString(app, "controls_pwd", "1234");
        AppPrefs.putBoolean(app, "controls_mode", true);
        ControlSplashActivity on = Robolectric.buildActivity(ControlSplashActivity.class).setup().get();
        assertEquals("未成年模式已启用", ((TextView) on.findViewById(R.id.splash_label_tv)).getText().toString());
        on.findViewById(R.id.enable_controls_tv).performClick();
        // With the mode on, the same button passes type 3 to close it.
        assertEquals(3, shadowOf(on).getNextStartedActivity().getIntExtra("type", -1));
    }

    @Test
    public void controlCentreReopensWithTheStoredSwitches() {
        ControlsCenterActivity first = Robolectric.buildActivity(ControlsCenterActivity.class).setup().get();
        ((android.widget.ToggleButton) first.findViewById(R.id.button_chat)).setChecked(true);
        ControlsCenterActivity again = Robolectric.buildActivity(ControlsCenterActivity.class).setup().get();
        assertTrue(((android.widget.ToggleButton) again.findViewById(R.id.button_chat)).isChecked());
        assertFalse(((android.widget.ToggleButton) again.findViewById(R.id.button_channel)).isChecked());
    }

    @Test
    public void settingAPasswordTakesTwoMatchingEntriesAndTurnsTheModeOn() {
        Application app = RuntimeEnvironment.getApplication();
        ControlsPwdActivity set = Robolectric.buildActivity(ControlsPwdActivity.class,
                new Intent(app, ControlsPwdActivity.class).putExtra("type", 0)).setup().get();
        assertEquals("设置密码", ((TextView) set.findViewById(R.id.top_title)).getText().toString());
        // Two digits fill two slots: slot two shows *, and slot three stays empty.
        type(set, "12");
        assertEquals("*", ((TextView) set.findViewById(R.id.two)).getText().toString());
        assertEquals("", ((TextView) set.findViewById(R.id.three)).getText().toString());
        // Four digits complete the first entry; the screen then starts the next step with type 1
        // and finishes itself.
        type(set, "2468");
        Intent confirmIntent = shadowOf(set).getNextStartedActivity();
        assertEquals(1, confirmIntent.getIntExtra("type", -1));
        assertTrue(set.isFinishing());

        ControlsPwdActivity confirm = Robolectric.buildActivity(ControlsPwdActivity.class, confirmIntent).setup().get();
        // A confirmation that does not match keeps the screen open and leaves the mode off.
        type(confirm, "1357");
        assertFalse("a different entry is refused", confirm.isFinishing());
        assertFalse(AppPrefs.getBoolean2(app, "controls_mode"));
        // The matching entry saves 2468 as the password and turns the mode on.
        type(confirm, "2468");
        assertTrue(confirm.isFinishing());
        assertEquals("2468", AppPrefs.getString3(app, "controls_pwd"));
        assertTrue(AppPrefs.getBoolean2(app, "controls_mode"));

        // Closing needs the saved password.
        ControlsPwdActivity close = Robolectric.buildActivity(ControlsPwdActivity.class,
                new Intent(app, ControlsPwdActivity.class).putExtra("type", 3)).setup().get();
        // A wrong password leaves the mode on, while the saved one turns it off.
        type(close, "0000");
        assertTrue(AppPrefs.getBoolean2(app, "controls_mode"));
        type(close, "2468");
        assertFalse(AppPrefs.getBoolean2(app, "controls_mode"));
    }
}
