/*
 * Sets up how each screen's window meets the system bars, and turns the bar sizes into view
 * padding. Window methods set the decor-fits flag and transparent bar colours, then pick icon
 * contrast through the compat insets controller. Inset methods install a listener that recomputes
 * padding or height on every insets pass from values captured when the call is made, so call them
 * once per view and after its own padding is set. Many public methods are further names that pass
 * straight to one core method, and the class keeps no state of its own.
 */
package com.daltetec.com.xichuangzhu.utils;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

/**
 * The screens' window set-up: edge-to-edge drawing with the system bars' insets given to the views
 * as padding, light or dark bar icons for the day or night theme, and the compat flags that
 * PendingIntents, receivers and services need on newer Android versions.
 */
public class ThemeHelper {

    // ── theme and window ──

    private static boolean isNight(Context context) {
        // Only the night bits of uiMode are compared, so both UI_MODE_NIGHT_NO and
        // UI_MODE_NIGHT_UNDEFINED count as day.
        return (context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK)
                == Configuration.UI_MODE_NIGHT_YES;
    }

    /** The window draws behind transparent system bars, with dark icons by day and light by night. */
    public static void applyTheme(Activity activity) {
        Window window = activity.getWindow();
        // With false, content lays out under the bars, so views need the inset padding below or
        // their top slides under the status bar.
        WindowCompat.setDecorFitsSystemWindows(window, false);
        window.setStatusBarColor(Color.TRANSPARENT);
        // A light bar draws dark icons, so a day theme (not night) passes true to keep the icons
        // readable on a light background.
        setLightSystemBars(window, !isNight(activity));
    }

    /** The view takes the status bar's height as top padding. */
    public static void applyTheme(View view) {
        applyStatusBarInset(view, 0);
    }

    /**
     * Pads the layout's root view, the first child of android.R.id.content, by the system bar
     * insets. Left and right are added whenever a flag is on, top only with padSystemBars, and
     * bottom with either flag. For example, with padding 16 on all sides, bar insets top 24 and
     * bottom 48, and only padNavigationBar set, the padding becomes 16+left, 16, 16+right, 64.
     */
    public static void applyEdgeToEdge(Activity activity, boolean padSystemBars, boolean padNavigationBar) {
        Window window = activity.getWindow();
        WindowCompat.setDecorFitsSystemWindows(window, false);
        ViewGroup content = activity.findViewById(android.R.id.content);
        // Before setContentView the content frame has no child, so padding needs this to run after
        // it; the window flag above is still changed either way.
        if (content == null || content.getChildCount() == 0) {
            return;
        }
        View root = content.getChildAt(0);
        // With both flags off, only the edge-to-edge flag changes and no listener is installed.
        if (!padSystemBars && !padNavigationBar) {
            return;
        }
        // The base padding is read once, so each insets pass starts from it instead of adding onto
        // the previous result.
        final int left = root.getPaddingLeft(), top = root.getPaddingTop();
        final int right = root.getPaddingRight(), bottom = root.getPaddingBottom();
        ViewCompat.setOnApplyWindowInsetsListener(root, (v, insets) -> {
            Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(left + bars.left, top + (padSystemBars ? bars.top : 0), right + bars.right,
                    bottom + (padSystemBars || padNavigationBar ? bars.bottom : 0));
            // Returning the insets unconsumed lets child views receive them too.
            return insets;
        });
        // The listener only runs on the next insets dispatch, so one is requested now.
        ViewCompat.requestApplyInsets(root);
    }

    /**
     * Clears both bar colours; with fitSystemWindows true the content stays out of the bar areas,
     * and the window background shows through. lightBars picks dark icons on both bars.
     */
    public static void setupWindow(Activity activity, boolean fitSystemWindows, boolean lightBars) {
        Window window = activity.getWindow();
        WindowCompat.setDecorFitsSystemWindows(window, fitSystemWindows);
        window.setStatusBarColor(Color.TRANSPARENT);
        window.setNavigationBarColor(Color.TRANSPARENT);
        setLightSystemBars(window, lightBars);
    }

    /**
     * Like applyTheme(Activity), but it also clears the navigation bar colour and sets that bar's
     * icons.
     */
    public static void applyImmersiveBars(Activity activity) {
        setupWindow(activity, false, !isNight(activity));
    }

    /**
     * The flag goes to setLightStatusBar as it is, where true means a light bar with dark icons;
     * the navigation bar is left as it was.
     */
    public static void applyImmersiveStatusBar(Activity activity, boolean lightIcons) {
        Window window = activity.getWindow();
        WindowCompat.setDecorFitsSystemWindows(window, false);
        window.setStatusBarColor(Color.TRANSPARENT);
        setLightStatusBar(window, lightIcons);
    }

    /** The status bar as the theme has it: drawn by the system, icons for day or night. */
    public static void applyDefaultStatusBar(Activity activity) {
        Window window = activity.getWindow();
        // Content fits inside the bars again, and the status bar colour stays as it was last set.
        WindowCompat.setDecorFitsSystemWindows(window, true);
        setLightStatusBar(window, !isNight(activity));
    }

    /**
     * Both the window flag and the controller's status bar visibility are switched, and the two
     * are undone together.
     */
    public static void setFullScreen(Activity activity, boolean fullScreen) {
        Window window = activity.getWindow();
        WindowInsetsControllerCompat controller = WindowCompat.getInsetsController(window, window.getDecorView());
        if (fullScreen) {
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            controller.hide(WindowInsetsCompat.Type.statusBars());
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            controller.show(WindowInsetsCompat.Type.statusBars());
        }
    }

    // ── bar icons: "light" bars have dark icons ──

    public static void setLightStatusBar(Window window, boolean light) {
        // The compat controller applies the appearance flag across Android versions.
        WindowCompat.getInsetsController(window, window.getDecorView()).setAppearanceLightStatusBars(light);
    }

    public static void setLightNavigationBar(Window window, boolean light) {
        WindowCompat.getInsetsController(window, window.getDecorView()).setAppearanceLightNavigationBars(light);
    }

    /**
     * One value sets both bars, so they always match after this call.
     */
    public static void setLightSystemBars(Window window, boolean light) {
        setLightStatusBar(window, light);
        setLightNavigationBar(window, light);
    }

    public static void setLightStatusIcons(Window window, boolean light) {
        setLightStatusBar(window, light);
    }

    public static void setLightIcons(Window window, boolean light) {
        setLightSystemBars(window, light);
    }

    public static void setStatusBarIconDark(Window window, boolean dark) {
        setLightStatusBar(window, dark);
    }

    // ── insets as padding ──

    private static void padWithInsets(View view, int typeMask, boolean top, boolean bottom, int extraTop) {
        // A null view is ignored, so an optional view from findViewById can be passed directly.
        if (view == null) {
            return;
        }
        final int left = view.getPaddingLeft(), right = view.getPaddingRight();
        final int t = view.getPaddingTop(), b = view.getPaddingBottom();
        // Left and right keep their base values. Top becomes base + extraTop + the bar top when
        // top is set, and extraTop is added even when it is not. For example, base top 8, extra 12
        // and status bar 24 give 44.
        ViewCompat.setOnApplyWindowInsetsListener(view, (v, insets) -> {
            // typeMask picks which bars count; statusBars, for instance, reports 0 at the bottom.
            Insets bars = insets.getInsets(typeMask);
            v.setPadding(left, t + extraTop + (top ? bars.top : 0), right, b + (bottom ? bars.bottom : 0));
            return insets;
        });
        ViewCompat.requestApplyInsets(view);
    }

    /** The view's top padding grows by the status bar's height plus extra. */
    public static void applyStatusBarInset(View view, int extra) {
        padWithInsets(view, WindowInsetsCompat.Type.statusBars(), true, false, extra);
    }

    public static void applyStatusBarPadding(View view, int extra) {
        applyStatusBarInset(view, extra);
    }

    public static void applyTopPadding(View view, int extra) {
        applyStatusBarInset(view, extra);
    }

    /** The view's height is the bar height plus the status bar's, its content below the status bar. */
    public static void fitTopBar(View view, int barHeight) {
        // Top padding is replaced by the status bar height rather than added to, and the height
        // becomes barHeight plus that height. For example, barHeight 150 px and a 72 px status bar
        // give height 222 and top padding 72, leaving 150 px for the content.
        if (view == null) {
            return;
        }
        ViewCompat.setOnApplyWindowInsetsListener(view, (v, insets) -> {
            int statusBar = insets.getInsets(WindowInsetsCompat.Type.statusBars()).top;
            // Left, right and bottom are read fresh each pass and kept, and top is overwritten, so
            // repeated passes do not add up.
            v.setPadding(v.getPaddingLeft(), statusBar, v.getPaddingRight(), v.getPaddingBottom());
            setHeight(v, barHeight + statusBar);
            return insets;
        });
        ViewCompat.requestApplyInsets(view);
    }

    public static void fitBottomBar(View view) {
        // Only the navigation bar counts, and only the bottom padding grows.
        padWithInsets(view, WindowInsetsCompat.Type.navigationBars(), false, true, 0);
    }

    public static void applyTo(View view) {
        fitBottomBar(view);
    }

    public static void applyInsets(View view) {
        // Top and bottom both take the system bar insets; left and right keep their base padding.
        padWithInsets(view, WindowInsetsCompat.Type.systemBars(), true, true, 0);
    }

    public static void applyRootInsets(View view) {
        applyInsets(view);
    }

    /** The view's height becomes the status bar's height plus the given height. */
    public static void setTopPadding(View view, int height) {
        // Besides padding, this sets the view's height, through fitTopBar.
        fitTopBar(view, height);
    }

    /**
     * The height is in pixels. A view without layout params gets new ones with MATCH_PARENT width;
     * existing params are changed and set again, which requests a new layout.
     */
    public static void setHeight(View view, int height) {
        if (view == null) {
            return;
        }
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (lp == null) {
            lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        } else {
            lp.height = height;
        }
        view.setLayoutParams(lp);
    }

    // ── PendingIntent flags: Android 12 wants mutability stated ──

    public static int pendingIntentFlags(int flags) {
        // FLAG_IMMUTABLE is ORed into any flags given; for example, FLAG_UPDATE_CURRENT becomes
        // FLAG_UPDATE_CURRENT | FLAG_IMMUTABLE. Every PendingIntent built with the result
        // therefore cannot have its Intent filled in by the sender.
        return flags | PendingIntent.FLAG_IMMUTABLE;
    }

    public static int pendingFlags(int flags) {
        return pendingIntentFlags(flags);
    }

    public static int getPendingFlags(int flags) {
        return pendingIntentFlags(flags);
    }

    public static int immutableFlags(int flags) {
        return pendingIntentFlags(flags);
    }

    public static int withImmutableFlag(int flags) {
        return pendingIntentFlags(flags);
    }

    // ── receivers and services ──

    public static Intent registerReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter) {
        // Both registration names return whatever ReceiverCompat.registerReceiver returns.
        return ReceiverCompat.registerReceiver(context, receiver, filter);
    }

    public static Intent registerReceiverCompat(Context context, BroadcastReceiver receiver, IntentFilter filter) {
        return ReceiverCompat.registerReceiver(context, receiver, filter);
    }

    /** A foreground service from Android 8 on, a plain one before. */
    public static void startService(Context context, Intent intent) {
        // From Android 8 on, a service started this way must call startForeground shortly after it
        // starts.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ContextCompat.startForegroundService(context, intent);
        } else {
            context.startService(intent);
        }
    }
}
