/*
 * Device helpers: copying text to the clipboard, probing for vendor-specific builds, and switching
 * the status bar's dark icons through vendor window flags reached by reflection. The reflective
 * lookups sit inside try blocks, so a device lacking the hidden members yields false instead of an
 * exception.
 */
package com.daltetec.com.xichuangzhu.utils;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Build;
import android.view.Window;
import android.view.WindowManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Properties;

public class SystemUtils {
	private static Properties props = new Properties();
	private static final String MIUI_VERSION_CODE_PROP = "ro.miui.ui.version.code";
	private static final String MIUI_VERSION_NAME_PROP = "ro.miui.ui.version.name";
	private static final String MIUI_STORAGE_PROP = "ro.miui.internal.storage";
    public static void copyToClipboard(Context context, String text) {
         ClipboardManager clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
         // The app's package name is used as the clip label; the text itself is copied unchanged.
         clipboardManager.setPrimaryClip(ClipData.newPlainText(context.getPackageName(), text));
    }

    /**
     * Whether the device has a SmartBar.
     */
    public static boolean hasSmartBar() {
        try {
            // True exactly when Build exposes a public method of that name; otherwise getMethod
            // throws and the method falls through to false.
            Method method = Build.class.getMethod("hasSmartBar");
            return method != null;
        } catch (Exception e) {
        }
        return false;
    }

    public static boolean isMiui() {
        try {
            // Any one of the three keys having a value in props is enough for true; all three must
            // be absent for false.
            if (props.getProperty(MIUI_VERSION_CODE_PROP, null) == null
                    && props.getProperty(MIUI_VERSION_NAME_PROP, null) == null
                    && props.getProperty(MIUI_STORAGE_PROP, null) == null) {
                return false;
            } else {
                return true;
            }
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Returns false for a null activity or when the hidden constant or flags field cannot be found
     * or accessed.
     */
    public static boolean setStatusBarDarkIconMeizu(Activity activity, boolean dark) {
        boolean result = false;
        if (activity != null) {
            try {
                WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
                Field darkFlag = WindowManager.LayoutParams.class
                        .getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON");
                Field meizuFlags = WindowManager.LayoutParams.class
                        .getDeclaredField("meizuFlags");
                darkFlag.setAccessible(true);
                meizuFlags.setAccessible(true);
                // The bit is a static constant, so it is read with a null target; the flags word
                // is read from this window's own attributes.
                int bit = darkFlag.getInt(null);
                int value = meizuFlags.getInt(lp);
                // Setting uses OR and clearing uses AND with the complement, so every other bit in
                // the word keeps its value.
                if (dark) {
                    value |= bit;
                } else {
                    value &= ~bit;
                }
                meizuFlags.setInt(lp, value);
                // The changed attributes are written back with setAttributes, which is how a
                // window applies modified layout params.
                activity.getWindow().setAttributes(lp);
                result = true;
            } catch (Exception e) {

            }
        }
        return result;
    }

    /**
     * 通过 MIUI 的窗口扩展标志设置状态栏图标为深色
     *
     * @param activity 需要设置的页面
     * @param dark     是否把状态栏字体及图标颜色设置为深色
     * @return boolean 成功执行返回true
     */
    public static boolean setStatusBarDarkIconMiui(Activity activity, boolean dark) {
        boolean result = false;
        Window window = activity.getWindow();
        Class<? extends Window> clazz = window.getClass();
        try {

            int darkModeFlag = 0;
            Class<?> layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
            Field field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
            darkModeFlag = field.getInt(layoutParams);
            Method extraFlagField = clazz.getMethod("setExtraFlags", int.class, int.class);
            // setExtraFlags takes a value and a mask; the mask is always the dark-mode bit, so
            // passing 0 clears only that bit and passing the bit sets only it.
            extraFlagField.invoke(window, dark ? darkModeFlag : 0, darkModeFlag);
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;

    }

}
