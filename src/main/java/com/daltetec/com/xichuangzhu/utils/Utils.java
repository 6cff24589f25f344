/*
 * Keeps older helper names working by passing each call and its arguments unchanged to
 * CommonUtils2 or IntentRouter and returning their result. None of these methods holds state or
 * adds logic, so behaviour changes belong in the target methods.
 */
package com.daltetec.com.xichuangzhu.utils;

import android.content.Context;

import com.tencent.mm.opensdk.modelpay.PayReq;

import cn.leancloud.LCUser;

/**
 * Older names of the shared helpers; each hands the work to CommonUtils2 or IntentRouter.
 */
public class Utils {

    /**
     * Any rounding of the pixel value is done by CommonUtils2.dpToPx.
     */
    public static int dip2px(Context context, float dp) {
        return CommonUtils2.dpToPx(context, dp);
    }

    public static int getScreenWidth(Context context) {
        return CommonUtils2.getScreenWidth(context);
    }

    public static int getScreenHeight(Context context) {
        return CommonUtils2.getScreenHeight(context);
    }

    /** Seconds as "mm:ss". */
    public static String durationToTime(int seconds) {
        return CommonUtils2.formatMinutesSeconds(seconds);
    }

    /**
     * Unlike durationToTime, this uses the quote-mark format of formatDurationQuote.
     */
    public static String getDurationString(int seconds) {
        return CommonUtils2.formatDurationQuote(seconds);
    }

    public static String getImgUrl(String url, int width) {
        return CommonUtils2.resizeImageUrl(url, width);
    }

    public static String getShareUrl(String postId) {
        return CommonUtils2.buildPostShareUrl(postId);
    }

    /**
     * The WeChat Pay request is signed by CommonUtils2.signWechatPayRequest.
     */
    public static String getSign(PayReq req) {
        return CommonUtils2.signWechatPayRequest(req);
    }

    public static boolean hasLogin(Context context) {
        return CommonUtils2.checkLoginOrRedirect(context);
    }

    public static boolean isVip(LCUser user) {
        return CommonUtils2.isVip(user);
    }

    public static void gotoMarket(Context context, String url) {
        IntentRouter.openMarketOrWeb(context, url);
    }

    /**
     * This overload also passes an external URL; the extra true and two nulls go to
     * openMarketWithExternal unchanged.
     */
    public static void gotoMarket(Context context, String externalUrl, String url) {
        IntentRouter.openMarketWithExternal(context, externalUrl, url, true, null, null);
    }

    /** A money amount as "0.00". */
    public static String getStringPrice(Object value) {
        return CommonUtils2.formatMoney(value);
    }
}
