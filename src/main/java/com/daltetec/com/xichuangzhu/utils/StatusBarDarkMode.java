/*
 * Switches status-bar icons between dark and light for the current activity, choosing a route by
 * ROM. A MIUI device gets a reflective MIUI call, a Flyme device goes through StatusBarUtils, and
 * every other device uses the AndroidX insets controller. apply reads the system night setting and
 * calls clearDarkStatusBar at night or setDarkStatusBar by day. Each of those classifies the ROM
 * again through detectStatusBarType. makeStatusBarTransparent is independent of the icon logic: it
 * lets content draw under clear status and navigation bars.
 */
package com.daltetec.com.xichuangzhu.utils;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class StatusBarDarkMode {

    /**
     * Reads the MEIZU_FLAG_DARK_STATUS_BAR_ICON bit and the per-window meizuFlags field by
     * reflection, sets or clears that bit, and writes the params back. It returns false for a null
     * window, or when either field is missing or inaccessible; in that case the exception is
     * printed.
     */
    private static boolean setMeizuDarkIcon(Window window, boolean darkIcon){
        if(window != null){
            try {
                WindowManager.LayoutParams lp = window.getAttributes();
                Field darkFlag1 = WindowManager.LayoutParams.class
                        .getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON");
                Field meizuFlags = WindowManager.LayoutParams.class
                        .getDeclaredField("meizuFlags");
                darkFlag1.setAccessible(true);
                meizuFlags.setAccessible(true);
                // The flag field is read with a null receiver because it is static; meizuFlags is
                // read from lp because it belongs to this window's params.
                int bitValue = darkFlag1.getInt(null);
                int value = meizuFlags.getInt(lp);
                if (darkIcon) {
                    value |= bitValue;
                } else {
                    value &= ~bitValue;
                }
                meizuFlags.setInt(lp, value);
                // Changes to the LayoutParams object take effect only once it is passed back
                // through setAttributes.
                window.setAttributes(lp);
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
        return false;
    }

    /**
     * Calls the window's setExtraFlags by reflection, then also sets the AndroidX light-status-bar
     * appearance. If the MIUI class, field or method is missing, the exception is printed and
     * false is returned. If the reflective call succeeded but the insets step throws,
     * legacyApplied makes the result true.
     */
    private static boolean setMiuiDarkIcon(Window window, boolean darkIcon){
        boolean legacyApplied = false;
        if(window != null) {
            Class<? extends Window> clazz = window.getClass();
                //尝试通过 MIUI 的 setExtraFlags 设置状态栏黑色图标
                try {
                    int darkModeFlag = 0;
                    Class<?> layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
                    Field field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
                    // The field is static, so getInt ignores the Class object passed as its
                    // receiver.
                    darkModeFlag = field.getInt(layoutParams);
                    Method extraFlagField = clazz.getMethod("setExtraFlags", int.class, int.class);
                    if(darkIcon){
                        extraFlagField.invoke(window,darkModeFlag, darkModeFlag);//黑色字体
                    }else{
                        extraFlagField.invoke(window,0, darkModeFlag);//清除黑色字体
                    }
                    legacyApplied = true;
                    WindowInsetsControllerCompat controller = WindowCompat.getInsetsController(window, window.getDecorView());
                    controller.setAppearanceLightStatusBars(darkIcon);
                    return true;
                } catch (Exception e) {
                    e.printStackTrace();
                    return legacyApplied;
                }
        }
        return legacyApplied;
    }

    /**
     * detectStatusBarType returns only 1, 2 or 3, so exactly one branch runs.
     */
    public static void clearDarkStatusBar(Activity activity){
        int type = detectStatusBarType(activity);
        // 1 MIUI 2 Flyme 3 其他
        if(type == 1){
            setMiuiDarkIcon(activity.getWindow(),false);
        }else if(type == 2){
            StatusBarUtils.setStatusBarLightMode(activity,false);
        }else if(type == 3){
            WindowInsetsControllerCompat c = WindowCompat.getInsetsController(activity.getWindow(), activity.getWindow().getDecorView());
            c.setAppearanceLightStatusBars(false);
        }
    }

    /**
     * Same dispatch as clearDarkStatusBar, with each route asked for dark icons instead of light
     * ones.
     */
    public static void setDarkStatusBar(Activity activity){
        int type = detectStatusBarType(activity);
        // 1 MIUI 2 Flyme 3 其他
        if(type == 1){
            setMiuiDarkIcon(activity.getWindow(),true);
        }else if(type == 2){
            StatusBarUtils.setStatusBarLightMode(activity,true);
        }else if(type == 3){
            WindowInsetsControllerCompat c = WindowCompat.getInsetsController(activity.getWindow(), activity.getWindow().getDecorView());
            c.setAppearanceLightStatusBars(true);
        }
    }
    /**
     * Translucent flags are cleared first, because they make the system draw its own scrim over
     * the bars. The layout flags let content extend behind both bars.
     * FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS must be set for the bar colors below to take effect.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static void makeStatusBarTransparent(Activity activity) {
        Window window = activity.getWindow();
        window.clearFlags(
                WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS |
                        WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION
        );
        window.getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        );
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(android.graphics.Color.TRANSPARENT);
        window.setNavigationBarColor(android.graphics.Color.TRANSPARENT);
    }

    /**
     * 1 MIUI 2 Flyme 3 其他
     */
    private static int detectStatusBarType(Activity activity) {
        // MIUI is checked first, so a device that passes both checks is treated as MIUI.
        if(RomDetector.isMiui()){
            return 1;
        }else if(RomDetector.isFlyme()){
            return 2;
        }else{
            return 3;
        }
    }

    /** Dark status-bar icons by day, light ones at night. */
    public static void apply(Activity activity) {
        // A night setting leads to light icons, and a day setting to dark icons.
        if (NightModeUtils.isSystemNightOn(activity)) {
            clearDarkStatusBar(activity);
        } else {
            setDarkStatusBar(activity);
        }
    }
}
