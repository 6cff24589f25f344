/*
 * Static helpers that read the build flavor from the manifest meta-data key "app" and cache it,
 * pull query parameters from intents whose data URI uses the xczapp scheme, decide whether a deep
 * link should first open the main screen, check whether a context still belongs to a live
 * Activity, and ask a widget content provider about widget support on devices whose brand matches
 * a fixed list. Every flavor method goes through getAppFlavor, which reads the static appContext,
 * so that field must be assigned before any of them runs.
 */
package com.valdafen.commonlib.utils;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.BaseBundle;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import java.util.Locale;

public class AppUtils {

    private static final String TAG = "AppUtils";
    /**
     * getAppFlavor uses this to reach the PackageManager, so it has to be assigned before the
     * first flavor lookup.
     */
    public static Context appContext;

    /**
     * app包的分类，与 manifest meta-data 中 app 的值比较
     */
    public static String xczFlavor = "xcz";
    public static String proFlavor = "pro";
    public static String xczHwFlavor = "xcz_hw";
    /**
     * Empty until getAppFlavor has read the manifest; while it is empty or null, each call reads
     * the manifest again.
     */
    public static String cachedAppFlavor = "";


    /**
     * Walks the ContextWrapper chain through getBaseContext until it meets an Activity; a chain
     * that ends in a non-wrapper context, or a null context, gives null.
     */
    public static Activity getActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    /**
     * 获取app包的分类（manifest meta-data 中 app 的值，读取后缓存）
     */
    public static String getAppFlavor() {
        // A missing "app" key makes getString return null, which TextUtils.isEmpty treats as
        // empty, so that case is never cached and is looked up again on every call.
        if (TextUtils.isEmpty(cachedAppFlavor)) {
            try {
                final PackageManager packageManager = appContext.getPackageManager();
                if (packageManager == null) {
                    return cachedAppFlavor;
                }
                final ApplicationInfo applicationInfo = packageManager.getApplicationInfo(appContext.getPackageName(), PackageManager.GET_META_DATA);
                if (applicationInfo == null) {
                    return cachedAppFlavor;
                }
                final BaseBundle metaData = applicationInfo.metaData;
                if (metaData == null) {
                    return cachedAppFlavor;
                }
                cachedAppFlavor = metaData.getString("app");
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }

        return cachedAppFlavor;
    }


    /**
     * 从intent中获取int型参数
     *
     * @param intent intent
     * @param key    key
     * @return 查找结果，如果没有，返回-1
     */
    public static int getSchemeInt(Intent intent, String key) {
        if (intent == null) {
            return -1;
        }
        final Uri data = intent.getData();
        if (data != null && "xczapp".equals(data.getScheme())) {
            try {
                Log.i("getSchemaInt", "getSchemaInt:" + data.getQueryParameter(key));
                return Integer.parseInt(data.getQueryParameter(key));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return -1;
    }

    /**
     * 从intent中获取String型参数
     *
     * @param intent intent
     * @param key    key
     * @return 查找结果，如果没有，返回空字符串
     */
    public static String getSchemeString(Intent intent, String key) {
        if (intent == null) {
            return "";
        }
        final Uri data = intent.getData();
        if (data != null && "xczapp".equals(data.getScheme())) {
            try {
                Log.i("getSchemaString", "getSchemaString:" + data.getQueryParameter(key));
                final String value = data.getQueryParameter(key);
                // getQueryParameter returns null for an absent key, and that is turned into an
                // empty string so callers never get null.
                return value == null ? "" : value;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return "";
    }

    public static boolean launchMainIfNeeded(Activity activity) {
        try {
            Intent intent = activity.getIntent();
            Uri data = intent.getData();
            // The "main" parameter defaults to true when absent, so only main=false or main=0, or
            // a link marked from=quickapp, keeps the current screen.
            if (isXczScheme(data) && !isFromQuickApp(data) && data.getBooleanQueryParameter("main", true)) {
                if (!activity.getClass().getSimpleName().contains("MainActivity")) {
                    // A class whose simple name contains MainActivity counts as the main screen
                    // already. True is returned only when the intent with action <package>.main
                    // was started; any exception, such as from a null intent, gives false.
                    activity.startActivity(new Intent(activity.getPackageName() + ".main"));
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static boolean isActivityAlive(Context context) {
        // An Application context is always reported alive; any other context is unwrapped to its
        // Activity, and null counts as not alive.
        if (context instanceof Application) {
            return true;
        }
        Activity activity = AppUtils.getActivity(context);
        return activity != null && !activity.isDestroyed() && !activity.isFinishing();
    }

    /**
     * 判断url是否是有效的跳转协议
     */
    public static boolean isXczScheme(Uri scheme) {
        if (scheme == null) {
            return false;
        }
        return "xczapp".equals(scheme.getScheme());
    }

    public static boolean isFromQuickApp(Uri data) {
        if (data == null) {
            return false;
        }
        return "quickapp".equals(data.getQueryParameter("from"));
    }

    /**
     * Devices whose brand does not match get false without a provider call; otherwise the provider
     * is asked through ContentResolver.call, and a missing provider or a null bundle also gives
     * false.
     */
    public static boolean isMiuiWidgetSupported(Context context) {
        if (!isXiaomiDevice()) {
            return false;
        }
        Uri uri = Uri.parse("content://com.miui.personalassistant.widget.external");
        try {
            BaseBundle bundle = context.getContentResolver().call(uri, "isMiuiWidgetSupported", null, null);
            if (bundle != null) {
                return bundle.getBoolean("isMiuiWidgetSupported");
            }
        } catch (Exception e) {
            Log.d("AppUtils", "miui widget provider unavailable");
        }
        return false;
    }

    /**
     * Same flow as isMiuiWidgetSupported, but it asks the provider about the detail page.
     */
    public static boolean isMiuiWidgetDetailSupported(Context context) {
        if (!isXiaomiDevice()) {
            return false;
        }
        Uri uri = Uri.parse("content://com.miui.personalassistant.widget.external");
        try {
            BaseBundle bundle = context.getContentResolver().call(uri, "isMiuiWidgetDetailPageSupported", null, null);
            if (bundle != null) {
                return bundle.getBoolean("isMiuiWidgetDetailPageSupported");
            }
        } catch (Exception e) {
            Log.d("AppUtils", "miui widget detail provider unavailable");
        }
        return false;
    }

    private static boolean isXiaomiBrand(String value) {
        if (value == null) {
            return false;
        }
        // Locale.US keeps lower-casing independent of the device language, and contains() lets a
        // brand string with extra words around a listed name still match.
        final String brand = value.toLowerCase(Locale.US);
        return brand.contains("xiaomi")
                || brand.contains("redmi")
                || brand.contains("poco")
                || brand.contains("blackshark");
    }
    private static boolean isXiaomiDevice() {
        return isXiaomiBrand(Build.BRAND) || isXiaomiBrand(Build.MANUFACTURER);
    }

    public static boolean isProFlavor() {
        // The constant is the receiver of equals, so a null flavor gives false instead of
        // throwing; the two methods below use the same comparison.
        return proFlavor.equals(getAppFlavor());
    }

    public static boolean isXczFlavor() {
        return xczFlavor.equals(getAppFlavor());
    }

    public static boolean isXczHwFlavor() {
        return xczHwFlavor.equals(getAppFlavor());
    }


    /** The app's channel (its flavor key from the manifest meta-data). */
    public static String getChannel() {
        return getAppFlavor();
    }

    public static boolean isHuaweiChannel() {
        return isXczHwFlavor();
    }

    /** The Huawei build, which pays and signs in through Huawei. */
    public static boolean isHuawei() {
        return isXczHwFlavor();
    }

    /** A string extra of the intent, or the same-named query parameter of its xczapp: link. */
    public static String getIntentParam(Intent intent, String key) {
        if (intent == null) {
            return "";
        }
        // A non-empty string extra wins; an empty or missing extra falls back to the query
        // parameter of an xczapp data URI, and the result is never null.
        String value = intent.getStringExtra(key);
        if (!TextUtils.isEmpty(value)) {
            return value;
        }
        value = getSchemeString(intent, key);
        return value == null ? "" : value;
    }
}
