package com.daltetec.com.xichuangzhu;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** What the tests of screens share: let the main looper run, wait for a condition, read a screen's visible text, find a view by its words. */
public final class Screens {
    private Screens() {
    }

    /** Runs the main looper for 5 s of posted and delayed work. */
    public static void settle() {
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        }
    }

    /**
     * Runs the main looper (50 ms clock steps, short sleeps) while background work (the stand-in servers, LeanCloud's
     * callbacks) answers, until condition holds or 20 s have passed; answers the condition.
     */
    public static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 20000; !condition.getAsBoolean() && System.currentTimeMillis() < end; Thread.sleep(30)) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        shadowOf(Looper.getMainLooper()).idle();
        return condition.getAsBoolean();
    }

    /** Waits until the activity shows word; returns the visible text. */
    public static String waitForText(Activity activity, String word) throws InterruptedException {
        waitFor(() -> text(activity).contains(word));
        return text(activity);
    }

    /** Waits until the activity shows word. */
    public static boolean shows(Activity activity, String word) throws InterruptedException {
        return waitFor(() -> text(activity).contains(word));
    }

    /** Fails unless the activity comes to show expected. */
    public static void showsSoon(Activity activity, String expected) throws InterruptedException {
        assertTrue("shows " + expected + " in: " + text(activity), shows(activity, expected));
    }

    /** An explicit intent for cls in the test application. */
    public static Intent intent(Class<?> cls) {
        return new Intent(org.robolectric.RuntimeEnvironment.getApplication(), cls);
    }

    /** The visible text of the activity's window, measured and laid out as a 1080x2200 screen first. */
    public static String text(Activity activity) {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2200, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 2200);
        return text(root);
    }

    /**
     * The visible text of a view tree, one TextView a line (empty ones left out): only views with a non-zero size that
     * their parents (the tree's root, a scrolled or clipped container) show at least in part.
     */
    public static String text(View v) {
        StringBuilder out = new StringBuilder();
        for (TextView t : shownTexts(v)) {
            out.append(t.getText()).append('\n');
        }
        return out.toString();
    }

    /** The shown TextView (non-zero size, inside its parents) whose whole text is word, or null. */
    public static TextView find(View v, String word) {
        for (TextView t : shownTexts(v)) {
            if (t.getText().toString().trim().equals(word)) {
                return t;
            }
        }
        return null;
    }

    /** The TextViews with text under root that are VISIBLE, have a size and lie at least in part inside every parent. */
    private static List<TextView> shownTexts(View root) {
        List<TextView> out = new ArrayList<>();
        if (root != null) {
            collect(root, out, new android.graphics.Rect(0, 0, root.getWidth(), root.getHeight()), 0, 0);
        }
        return out;
    }

    /** v at (x, y) in the root's coordinates; clip is the part of the root that v's parents show. */
    private static void collect(View v, List<TextView> out, android.graphics.Rect clip, int x, int y) {
        android.graphics.Rect r = new android.graphics.Rect(x, y, x + v.getWidth(), y + v.getHeight());
        if (v.getVisibility() != View.VISIBLE || v.getWidth() == 0 || v.getHeight() == 0 || !r.intersect(clip)) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.add((TextView) v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View c = ((ViewGroup) v).getChildAt(i);
                collect(c, out, r, x + c.getLeft() - v.getScrollX() + (int) c.getTranslationX(),
                        y + c.getTop() - v.getScrollY() + (int) c.getTranslationY());
            }
        }
    }

    /** A finger on the middle of the word shown under root (a real touch given to root, so it reaches whatever lies there in root). */
    public static void tapWord(View root, String word) {
        View shown = find(root, word);
        int[] at = new int[2];
        int[] from = new int[2];
        shown.getLocationInWindow(at);
        root.getLocationInWindow(from);
        for (int action : new int[] {android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_UP}) {
            root.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, action, at[0] - from[0] + shown.getWidth() / 2f, at[1] - from[1] + shown.getHeight() / 2f, 0));
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** v or the nearest parent of it that has a click listener (list rows listen on their root). */
    public static View clickable(View v) {
        while (v != null && !v.hasOnClickListeners() && v.getParent() instanceof View) {
            v = (View) v.getParent();
        }
        return v;
    }

    /** Every added fragment under fm, children included. */
    public static List<Fragment> fragments(FragmentManager fm) {
        List<Fragment> all = new ArrayList<>();
        for (Fragment f : fm.getFragments()) {
            all.add(f);
            if (f.isAdded()) {
                all.addAll(fragments(f.getChildFragmentManager()));
            }
        }
        return all;
    }

    public static <T extends Fragment> T fragment(FragmentManager fm, Class<T> cls) {
        for (Fragment f : fragments(fm)) {
            if (cls.isInstance(f)) {
                return cls.cast(f);
            }
        }
        return null;
    }
}
