/*
 * Converts between dp, sp and pixels, and rescales design sizes to the current screen against
 * fixed reference sizes in dp. It also maps stored font-size levels to text scale factors, reads
 * system bar sizes and sets the status bar color. calibrateTextScale, run through setupScreen,
 * measures a glyph and writes the "text_scale" preference that getTextScale later reads and
 * clamps, so getBaseTextPx reflects the screen only after calibration has run. Level-based scales
 * come from separate AppPrefs values and pass through levelToScale. Most converters accept a null
 * context and fall back to fixed defaults, and several public methods are alternate names that
 * delegate to dpToPx.
 */
package com.daltetec.com.xichuangzhu.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.core.graphics.ColorUtils;
import androidx.core.view.WindowCompat;

import com.daltetec.com.xichuangzhu.AppPrefs;
import com.daltetec.com.xichuangzhu.XichuangzhuApplication;

public class ScreenUtils {


    public static final int MAX_TEXT_LEVEL = 6;
    public static final int DEFAULT_TEXT_LEVEL = 15;
    public static final int LARGE_TEXT_LEVEL = 24;
    public static final int MEDIUM_TEXT_LEVEL = 18;

    private static final String TAG = "ScreenUtils";
    private static final boolean DEBUG = false;
    private static IntPair cachedSize;
    private static final int BASE_TEXT_SIZE = 80;
    private static final int TEXT_SIZE_STEP = 10;

    public static class IntPair {
        public int first, second;
    }

    /**
     * Reads the share-text level from AppPrefs and maps it through levelToScale; for example, a
     * stored level of 2 gives 1.0.
     */
    public static float getSavedTextScale() {
        int level = AppPrefs.getShareTextSize(XichuangzhuApplication.instance);
        return levelToScale(level);
    }

    /**
     * Gives two units per level above 2: level 5 gives 6, level 2 gives 0 and level 0 gives -4.
     */
    public static int calcPadding(int levelSize) {
        return (levelSize - 2) * 2;
    }
    /**
     * Same mapping as getSavedTextScale, but from the poetryTextSize preference read through
     * getDefaultedInt.
     */
    public static float getConfiguredTextScale() {
        int level = AppPrefs.getDefaultedInt(XichuangzhuApplication.instance,
                AppPrefs.poetryTextSize);
        return levelToScale(level);
    }


    private static float levelToScale(int level) {
        // 把等级限制在 0..MAX_TEXT_LEVEL 之间
        int clampedLevel = Math.max(0, Math.min(MAX_TEXT_LEVEL, level));
        // Level 0 gives 80/100 = 0.8, level 2 gives 1.0 and the clamped top level 6 gives 140/100
        // = 1.4. A stored level of 9 is clamped to 6 first.
        return levelToTextSize(clampedLevel) / 100f;
    }

    /**
     * 等级小于等于 0 时返回 -3
     *
     * @param levelSize
     * @return
     */
    public static int calcSafePadding(int levelSize) {
        // Level 1 gives -2, so -3 is returned only for zero and below.
        return levelSize <= 0 ? -3 : (levelSize - 2) * 2;
    }

    /**
     * 80+level*10
     */
    public static int levelToTextSize(int level) {
        // There is no clamping here, so callers must bound the level themselves; levelToScale does
        // so before it calls this.
        return 80 + level * 10;
    }

    /**
     * 获取缩放文字的大小;
     */
    public static int getBaseTextPx() {
        float scale = getTextScale();
        // Since getTextScale is bounded to 0.8..1.2, this yields 10 to 15 after truncation (13 ×
        // 0.8 = 10.4 → 10, 13 × 1.2 = 15.6 → 15).
        return (int) (13 * scale);
    }

    public static int scaledToPx(Context context, float spValue) {
        final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
        // Adding 0.5 before the cast rounds to the nearest pixel for positive values; with
        // scaledDensity 3, 14.3sp gives 42.9 + 0.5 → 43.
        return (int) (spValue * fontScale + 0.5f);
    }

    public static int spToPx(Context context, int sp) {
        // Unlike scaledToPx, the cast truncates: 14sp at a scale of 2.75 is 38.5 and becomes 38.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp,
                context.getResources().getDisplayMetrics());
    }


    public static float getTextScale() {
        float f = AppPrefs.getFloat2(XichuangzhuApplication.instance, "text_scale");
        // A stored 0 is read as "not calibrated" and becomes 1. The value is then clamped to
        // 0.8..1.2, so a calibrated 1.35 is used as 1.2.
        if (f == 0) f = 1;
        if (f < 0.8) f = 0.8f;
        if (f > 1.2) f = 1.2f;
        return f;
    }

    /**
     * 按屏幕高度缩放，以 667dp 为基准
     */
    public static float heightScaledDp(Context context, float dp) {
        if (context == null) return dp;
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // A non-positive density would make the division meaningless, so the input is returned
        // unscaled.
        if (dm.density <= 0) return dp;
        // For example, 1920px at density 3 is 640dp, so 100dp scales to 100 × 640 / 667 ≈ 96.
        float height_dp = dm.heightPixels / dm.density;
        return dp * height_dp / 667;
    }

    public static int heightScaledPx(Context context, float dp) {
        return dpToPx(context, heightScaledDp(context, dp));
    }

    /**
     * 按屏幕短边缩放，以 375dp 为基准
     *
     * @param context
     * @return
     */
    public static float minSideScaledDp(Context context, float dp) {
        if (context == null) return dp;
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        if (dm.density <= 0) return dp;
        // Taking the shorter side gives the same result in portrait and landscape; 1080×1920 at
        // density 3 gives 360dp, so 100dp becomes 96.
        float min_side_dp = Math.min(dm.widthPixels / dm.density, dm.heightPixels / dm.density);
        return dp * min_side_dp / 375;
    }

    public static int minSideScaledPx(Context context, float dp) {
        return dpToPx(context, minSideScaledDp(context, dp));
    }

    /**
     * 大屏按高度（568dp）缩放，其他按宽度（320dp）缩放
     */
    public static float phoneScaleDp(Context context, float dp) {
        if (context == null) return dp;
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        if (dm.density <= 0) return dp;
        // Large and extra-large layouts scale by height against 568dp, and other screens scale by
        // width against 320dp; a 360dp-wide phone turns 100dp into 112.5.
        if (isLargeScreen(context)) {
            int pHeight = dm.heightPixels;
            float p_dp = pHeight / dm.density;
            return dp * p_dp / 568;
        }
        int pWidth = dm.widthPixels;
        float p_dp = pWidth / dm.density;
        return dp * p_dp / 320;
    }

    public static int phoneScalePx(Context context, float dp) {
        return dpToPx(context, phoneScaleDp(context, dp));
    }

    /** The start-up measuring of the screen: the text scale for this screen's width. */
    public static void setupScreen(Activity activity) {
        calibrateTextScale(activity);
    }

    /**
     * calibrate
     */
    public static void calibrateTextScale(final Activity activity){
        // Any failure here is swallowed and nothing is written, so the previously stored
        // text_scale stays in effect.
        try{
            TextView textView = new TextView(activity);
            Paint paint = textView.getPaint();
            float tw = paint.measureText("窗");
            // The scale is the target fraction 0.038888 divided by the share of the screen width
            // the glyph actually takes: a 42px glyph on a 1080px screen gives 0.038888 × 1080 / 42
            // ≈ 1.0.
            float new_scale = 0.038888F / (tw / ScreenUtils.getScreenWidth(activity));
            LogUtils.e("tw::"+tw+"="+new_scale);
            // The raw value is stored unclamped, and getTextScale clamps it when reading.
            AppPrefs.putFloat(activity, "text_scale", new_scale);
        }catch (Exception e){

        }
    }


    public static int dp2px(Context context, float dpValue) {
        return dpToPx(context, dpValue);
    }

    public static int dipToPx(Context context, float dpValue) {
        return dpToPx(context, dpValue);
    }

    /** A size in dp scaled like phone layouts (phoneScalePx). */
    public static int scaleToPx(Context context, float dp) {
        return phoneScalePx(context, dp);
    }

    /** A letter or line spacing in dp, in pixels (not rounded). */
    public static float spacingToPx(Context context, float dp) {
        // For example, 1.5dp at density 2.75 gives 4.125.
        return dp * context.getResources().getDisplayMetrics().density;
    }

    /** The text size step (sp) of a font size level: 2sp per level, added to a screen's base size. */
    public static int textSizeForLevel(int level) {
        return level * 2;
    }

    /** Titles grow by the same 2sp per level. */
    public static int titleSizeForLevel(int level) {
        return level * 2;
    }

    /** Extra picture tools (watermark, brush) need a screen of phone size or larger. */
    public static boolean isSupported(Context context) {
        // Compares the screen's shorter side in pixels with 320dp converted by dpToPx, so a
        // 1080×1920 screen at density 3, with a threshold of 960px, passes.
        return Math.min(getScreenWidth(context), getScreenHeight(context)) >= dpToPx(context, 320);
    }

    public static int dip2px(Context context, float dpValue) {
        return dpToPx(context, dpValue);
    }

    public static boolean isTablet(Context context) {
        return ScreenUtils2.isTablet(context);
    }

    public static int dpToPx(Context context, float dpValue) {
        if (context == null) return (int) dpValue;
        final float scale = context.getResources().getDisplayMetrics().density;
        // The cast truncates: 10.5dp at density 2.75 is 28.875 and becomes 28. A null context
        // treats the density as 1.
        return (int) (dpValue * scale);
    }


    public static boolean isLargeScreen(Context context) {
        // The size bits rise from small to normal, large and xlarge, so >= LARGE covers both large
        // and xlarge. context must be non-null.
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static int getScreenWidth(Context context) {
        // Fixed fallbacks of 1080 and 1920 still give callers without a context a usable size.
        if (context == null) return 1080;
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        if (context == null) return 1920;
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static boolean isScreenTall(Context context) {
        return getScreenHeight(context) > getScreenHeight(context);
    }

    public static int getVisibleHeight(Context ctx) {
        Rect r = new Rect();
        try {
            // A non-Activity context throws ClassCastException here; it is caught, r stays empty,
            // and the method returns 0.
            Activity activity = (Activity) ctx;
            View sv = activity.getWindow().getDecorView();
            sv.getWindowVisibleDisplayFrame(r);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The visible frame excludes areas covered by system bars and the soft keyboard, so this
        // height shrinks while the keyboard is up.
        int activityHeight = r.height();
        LogUtils.e("activityHeight==" + activityHeight);
        return activityHeight;
    }

    /**
     * 获取navigationBar高度
     *
     * @param context
     * @return
     */
    public static int getNavigationBarHeight(Context context) {
        int result = 0;
        // getIdentifier returns 0 when the platform has no such dimen, which leaves result at 0.
        int resourceId = context.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
        if (resourceId > 0)
            result = context.getResources().getDimensionPixelSize(resourceId);
        return result;
    }

    /**
     * 获取statusBar高度，最小为 40
     *
     * @param context
     * @return
     */
    public static int getMinStatusBarHeight(Context context) {
        // getStatusBarHeight itself returns 40 for a null context, so the result is at least 40
        // either way.
        int height = getStatusBarHeight(context);
        if (context == null) return 40;
        return Math.max(40, height);
    }

    public static int getRealHeight(Context context) {
        if (context == null) return 1920;
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Point outPoint = new Point();
        try {
            // getRealSize reports the full display including system bars. If it throws, the
            // app-area height from the display metrics is used instead.
            wm.getDefaultDisplay().getRealSize(outPoint);
        } catch (Exception e) {
            return getScreenHeight(context);
        }

        return outPoint.y;
    }

    public static int getStatusBarHeight(Context context) {
        if (context == null) return 40;
        int result = 0;
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0)
            result = context.getResources().getDimensionPixelSize(resourceId);
        return result;
    }

    /**
     * 适配dialog，宽度最大 1280
     */
    public static void setDialogWidth(Context context, Dialog dialog) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display d = wm.getDefaultDisplay(); // 获取屏幕宽、高用
        DisplayMetrics dm = new DisplayMetrics();
        d.getMetrics(dm);
        int width;
        // A 1440px-wide display gives a 1280px dialog and a 1080px one gives 1080; the height
        // always fills the parent.
        if (dm.widthPixels >= 1280) {
            width = 1280;
        } else {
            width = dm.widthPixels;
        }
        dialog.getWindow().setLayout(width, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    /**
     * 大屏按高度（667dp）缩放，其他按宽度（375dp）缩放
     */
    public static float designScaleDp(Context context, float dp) {
        if (context == null) return dp;
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        if (dm.density <= 0) return dp;
        // Same rule as phoneScaleDp with 667dp and 375dp as the references: a 360dp-wide phone
        // turns 100dp into 96.
        if (isLargeScreen(context)) {
            int pHeight = dm.heightPixels;
            float p_dp = pHeight / dm.density;
            return dp * p_dp / 667;
        }
        int pWidth = dm.widthPixels;
        float p_dp = pWidth / dm.density;
        return dp * p_dp / 375;
    }

    public static int designScalePx(Context context, float dp) {
        return dpToPx(context, designScaleDp(context, dp));
    }

    public static void setStatusBarColor(Activity activity, int color) {
        if (activity == null) return;
        Window window = activity.getWindow();
        if (window == null) return;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            // API 35 及以上：内容延伸到系统栏下方，由内容根布局绘制背景色。
            WindowCompat.setDecorFitsSystemWindows(window, false);
            // 优先取 R.id.content 下的第一个子 View；没有子 View 时用 content 本身。
            android.view.View contentRoot = window.findViewById(android.R.id.content);
            if (contentRoot instanceof android.view.ViewGroup) {
                android.view.ViewGroup rg = (android.view.ViewGroup) contentRoot;
                if (rg.getChildCount() > 0) contentRoot = rg.getChildAt(0);
            }
            if (contentRoot != null) {
                contentRoot.setBackgroundColor(color);
            }
        } else {
            // 低版本：直接改 status 颜色
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // setStatusBarColor takes effect only with FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS set,
            // which is why the flag is added first.
            window.setStatusBarColor(color);
        }
        // Runs in both branches, so icon contrast follows the color whether it went to the bar or
        // to the content root.
        setLightStatusIcons(activity, color);
    }

    /**
     * 根据背景色亮度调整系统栏外观：亮度大于 0.5 时传 true，否则传 false。
     */
    public static void setLightStatusIcons(Activity activity, int color) {
        if (activity == null) return;
        Window window = activity.getWindow();
        if (window == null) return;
        double luminance = ColorUtils.calculateLuminance(color);
        // true asks for dark icons suited to a light bar. White (luminance 1.0) gives true, while
        // black (0) and mid-grey 0x808080 (about 0.22) give false.
        boolean isLight = luminance > 0.5;
        WindowCompat.getInsetsController(window, window.getDecorView()).setAppearanceLightStatusBars(isLight);
    }
}
