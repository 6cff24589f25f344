/*
 * Resolves the build channel from the manifest meta-data key "app", caches it in a static field
 * and compares it with three channel constants. Other helpers read query parameters from intents
 * whose data URI uses the "xczapp" scheme, ask an external content provider for two widget flags,
 * and forward a deep-link launch to the main screen. The static context must be assigned before
 * getAppChannel or CloudUtils.addDeviceInfo runs, since both call methods on it without a null
 * check.
 */
package app.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

public class AppUtils {
    private static final String TAG = "AppUtils";
    /**
     * Empty means unresolved, so getAppChannel repeats the manifest lookup on each call until a
     * non-empty value is stored; a missing key stores null, which also counts as empty.
     */
    public static String cachedAppChannel = "";
    /**
     * Only NameNotFoundException is caught where this is used, so a null here surfaces as a
     * NullPointerException from getAppChannel.
     */
    public static Context context = null;
    public static String proChannel = "pro";

    public static String hwChannel = "xcz_hw";
    public static String defaultChannel = "xcz";

    public static String getAppChannel() {
        if (TextUtils.isEmpty(cachedAppChannel)) {
            try {
                PackageManager packageManager = context.getPackageManager();
                if (packageManager != null) {
                    // Without GET_META_DATA, metaData stays null.
                    ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                    if (applicationInfo != null) {
                        if (applicationInfo.metaData != null) {
                            cachedAppChannel = applicationInfo.metaData.getString("app");
                            return cachedAppChannel;
                        }
                    }
                }
            } catch (PackageManager.NameNotFoundException e) {
                // The cache stays empty, so the final return gives the empty string and the next
                // call tries again.
                e.printStackTrace();
            }
        }
        return cachedAppChannel;
    }

    public static boolean isProChannel() {
        // equals is called on the constant, so a null channel yields false instead of throwing.
        return proChannel.equals(getAppChannel());
    }

    public static boolean isDefaultChannel() {
        return defaultChannel.equals(getAppChannel());
    }

    public static boolean isHwChannel() {
        return hwChannel.equals(getAppChannel());
    }

    /**
     * An exception from the provider call, such as an unknown authority, or a null Bundle gives
     * false; getBoolean also returns false when the key is absent.
     */
    public static boolean isMiuiWidgetSupported(Context ctx) {
        Uri uri = Uri.parse("content://com.miui.personalassistant.widget.external");
        boolean supported = false;
        try {
            Bundle result = ctx.getContentResolver().call(uri, "isMiuiWidgetSupported", null, null);
            if (result != null) {
                supported = result.getBoolean("isMiuiWidgetSupported");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return supported;
    }

    public static String getSchemaString(Intent intent, String str) {
        if (intent == null) {
            return "";
        }
        Uri data = intent.getData();
        if (data == null || !"xczapp".equals(data.getScheme())) {
            return "";
        }
        try {
            Log.i("getSchemaString", "getSchemaString:" + data.getQueryParameter(str));
            return data.getQueryParameter(str);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public static boolean isMiuiWidgetDetailPageSupported(Context ctx) {
        Uri uri = Uri.parse("content://com.miui.personalassistant.widget.external");
        boolean supported = false;
        try {
            Bundle result = ctx.getContentResolver().call(uri, "isMiuiWidgetDetailPageSupported", null, null);
            if (result != null) {
                supported = result.getBoolean("isMiuiWidgetDetailPageSupported");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return supported;
    }

    public static boolean isQuickAppUri(Uri uri) {
        if (uri == null) {
            return false;
        }
        return "quickapp".equals(uri.getQueryParameter("from"));
    }

    /**
     * Uses -1 as its sentinel: a null intent, wrong scheme, missing parameter (parseInt(null)
     * throws) or non-numeric value all give -1, while page=3 gives 3.
     */
    public static int getSchemaInt(Intent intent, String str) {
        int i = -1;
        if (intent == null) {
            return -1;
        }
        Uri data = intent.getData();
        if (data == null || !"xczapp".equals(data.getScheme())) {
            return -1;
        }
        try {
            Log.i("getSchemaInt", "getSchemaInt:" + data.getQueryParameter(str));
            i = Integer.parseInt(data.getQueryParameter(str));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return i;
    }

    public static boolean isAppSchemeUri(Uri uri) {
        if (uri == null) {
            return false;
        }
        return "xczapp".equals(uri.getScheme());
    }

    /**
     * Starts the implicit action packageName + ".main" and returns true only for an xczapp URI not
     * marked from=quickapp, whose main parameter is absent or true, opened from an activity whose
     * simple name lacks "MainActivity"; main=false or main=0 returns false.
     */
    public static boolean openMainActivity(Activity activity) {
        try {
            Uri data = activity.getIntent().getData();
            if (isAppSchemeUri(data) && !isQuickAppUri(data)) {
                if (data.getBooleanQueryParameter("main", true)) {
                    // Keeps the main activity from relaunching itself when it receives the deep
                    // link.
                    if (!activity.getClass().getSimpleName().contains("MainActivity")) {
                        activity.startActivity(new Intent(activity.getPackageName() + ".main"));
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            // Any exception, such as no activity handling the action, makes the method return
            // false.
            e.printStackTrace();
        }
        return false;
    }
}
