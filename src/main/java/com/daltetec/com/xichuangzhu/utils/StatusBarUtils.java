/*
 * Sets the status bar colour and icon tone, preferring vendor hooks found by reflection and
 * falling back to standard window APIs. Once per process, the static block looks up two
 * Activity.setStatusBarDarkIcon overloads, the statusBarColor field of WindowManager.LayoutParams,
 * and the SYSTEM_UI_FLAG_LIGHT_STATUS_BAR constant; any that cannot be found stays null or 0.
 * setStatusBarColor and setStatusBarLightMode are the entry points and choose a path based on
 * which of these were found. The window helpers below them write only when a value actually
 * changes.
 */
package com.daltetec.com.xichuangzhu.utils;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class StatusBarUtils {

    /**
     * setStatusBarDarkIcon is not part of the standard Activity class, so these fields stay null
     * on devices without it.
     */
    private static Method setStatusBarDarkIconIntMethod = null;
    private static Method setStatusBarDarkIconBoolMethod = null;
    private static Field statusBarColorField = null;
    /**
     * If the constant cannot be read this stays 0, and setLightStatusBarFlag then leaves the
     * visibility unchanged whether it is asked to set or to clear.
     */
    private static int lightStatusBarFlag = 0;

    static {
        try {
            Class[] paramClassArr = new Class[]{Integer.TYPE};
            setStatusBarDarkIconIntMethod = Activity.class.getMethod("setStatusBarDarkIcon", paramClassArr);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
        try {
            Class[] paramClassArr = new Class[]{boolean.class};
            setStatusBarDarkIconBoolMethod = Activity.class.getMethod("setStatusBarDarkIcon", paramClassArr);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
        try {
            statusBarColorField = WindowManager.LayoutParams.class.getField("statusBarColor");
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }

        try {
            lightStatusBarFlag = View.class.getField("SYSTEM_UI_FLAG_LIGHT_STATUS_BAR").getInt(null);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * Looks up the int constant named flagName on the params class and sets or clears it in the
     * meizuFlags field. Returns true only when meizuFlags changed; returns false when the flag was
     * already in the wanted state or any reflective step failed.
     */
    private static boolean setMeizuStatusBarFlag(WindowManager.LayoutParams params, String flagName, boolean enable) {
        try {
            Field flagField = params.getClass().getDeclaredField(flagName);
            flagField.setAccessible(true);
            int flag = flagField.getInt(params);
            Field meizuFlagsField = params.getClass().getDeclaredField("meizuFlags");
            meizuFlagsField.setAccessible(true);
            int oldFlags = meizuFlagsField.getInt(params);
            int newFlags;
            if (enable) {
                newFlags = oldFlags | flag;
            } else {
                // XOR with all ones is ~flag, so this clears exactly the bits of flag.
                newFlags = oldFlags & (flag ^ 0xFFFFFFFF);
            }
            if (newFlags != oldFlags) {
                meizuFlagsField.setInt(params, newFlags);
                return true;
            }
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return false;
    }

    /**
     * True when the weighted brightness from calculateBrightness, on a 0 to 255 scale, is below
     * threshold.
     */
    public static boolean isDarkColor(int color, int threshold) {
        return calculateBrightness(color) < threshold;
    }

    private static void setStatusBarColorField(Window window, int color) {
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        if(null != statusBarColorField) {
            try {
                // The colour is written back and applied with setAttributes only when it differs,
                // so an unchanged colour triggers no setAttributes call.
                if (statusBarColorField.getInt(layoutParams) != color) {
                    statusBarColorField.set(layoutParams, color);
                    window.setAttributes(layoutParams);
                }
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
    }

    public static void setStatusBarColor(Activity activity, int color) {
        if (null != setStatusBarDarkIconIntMethod) {
            try {
                // The int overload receives the colour itself and picks the icon tone on its own.
                setStatusBarDarkIconIntMethod.invoke(activity, color);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        } else {
            // Colours with a brightness under 50 count as dark. Pure red 0xFFFF0000 gives
            // 255*38/128 = 75, so it is not dark.
            boolean isDark = isDarkColor(color, 50);
            if(null != statusBarColorField) {
                // isDark is also passed as applyToWindow. Without the boolean reflective method,
                // the window is therefore updated here only for dark colors.
                setDarkIcon(activity, isDark, isDark);
                // The colour is applied through setWindowStatusBarColor after the icon tone has
                // been set.
                setWindowStatusBarColor(activity.getWindow(), color);
            } else {
                // Without the colour field only the icon tone changes; the colour itself is not
                // applied.
                setStatusBarLightMode(activity, isDark);
            }
        }
    }

    public static void setStatusBarLightMode(Activity activity, boolean dark) {
        setDarkIcon(activity, dark, true);
    }

    /**
     * The boolean vendor method takes priority when it exists; applyToWindow matters only when it
     * is missing.
     */
    private static void setDarkIcon(Activity activity, boolean dark, boolean applyToWindow) {
        if(null != setStatusBarDarkIconBoolMethod) {
            try {
                setStatusBarDarkIconBoolMethod.invoke(activity, dark);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        } else if(applyToWindow){
            setWindowLightMode(activity.getWindow(), dark);
        }
    }

    private static void setLightStatusBarFlag(View view, boolean enable) {
        int oldVisibility = view.getSystemUiVisibility();
        int newVisibility;
        if (enable) {
            newVisibility = oldVisibility | lightStatusBarFlag;
        } else {
            // XOR with all ones gives ~lightStatusBarFlag, so only that flag is cleared.
            newVisibility = oldVisibility & (lightStatusBarFlag ^ 0xFFFFFFFF);
        }
        // setSystemUiVisibility is called only when the value changes.
        if (newVisibility != oldVisibility) {
            view.setSystemUiVisibility(newVisibility);
        }

    }

    public static void setWindowStatusBarColor(Window window, int color) {
        try {
            setStatusBarColorField(window, color);
            // The light-status-bar flag, which asks for dark icons, is set on every call after the
            // colour.
            setLightStatusBarFlag(window.getDecorView(), true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void setWindowLightMode(Window window, boolean dark) {
        View decorView = window.getDecorView();
        if (decorView != null) {
            setLightStatusBarFlag(decorView, dark);
            // Every call on this path resets the colour to transparent, replacing any colour set
            // earlier through setWindowStatusBarColor.
            setStatusBarColorField(window, Color.TRANSPARENT);
        }

    }

    public static int calculateBrightness(int color) {
        // Masks out the red, green and blue bytes and weights them 38, 75 and 15 out of 128. White
        // gives 255*128/128 = 255 and black gives 0; the alpha byte is ignored.
        return (((16711680 & color) >> 16) * 38 + ((color & 65280) >> 8) * 75 + (color & 255) * 15) / 128;
    }

}
