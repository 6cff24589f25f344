/*
 * Static helpers shared across screens, grouped by the section markers below. Many methods are
 * aliases that forward to one implementation (for example dip2px and dp2px to dpToPx, getThumbUrl
 * to cropImageUrl, ensureLoggedIn to checkLoginOrRedirect, isVip to isMember), so a change to that
 * implementation reaches every alias. Login and membership checks read the current LeanCloud user
 * and its stored fields each time they are called and keep nothing. The static, non-final
 * WECHAT_PAY_KEY is the only mutable state, and signWechatPayRequest reads it.
 */
package com.daltetec.com.xichuangzhu.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.daltetec.com.xichuangzhu.AppPrefs;
import com.daltetec.com.xichuangzhu.login.LoginActivity;
import com.daltetec.com.xichuangzhu.poetry.model.LikePost;
import com.tencent.mm.opensdk.modelpay.PayReq;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Pattern;

import cn.leancloud.LCFile;
import cn.leancloud.LCObject;
import cn.leancloud.LCUser;

/**
 * Shared helpers: sizes, image URLs (the file host scales an image by the query
 * "?imageView2/..."), the current user's login and membership state, and number and time formats.
 */
public class CommonUtils2 {

    /** Key of the WeChat pay signature (the merchant key of the app's settings). */
    public static String WECHAT_PAY_KEY = "";
    public static final String SHARE_POST_URL = "https://www.poetry-site.example/posts/";

    /**
     * Accepts 2 to 16 characters, each a CJK ideograph in the given range, an ASCII letter or
     * digit, an underscore or a middle dot.
     */
    private static final Pattern NICKNAME = Pattern.compile("^[\\u4e00-\\u9fa5A-Za-z0-9_·]{2,16}$");
    /**
     * Spaces, tabs and line breaks are in this set too, so containsSpecialChars and isPunctuation
     * count whitespace as punctuation.
     */
    private static final String PUNCTUATION = "，。！？；：、,.!?;:“”‘’\"'（）()《》〈〉【】[]「」『』—…-·～~ \n\r\t";

    // ── sizes ──

    public static int dpToPx(Context context, float dp) {
        // Adding 0.5 before the cast rounds to the nearest pixel instead of truncating: 1.5dp at
        // density 2.625 is 3.94, which gives 4, not 3.
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics()) + 0.5f);
    }

    public static int dip2px(Context context, float dp) {
        return dpToPx(context, dp);
    }

    public static int dp2px(Context context, float dp) {
        return dpToPx(context, dp);
    }

    public static int getScreenWidth(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.widthPixels;
    }

    public static int getScreenHeight(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.heightPixels;
    }

    /** The widgets' text size in sp from the WIDGETSIZE setting (tier*2+13, 12..30), plus extraSp. */
    public static float getWidgetSizeWithPadding(Context context, int extraSp) {
        // The tier from settings maps to tier*2+13 and is clamped to 12..30. Tier 3 gives 19sp,
        // and tier 10 gives 33, which is clamped to 30. extraSp is added after the clamp, so the
        // result can go past 30.
        float size = Math.max(12f, Math.min(30f, AppPrefs.getDefaultedInt(context, AppPrefs.widgetSize) * 2 + 13));
        return size + extraSp;
    }

    /** Height of a post's single image shown at the list width (screen less 30dp), 0 when unknown. */
    public static int calcPostImageHeight(LikePost post, Context context) {
        // The width available to the image is the screen width less 30dp.
        int width = getScreenWidth(context) - dpToPx(context, 30);
        int w = post.getVideoWidth();
        int h = post.getVideoHeight();
        LCFile image = post.getLCFile("image");
        // Width and height from the image file's metadata replace the post's video size, but only
        // when both are numbers.
        if (image != null && image.getMetaData("width") instanceof Number && image.getMetaData("height") instanceof Number) {
            w = ((Number) image.getMetaData("width")).intValue();
            h = ((Number) image.getMetaData("height")).intValue();
        }
        if (w <= 0 || h <= 0) {
            return 0;
        }
        // The product is taken in long so a wide screen times a tall image cannot overflow int: a
        // width of 1050 and an 800x600 image give 1050*600/800 = 787.
        return (int) ((long) width * h / w);
    }

    public static int getImageHeight(LikePost post, Context context) {
        return calcPostImageHeight(post, context);
    }

    // ── image URLs ──

    /** The image scaled to the given width, e.g. ".../x.jpg?imageView2/2/w/300". */
    public static String resizeImageUrl(String url, int width) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        // A URL that already has a query is returned unchanged, so no second "?" is appended. A
        // width of 0 or less also means no scaling.
        if (width <= 0 || url.contains("?")) {
            return url;
        }
        return url + "?imageView2/2/w/" + width;
    }

    public static String getResizedImageUrl(String url, int width) {
        return resizeImageUrl(url, width);
    }

    public static String getResizedUrl(String url, int width) {
        return resizeImageUrl(url, width);
    }

    public static String getSizedImageUrl(String url, int width) {
        return resizeImageUrl(url, width);
    }

    /** A square crop of the given side, e.g. ".../a.png?imageView2/1/w/200/h/200". */
    public static String cropImageUrl(String url, int size) {
        return cropImageUrl(url, size, size);
    }

    /** A crop of the given width and height; a side of 0 keeps the image's proportion. */
    public static String cropImageUrl(String url, int width, int height) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        if (url.contains("?")) {
            return url;
        }
        // Mode 1 crops. Each side is added only when positive, so cropImageUrl("a.png", 200, 0)
        // gives "a.png?imageView2/1/w/200".
        StringBuilder sb = new StringBuilder(url).append("?imageView2/1");
        if (width > 0) {
            sb.append("/w/").append(width);
        }
        if (height > 0) {
            sb.append("/h/").append(height);
        }
        return sb.toString();
    }

    public static String getThumbUrl(String url, int size) {
        return cropImageUrl(url, size);
    }

    // ── share links ──

    public static String buildPostShareUrl(String postId) {
        // The id is appended as is, so a null id yields the text "null" at the end of the link.
        return SHARE_POST_URL + postId;
    }

    public static String getPostShareUrl(String postId) {
        return buildPostShareUrl(postId);
    }

    // ── login ──

    public static boolean isLoggedIn() {
        return LCUser.getCurrentUser() != null;
    }

    /**
     * Judges the given user object by whether it has an object id, unlike isLoggedIn, which asks
     * for the session's current user.
     */
    public static boolean isUserLoggedIn(LCUser user) {
        return user != null && !TextUtils.isEmpty(user.getObjectId());
    }

    /** True when a user is logged in; otherwise opens the login screen and returns false. */
    public static boolean checkLoginOrRedirect(Context context) {
        if (isLoggedIn()) {
            return true;
        }
        if (context != null) {
            Intent intent = new Intent(context, LoginActivity.class);
            // A non-Activity context, such as the application, needs FLAG_ACTIVITY_NEW_TASK to
            // start an activity; without it Android refuses the start.
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        }
        return false;
    }

    public static boolean checkLogin(Context context) {
        return checkLoginOrRedirect(context);
    }

    public static boolean ensureLoggedIn(Context context) {
        return checkLoginOrRedirect(context);
    }

    public static boolean isCurrentUser(LCUser user) {
        return user != null && isCurrentUserId(user.getObjectId());
    }

    public static boolean isCurrentUserId(String userId) {
        LCUser current = LCUser.getCurrentUser();
        // Compares object ids, so a separately fetched LCUser for the same account still counts as
        // the current user.
        return current != null && userId != null && userId.equals(current.getObjectId());
    }

    // ── membership (from the user's fields; nothing here grants it) ──

    private static boolean notExpired(LCObject user, String key) {
        // A missing date counts as expired. The date must lie strictly after now.
        Date date = user.getDate(key);
        return date != null && date.getTime() > System.currentTimeMillis();
    }

    /**
     * A member: lifetime membership (basicLifetimeMembership too), or a membership that has not expired yet (version 2
     * keeps the basic one in membership + basicMembershipExpiredAt, as vip/VipIntroBaseActivity writes it).
     */
    public static boolean isMember(LCUser user) {
        if (user == null) {
            return false;
        }
        // Lifetime flags are tested before the dates. The basic expiry date counts only together
        // with the membership flag. Because isPremiumMember is the last alternative, every premium
        // member is also a member.
        return user.getBoolean("lifetimeMembership") || user.getBoolean("basicLifetimeMembership")
                || notExpired(user, "membershipExpiredAt")
                || (user.getBoolean("membership") && notExpired(user, "basicMembershipExpiredAt"))
                || isPremiumMember(user);
    }

    /** A premium member: premium lifetime membership, or premium membership not expired. */
    public static boolean isPremiumMember(LCUser user) {
        if (user == null) {
            return false;
        }
        return user.getBoolean("premiumLifetimeMembership") || notExpired(user, "premiumMembershipExpiredAt");
    }

    public static boolean isLifetimeMember(LCUser user) {
        return user != null && user.getBoolean("premiumLifetimeMembership");
    }

    public static boolean isVip(LCUser user) {
        return isMember(user);
    }

    /** Was a member once and the membership has run out. */
    public static boolean isMembershipExpired(LCUser user) {
        if (user == null || isMember(user)) {
            return false;
        }
        // True only for a user who is not a member now but has at least one of the three expiry
        // dates stored. A user who never had any of them gives false.
        return user.getDate("membershipExpiredAt") != null || user.getDate("basicMembershipExpiredAt") != null
                || user.getDate("premiumMembershipExpiredAt") != null;
    }

    /** A premium member has access when the item allows premium members; otherwise not. */
    public static boolean hasPremiumAccess(LCUser user, boolean premiumAllowed) {
        return premiumAllowed && isPremiumMember(user);
    }

    /** The author allows downloads of their posts unless they turned it off. */
    public static boolean allowsDownload(LCUser user) {
        if (user == null) {
            return true;
        }
        Object allow = user.get("allowDownload");
        // A null user, a missing or non-Boolean allowDownload field, or a true value all allow
        // downloads. A false value still lets the current user download their own posts.
        return !(allow instanceof Boolean) || (Boolean) allow || isCurrentUser(user);
    }

    /** Non-members may keep 3 post collections, members 50. */
    public static boolean canCreateCollection(int count) {
        // Reads the current user, so a user who is not logged in gets the limit of 3. A count at
        // or above the limit shows a toast and refuses: a non-member with 3 collections cannot
        // create a fourth.
        int max = isMember(LCUser.getCurrentUser()) ? 50 : 3;
        if (count >= max) {
            ToastUtils.showMessage("最多可创建" + max + "个专辑");
            return false;
        }
        return true;
    }

    public static boolean canCreateAlbum(int count) {
        return canCreateCollection(count);
    }

    // ── text ──

    public static boolean containsSpecialChars(String s) {
        if (TextUtils.isEmpty(s)) {
            return false;
        }
        for (int i = 0; i < s.length(); i++) {
            if (PUNCTUATION.indexOf(s.charAt(i)) >= 0) {
                return true;
            }
        }
        return false;
    }

    /** Every character of s is punctuation or space (and s is not empty). */
    public static boolean isPunctuation(String s) {
        if (TextUtils.isEmpty(s)) {
            return false;
        }
        for (int i = 0; i < s.length(); i++) {
            if (PUNCTUATION.indexOf(s.charAt(i)) < 0) {
                return false;
            }
        }
        return true;
    }

    /** Runs of blank lines become a single line break. */
    public static String collapseBlankLines(String s) {
        if (s == null) {
            return "";
        }
        // Two or more line breaks, each followed by any spaces, tabs or ideographic spaces, become
        // one "\n": "a\n\n\nb" becomes "a\nb". Leading blanks of the line after the run are
        // consumed too, and a single break is left alone.
        return s.replaceAll("(\\r?\\n[ \\t\\u3000]*){2,}", "\n");
    }

    public static String replaceFullWidthBrackets(String s) {
        if (s == null) {
            return "";
        }
        return s.replace('（', '(').replace('）', ')').replace('【', '[').replace('】', ']');
    }

    public static String getNameRuleTip() {
        return "昵称为2-16个字符，只能包含中文、英文、数字和下划线。";
    }

    public static boolean isValidNickname(String name) {
        return name != null && NICKNAME.matcher(name).matches();
    }

    /** The forms with their traditional and simplified spellings, each once. */
    public static List<String> expandForms(List<String> forms) {
        List<String> out = new ArrayList<>();
        if (forms == null) {
            return out;
        }
        ChineseConverter converter = ChineseConverter.getInstance();
        for (String form : forms) {
            // Each form adds itself, then its simplified and its traditional spelling. Nulls are
            // skipped and repeats dropped, so the list keeps the order of first appearance.
            for (String s : new String[]{form, converter.toSimplified(form), converter.toTraditional(form)}) {
                if (s != null && !out.contains(s)) {
                    out.add(s);
                }
            }
        }
        return out;
    }

    public static void copyText(Context context, String text) {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (cm != null) {
            cm.setPrimaryClip(ClipData.newPlainText("text", text));
            Toast.makeText(context, "已复制", Toast.LENGTH_SHORT).show();
        }
    }

    public static void showCopyPopup(Context context, String text) {
        new AlertDialog.Builder(context)
                .setItems(new String[]{"复制"}, (dialog, which) -> copyText(context, text))
                .show();
    }

    // ── numbers and times ──

    public static String formatMoney(double value) {
        // Always two decimals with DecimalFormat's default half-even rounding: 3.5 gives "3.50"
        // and 0.125 gives "0.12".
        return new DecimalFormat("0.00").format(value);
    }

    public static String formatMoney(Object value) {
        if (value instanceof Number) {
            return formatMoney(((Number) value).doubleValue());
        }
        // A non-number is printed with String.valueOf, and null becomes "0.00".
        return value == null ? "0.00" : String.valueOf(value);
    }

    public static String formatPrice(double price) {
        return "¥" + formatMoney(price);
    }

    public static String formatCoins(double coins) {
        // Up to two decimals without trailing zeros: 12.0 gives "12" and 2.50 gives "2.5".
        return new DecimalFormat("0.##").format(coins);
    }

    public static String formatNumber(Object value) {
        return formatMoney(value);
    }

    /** Milliseconds as "mm:ss", or "h:mm:ss" from one hour on. */
    public static String formatElapsedTime(long millis) {
        // Negative input clamps to zero. 3725000 ms is 3725 s, which gives h=1, m=2, s=5 and
        // "1:02:05", while 65000 ms gives "01:05".
        long total = Math.max(0, millis / 1000);
        long h = total / 3600, m = total / 60 % 60, s = total % 60;
        return h > 0 ? String.format("%d:%02d:%02d", h, m, s) : String.format("%02d:%02d", m, s);
    }

    /** Seconds as "mm:ss". */
    public static String formatMinutesSeconds(int seconds) {
        int s = Math.max(0, seconds);
        // Minutes are not wrapped at an hour, so 3700 seconds gives "61:40".
        return String.format("%02d:%02d", s / 60, s % 60);
    }

    /** Seconds as "1'05\"". */
    public static String formatDurationQuote(int seconds) {
        int s = Math.max(0, seconds);
        // Minutes are not padded and seconds are padded to two digits: 65 gives 1'05".
        return (s / 60) + "'" + String.format("%02d", s % 60) + "\"";
    }

    /** Seconds as "1分5秒", or "5秒" under a minute. */
    public static String formatDurationChinese(int seconds) {
        int s = Math.max(0, seconds);
        // 65 gives "1分5秒" and 120 gives "2分0秒". Seconds are not padded here.
        return s >= 60 ? (s / 60) + "分" + (s % 60) + "秒" : s + "秒";
    }

    // ── resources and activities ──

    public static int getDrawableResId(Context context, String name) {
        // Looks the drawable up by name in this package and gives 0 when none has that name.
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }

    public static Drawable getTintedDrawable(Context context, int drawableId, int color) {
        Drawable drawable = ContextCompat.getDrawable(context, drawableId);
        if (drawable == null) {
            return null;
        }
        // mutate() gives this drawable its own state, so the tint does not spread to other
        // drawables loaded from the same resource.
        drawable = DrawableCompat.wrap(drawable.mutate());
        DrawableCompat.setTint(drawable, color);
        return drawable;
    }

    /** A blurred copy of the bitmap (scaled down and up), or null when there is none. */
    public static Bitmap createBlurredBackground(Context context, Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled() || bitmap.getWidth() == 0) {
            return null;
        }
        // Shrinks each side to 1/16 with filtering, then scales back up, so detail is averaged
        // away: 1080x1920 goes to 67x120 and back. The floor of 1 keeps bitmaps under 16 pixels
        // from scaling to zero size.
        int w = Math.max(1, bitmap.getWidth() / 16), h = Math.max(1, bitmap.getHeight() / 16);
        Bitmap small = Bitmap.createScaledBitmap(bitmap, w, h, true);
        return Bitmap.createScaledBitmap(small, bitmap.getWidth(), bitmap.getHeight(), true);
    }

    public static boolean isActivityRunning(Context context, Class<?> activityClass) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null || activityClass == null) {
            return false;
        }
        // Looks through this app's own tasks and matches the class name against each task's base
        // and top activity, so an activity in the middle of a stack is not found.
        for (ActivityManager.AppTask task : am.getAppTasks()) {
            ActivityManager.RecentTaskInfo info = task.getTaskInfo();
            if (info.baseActivity != null && activityClass.getName().equals(info.baseActivity.getClassName())) {
                return true;
            }
            if (info.topActivity != null && activityClass.getName().equals(info.topActivity.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /** WeChat's MD5 signature over the pay request's fields in key order, with the merchant key. */
    public static String signWechatPayRequest(PayReq req) {
        // The TreeMap sorts the keys, so the signing string lists them in ascending order: appid,
        // noncestr, package, partnerid, prepayid, timestamp.
        Map<String, String> params = new TreeMap<>();
        params.put("appid", req.appId);
        params.put("noncestr", req.nonceStr);
        params.put("package", req.packageValue);
        params.put("partnerid", req.partnerId);
        params.put("prepayid", req.prepayId);
        params.put("timestamp", req.timeStamp);
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : params.entrySet()) {
            sb.append(e.getKey()).append('=').append(e.getValue()).append('&');
        }
        // The key follows the final "&" of the sorted pairs, as "key=" plus WECHAT_PAY_KEY.
        sb.append("key=").append(WECHAT_PAY_KEY);
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(sb.toString().getBytes("UTF-8"));
            // %032x pads to 32 hex digits, so a digest that starts with zero bytes keeps its full
            // length, and the result is then upper-cased. Any exception gives "".
            return String.format("%032x", new BigInteger(1, digest)).toUpperCase();
        } catch (Exception e) {
            return "";
        }
    }
}
