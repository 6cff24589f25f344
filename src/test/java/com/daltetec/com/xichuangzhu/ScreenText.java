package com.daltetec.com.xichuangzhu;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** The visible text of a screen, and waiting (main looper and server replies) until it shows something. */
public final class ScreenText {
    private ScreenText() {
    }

    public static String of(View v) {
        if (v == null || v.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (v instanceof TextView) {
            return ((TextView) v).getText() + "\n";
        }
        StringBuilder sb = new StringBuilder();
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                sb.append(of(((ViewGroup) v).getChildAt(i)));
            }
        }
        return sb.toString();
    }

    public static String of(Activity a) {
        return of(a.getWindow().getDecorView());
    }

    public static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 150 && !condition.getAsBoolean(); i++) {
            // Advances the clock too, so that layout passes (frames) run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(30);
        }
        shadowOf(Looper.getMainLooper()).idle();
        return condition.getAsBoolean();
    }

    /** Waits until the screen shows text; the screen's text for the failure message. */
    public static String waitForText(Activity a, String text) throws InterruptedException {
        waitFor(() -> of(a).contains(text));
        return of(a);
    }
}
