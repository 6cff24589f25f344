package com.daltetec.com.xichuangzhu.utils;

import android.content.Context;

import cn.leancloud.LCUser;

/**
 * Older names of shared helpers (flavor key, login, membership, sizes, prices); the work is
 * done by CommonUtils2, IntentRouter and commonlib's AppUtils.
 */
public class AppUtils {
    public static final String APP_PRO = com.valdafen.commonlib.utils.AppUtils.proFlavor;

    /** The app's flavor key ("xcz", "pro" or "xcz_hw") from the manifest meta-data. */
    public static String getAppKey() {
        return com.valdafen.commonlib.utils.AppUtils.getAppFlavor();
    }

    public static boolean checkLogin(Context context) {
        return CommonUtils2.checkLogin(context);
    }

    /** A market link opens in the market screen, any other link in the web page screen. */
    public static void openWebPage(Context context, String url, String title, String content) {
        IntentRouter.openMarketPage(context, url, title, content);
    }

    public static boolean requireLogin(Context context) {
        return CommonUtils2.checkLoginOrRedirect(context);
    }

    /** A members-only feature: open to members. */
    public static boolean canUseFeature(LCUser user) {
        return CommonUtils2.isMember(user);
    }

    public static void openUrl(Context context, String url) {
        IntentRouter.openMarketOrWeb(context, url);
    }

    public static boolean containsSpecialChars(String s) {
        return CommonUtils2.containsSpecialChars(s);
    }

    public static int dipToPx(Context context, float dp) {
        return CommonUtils2.dpToPx(context, dp);
    }

    public static int getScreenWidth(Context context) {
        return CommonUtils2.getScreenWidth(context);
    }

    public static String formatMoney(Object value) {
        return CommonUtils2.formatMoney(value);
    }

    public static String formatPrice(double price) {
        return CommonUtils2.formatPrice(price);
    }

    public static String resizeImageUrl(String url, int width) {
        return CommonUtils2.resizeImageUrl(url, width);
    }
}
