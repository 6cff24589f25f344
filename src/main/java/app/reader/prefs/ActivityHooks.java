/*
 * Keeps one process-wide ActivityLauncher in a static field. setLauncher replaces it and
 * getLauncher returns null until one is set. The launcher reports a URL back through
 * LaunchCallback.
 */
package app.reader.prefs;

import android.app.Activity;

public final class ActivityHooks {

    public interface ActivityLauncher {
        void launch(Activity context, String target, LaunchCallback callback);
    }

    public interface LaunchCallback {
        void onComplete(String url);
    }

    private static ActivityLauncher launcher;

    private ActivityHooks() {
    }

    public static ActivityLauncher getLauncher() {
        return launcher;
    }

    public static void setLauncher(ActivityLauncher launcher) {
        ActivityHooks.launcher = launcher;
    }
}
