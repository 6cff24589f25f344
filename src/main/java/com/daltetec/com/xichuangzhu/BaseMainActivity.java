/*
 * Hosts the five tab fragments in one container and keeps them alive. selectTab adds a tab's
 * fragment the first time it is used and later only shows or hides it, so each tab keeps its
 * state. After recreation the fragments are found again by tag, and the saved state keeps the
 * selected index. A broadcast receiver and a main-thread handler drive tab switches and the
 * delayed rebuild after a login. onDestroy clears the handler, unregisters the receiver and
 * removes the initializer's lock-screen hook.
 */
package com.daltetec.com.xichuangzhu;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.daltetec.com.xichuangzhu.fragment.FragmentDayRewar2;
import com.daltetec.com.xichuangzhu.fragment.FragmentFindCentral;
import com.daltetec.com.xichuangzhu.fragment.FragmentMy;
import com.daltetec.com.xichuangzhu.fragment.MainFragment;
import com.daltetec.com.xichuangzhu.search.SearchHostFragment;
import com.daltetec.com.xichuangzhu.utils.ReceiverCompat;

/**
 * The main screen: five tabs (0 library, 1 create, 2 discover, 3 search, 4 me) under a bottom
 * bar. The tab to open comes from the "index" extra; "com.main.receiver" broadcasts switch tabs
 * (code 7, extra "tab"), report a login or logout (the tabs are rebuilt) or close the floating
 * player (code 3). The start-up tasks run through LaunchInitializer.
 */
public abstract class BaseMainActivity extends XCZBaseFragmentActivity {
    public static final String MAIN_RECEIVER_ACTION = "com.main.receiver";
    public static final int TAB_COUNT = 5;
    private static final int TAB_COLOR_SELECTED = 0xFFB1332A;
    private static final int TAB_COLOR_NORMAL = 0xFF8A8A8A;

    /** The tab asked for by the starting intent ("index"). */
    public int initialIndex;
    /**
     * Stays -1 until the first selectTab that commits. It is saved as "tab" and reused by
     * refreshAfterLogin.
     */
    private int currentIndex = -1;
    /**
     * Indexed by tab number. A null slot means that tab's fragment has not been added yet, or was
     * removed by refreshAfterLogin.
     */
    private final Fragment[] tabs = new Fragment[TAB_COUNT];
    private TextView[] tabViews;
    private LaunchInitializer launchInitializer;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private final BroadcastReceiver mainReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing code reads as 0 and is ignored. Codes 7 and 3 are checked first, so any
            // other nonzero code, such as 1 or 5, rebuilds the tabs after 200 ms.
            int code = intent.getIntExtra("code", 0);
            if (code == 7) {
                // selectTab clamps the value, so an out-of-range "tab" such as 9 opens tab 0.
                selectTab(intent.getIntExtra("tab", 0));
            } else if (code == 3) {
                closeAudio();
            } else if (code != 0) {
                refreshAfterLogin(200);
            }
        }
    };

    protected abstract boolean isMainActivity();

    /** The cloud function that gives this screen's launch image. */
    protected abstract String getLaunchImageFunctionName();

    public String getScreenKey() {
        return getLaunchImageFunctionName();
    }

    /** The app's update check runs from the main screen only. */
    public boolean isEdgeToEdgeEnabled() {
        return isMainActivity();
    }

    @Override
    protected boolean backToMain() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_tabs);
        // The order must match the tab numbers that createTab and tabTag use: position i in this
        // array is tab i.
        tabViews = new TextView[]{
                findViewById(R.id.main_tab_library), findViewById(R.id.main_tab_create),
                findViewById(R.id.main_tab_discover), findViewById(R.id.main_tab_search),
                findViewById(R.id.main_tab_me)};
        for (TextView tab : tabViews) {
            tab.setOnClickListener(this::onClick);
        }
        FragmentManager fm = getSupportFragmentManager();
        // After recreation the fragment manager has already re-added the old fragments. Finding
        // them by tag refills tabs, so selectTab shows them instead of adding duplicates.
        for (int i = 0; i < TAB_COUNT; i++) {
            tabs[i] = fm.findFragmentByTag(tabTag(i));
        }
        initialIndex = clampTab(getIntent().getIntExtra("index", 0));
        // A saved "tab" takes priority over the intent's index, so a rotation keeps the tab the
        // user had open.
        selectTab(savedInstanceState != null ? savedInstanceState.getInt("tab", initialIndex) : initialIndex);

        ReceiverCompat.registerReceiver(this, mainReceiver, new IntentFilter(MAIN_RECEIVER_ACTION));
        // The initializer gets the same main-thread handler that onDestroy clears.
        launchInitializer = new LaunchInitializer(this, handler);
        launchInitializer.runEarlyTasks();
        launchInitializer.runDelayedTasks();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls see the new extras. An intent without "index"
        // leaves the current tab as it is.
        setIntent(intent);
        if (intent.hasExtra("index")) {
            initialIndex = clampTab(intent.getIntExtra("index", 0));
            selectTab(initialIndex);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("tab", currentIndex);
    }

    public void onClick(View v) {
        for (int i = 0; i < TAB_COUNT; i++) {
            // Tab views are matched by identity. A view that is not one of the tabs is ignored.
            if (tabViews[i] == v) {
                selectTab(i);
                return;
            }
        }
    }

    private static int clampTab(int index) {
        // Out-of-range values go to 0, not to the nearest edge: both -1 and 5 give tab 0.
        return index < 0 || index >= TAB_COUNT ? 0 : index;
    }

    private static String tabTag(int index) {
        return "main_tab_" + index;
    }

    /**
     * Index 0, and any index not listed, builds MainFragment. selectTab calls this only for an
     * empty slot.
     */
    protected Fragment createTab(int index) {
        switch (index) {
            case 1:
                return new FragmentDayRewar2();
            case 2:
                return new FragmentFindCentral();
            case 3:
                return SearchHostFragment.newTabRoot();
            case 4:
                return new FragmentMy();
            default:
                return new MainFragment();
        }
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    /** Shows tab index, creating its fragment the first time; the others are hidden, not dropped. */
    public void selectTab(int index) {
        index = clampTab(index);
        FragmentManager fm = getSupportFragmentManager();
        // Committing after the state is saved would throw, so the switch is dropped. currentIndex
        // and the tab bar stay as they were.
        if (fm.isStateSaved()) {
            return;
        }
        FragmentTransaction ft = fm.beginTransaction();
        for (int i = 0; i < TAB_COUNT; i++) {
            if (i == index) {
                if (tabs[i] == null) {
                    tabs[i] = createTab(i);
                    ft.add(R.id.main_container, tabs[i], tabTag(i));
                } else {
                    ft.show(tabs[i]);
                }
            } else if (tabs[i] != null) {
                ft.hide(tabs[i]);
            }
        }
        // commitNow applies the transaction at once, so the shown fragment is in place before
        // currentIndex and the tab bar change.
        ft.commitNow();
        currentIndex = index;
        for (int i = 0; i < TAB_COUNT; i++) {
            tabViews[i].setSelected(i == index);
            tabViews[i].setTextColor(i == index ? TAB_COLOR_SELECTED : TAB_COLOR_NORMAL);
        }
    }

    /** After a login or logout the tabs are rebuilt (after delayMs), showing the same tab. */
    public void refreshAfterLogin(int delayMs) {
        // The checks run when the task fires, because the activity may have finished or saved its
        // state during the delay.
        handler.postDelayed(() -> {
            if (isFinishing() || isDestroyed() || getSupportFragmentManager().isStateSaved()) {
                return;
            }
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            // Every fragment is removed and its slot cleared. The selectTab that follows then
            // builds a fresh fragment for the current tab only, and the other tabs are built again
            // on their first visit.
            for (int i = 0; i < TAB_COUNT; i++) {
                if (tabs[i] != null) {
                    ft.remove(tabs[i]);
                    tabs[i] = null;
                }
            }
            ft.commitNow();
            // currentIndex still holds the tab shown before the rebuild. If it is -1, clampTab
            // turns it into 0.
            selectTab(currentIndex);
        }, delayMs);
    }

    /** mode: the AppCompatDelegate night mode that NightModeUtils chose. */
    public void applyNightMode(int mode) {
        setDayNightMode(mode);
    }

    @Override
    protected void onDestroy() {
        // Drops any pending rebuild and every other queued callback, so none of them runs after
        // the activity is gone.
        handler.removeCallbacksAndMessages(null);
        try {
            // unregisterReceiver throws IllegalArgumentException when the receiver is not
            // registered, and that case is ignored.
            unregisterReceiver(mainReceiver);
        } catch (IllegalArgumentException ignored) {
        }
        if (launchInitializer != null) {
            launchInitializer.unregisterLockScreen();
        }
        super.onDestroy();
    }
}
