/*
 * Robolectric tests of two small views, each built on a new ControlSplashActivity from host(). The
 * brush-cell test passes as long as setting a colour and then a character throws nothing. The
 * search-field test types text into a focused field, then sends a release just inside the right
 * padding and expects the text to be emptied.
 */
package com.daltetec.com.xichuangzhu.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.daltetec.com.xichuangzhu.controls.ControlSplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Small views used on several screens: a brush cell takes its colour before its character, and the
 * search field's right icon clears the text.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = com.daltetec.com.xichuangzhu.XczApplicationHw.class)
public class SmallWidgetsTest {

    private static Activity host() {
        return Robolectric.buildActivity(ControlSplashActivity.class).setup().get();
    }

    @Test
    public void brushCellTakesAColourBeforeItsCharacter() {
        FieldView cell = new FieldView(host(), null);
        cell.setTextColor(Color.RED);
        // No assertion follows; the test fails only if setTextColor then setText throws.
        cell.setText("永", true, false, false);
    }

    @Test
    public void searchFieldClearsItsTextByTheRightIcon() {
        Activity activity = host();
        AutoClearEditText field = new AutoClearEditText(activity);
        activity.setContentView(field);
        shadowOf(Looper.getMainLooper()).idle();
        field.requestFocus();
        field.setText("明月");
        shadowOf(Looper.getMainLooper()).idle();
        // Index 2 of getCompoundDrawables is the right drawable, which must be present once the
        // focused field holds text.
        assertNotNull(field.getCompoundDrawables()[2]);
        long now = SystemClock.uptimeMillis();
        // x lies one pixel left of the right padding, inside the area of the right drawable.
        float x = field.getWidth() - field.getPaddingRight() - 1;
        // Only ACTION_UP is sent, so the field must clear on the release alone.
        field.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, field.getHeight() / 2f, 0));
        assertEquals("", field.getText().toString());
    }
}
