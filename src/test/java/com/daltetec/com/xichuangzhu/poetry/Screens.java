package com.daltetec.com.xichuangzhu.poetry;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;


/** Test support for the poetry screens: start an activity as its callers do, wait for its data. */
final class Screens {
    private Screens() {
    }

    static Intent intent(Class<? extends Activity> cls) {
        return new Intent(RuntimeEnvironment.getApplication(), cls);
    }

    static <T extends Activity> T open(Class<T> cls, Intent intent) {
        T activity = Robolectric.buildActivity(cls, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** The server's object as the app passes it between screens (its toString), fetched by an RPC. */
    static String fetch(String function, String key, String id) throws InterruptedException {
        java.util.Map<String, Object> params = new java.util.HashMap<>();
        params.put(key, id);
        final Object[] result = new Object[1];
        com.valdafen.commonlib.api.CloudApi.callRpc(function, params,
                new cn.leancloud.callback.FunctionCallback<Object>() {
                    @Override
                    public void done(Object o, cn.leancloud.LCException e) {
                        result[0] = e == null ? o : e;
                    }
                });
        com.daltetec.com.xichuangzhu.Screens.waitFor(() -> result[0] != null);
        org.junit.Assert.assertTrue(function + ": " + result[0], result[0] instanceof cn.leancloud.LCObject);
        return result[0].toString();
    }

    /** The answer of a cloud function as the app calls it (CloudApi.callFunction): its result, or the LCException. */
    static Object call(String function, java.util.Map<String, Object> params) throws InterruptedException {
        final Object[] result = new Object[1];
        final boolean[] done = new boolean[1];
        com.valdafen.commonlib.api.CloudApi.callFunction(function, params,
                new cn.leancloud.callback.FunctionCallback<Object>() {
                    @Override
                    public void done(Object o, cn.leancloud.LCException e) {
                        result[0] = e == null ? o : e;
                        done[0] = true;
                    }
                });
        com.daltetec.com.xichuangzhu.Screens.waitFor(() -> done[0]);
        org.junit.Assert.assertTrue(function + " answers", done[0]);
        return result[0];
    }

    /** Waits until the activity's window shows every text; fails with what it shows instead. */
    static void assertShows(Activity activity, String... texts) throws InterruptedException {
        boolean ok = com.daltetec.com.xichuangzhu.Screens.waitFor(() -> {
            for (String t : texts) {
                if (!shows(activity, t)) return false;
            }
            return true;
        });
        if (!ok) {
            org.junit.Assert.fail(activity.getClass().getSimpleName() + " shows ["
                    + com.daltetec.com.xichuangzhu.Screens.text(activity.getWindow().getDecorView()) + "]");
        }
    }

    private static void scrollStep(android.view.View v) {
        v.computeScroll();
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                scrollStep(((android.view.ViewGroup) v).getChildAt(i));
            }
        }
    }

    /** Whether the activity's window shows the text (Screens.text: laid out, non-zero size, inside the window). */
    static boolean shows(Activity activity, String text) {
        // a pager's smooth scroll (a tab's click) moves a step each frame the screen draws (View.computeScroll)
        scrollStep(activity.getWindow().getDecorView());
        // vertical text puts a line break after each character
        return com.daltetec.com.xichuangzhu.Screens.text(activity).replaceAll("\\s", "").contains(text);
    }
}
