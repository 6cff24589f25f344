/*
 * Keeps an auto-play on/off flag and a tab selection in AppPrefs as strings: the flag is written
 * as "1" or "0", and the tabs are joined with commas. The readers parse those keys back, and
 * isExtendPlayOn falls back to the saved tab list. The remaining helpers order, toggle and persist
 * selections against a fixed list of 21 tab names. Every method is static and there are no fields
 * beyond the two key constants, so each read goes back to AppPrefs.
 */
package com.daltetec.com.xichuangzhu.playback;

import android.content.Context;
import android.text.TextUtils;

import com.daltetec.com.xichuangzhu.AppPrefs;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * 纯配置工具类，无 Activity 依赖。
 */
public final class SpeechPlayConfig {

    public static final String AUTO_PLAY_TABS_KEY = "SPEECH_AUTO_PLAY_TABS";
    public static final String EXTEND_PLAY_ON_KEY = "SPEECH_EXTEND_PLAY_ON";

    private SpeechPlayConfig() {}

    /**
     * Returns the on or off label text for the current state of isExtendPlayOn.
     */
    public static String getExtendPlayLabel(Context context) {
        return isExtendPlayOn(context) ? "开启" : "关闭";
    }

    public static void setExtendPlayOn(Context context, boolean on) {
        AppPrefs.putString(context, EXTEND_PLAY_ON_KEY, on ? "1" : "0");
    }

    /** 未显式设置时，开关状态由已选标签集合是否非空推导。 */
    public static boolean isExtendPlayOn(Context context) {
        // Only the exact strings written by setExtendPlayOn count; any other stored value falls
        // through to the tab list.
        String value = AppPrefs.getString3(context, EXTEND_PLAY_ON_KEY);
        if ("1".equals(value)) {
            return true;
        }
        if ("0".equals(value)) {
            return false;
        }
        return !loadAutoPlayTabs(context).isEmpty();
    }

    /**
     * When the flag is on, this returns every tab from getAllTabs in predefined order, not the
     * saved selection; when it is off, it returns an empty set.
     */
    public static Set<String> getEnabledTabs(Context context) {
        if (!isExtendPlayOn(context)) {
            return new LinkedHashSet<>();
        }
        Set<String> enabledTabs = new LinkedHashSet<>();
        for (String tab : getAllTabs(context)) {
            enabledTabs.add(tab);
        }
        return enabledTabs;
    }

    public static boolean containsTab(String tab, Set<String> tabs) {
        return !TextUtils.isEmpty(tab) && tabs != null && tabs.contains(tab);
    }

    public static void toggleAutoPlayTab(Context context, String tab) {
        if (TextUtils.isEmpty(tab)) {
            return;
        }
        // Load, flip, save: a newly added tab goes to the end of the stored list, and a removed
        // tab keeps the order of the rest.
        Set<String> tabs = loadAutoPlayTabs(context);
        if (tabs.contains(tab)) {
            tabs.remove(tab);
        } else {
            tabs.add(tab);
        }
        saveAutoPlayTabs(context, tabs);
    }

    /**
     * Null and empty names are dropped before joining, so ["A", "", "B"] is stored as "A,B", and a
     * null iterable stores an empty string.
     */
    public static void saveAutoPlayTabs(Context context, Iterable<String> tabs) {
        List<String> selectedTabs = new ArrayList<>();
        if (tabs != null) {
            for (String tab : tabs) {
                if (!TextUtils.isEmpty(tab)) {
                    selectedTabs.add(tab);
                }
            }
        }
        AppPrefs.putString(context, AUTO_PLAY_TABS_KEY, TextUtils.join(",", selectedTabs));
    }

    /**
     * Pieces are trimmed, and the LinkedHashSet keeps the stored order while dropping repeats, so
     * "A,B,A" loads as [A, B].
     */
    public static Set<String> loadAutoPlayTabs(Context context) {
        Set<String> tabs = new LinkedHashSet<>();
        String saved = AppPrefs.getString3(context, AUTO_PLAY_TABS_KEY);
        if (!TextUtils.isEmpty(saved)) {
            for (String tab : saved.split(",")) {
                if (!TextUtils.isEmpty(tab)) {
                    tabs.add(tab.trim());
                }
            }
        }
        return tabs;
    }

    /** 将标签按预定义顺序排列（选中的在前，未选的在后）。 */
    public static List<String> orderTabs(Set<String> selectedTabs) {
        // Tabs outside the predefined list are dropped, and each predefined tab appears once: a
        // selection of {"译文", "赏析"} yields "赏析", "译文" first, in list order, then the other 19.
        String[] allTabs = getAllTabs(null);
        List<String> result = new ArrayList<>();
        if (selectedTabs != null) {
            for (String tab : allTabs) {
                if (selectedTabs.contains(tab)) {
                    result.add(tab);
                }
            }
        }
        for (String tab : allTabs) {
            if (selectedTabs == null || !selectedTabs.contains(tab)) {
                result.add(tab);
            }
        }
        return result;
    }

    /**
     * The context is not used, and a new array is returned on each call, so callers may change it.
     */
    public static String[] getAllTabs(Context context) {
        return new String[]{"赏析", "注释", "译文", "题解", "题注", "序", "段意", "校记", "笺注", "评笺", "按语",
                "评析", "短评", "述评", "选评", "解评", "辑评", "集评", "汇评", "编年", "附录"};
    }

    public static void saveTabSelection(Context context, boolean[] selected, String[] tabs) {
        List<String> selectedTabs = new ArrayList<>();
        if (selected != null && tabs != null) {
            // Pairs the arrays by index and stops at the shorter one, so extra flags or names are
            // ignored.
            for (int index = 0; index < tabs.length && index < selected.length; index++) {
                if (selected[index]) {
                    selectedTabs.add(tabs[index]);
                }
            }
        }
        saveAutoPlayTabs(context, selectedTabs);
    }
}
