/*
 * Holds process-wide app state as mutable static fields (cached user details, login and first-run
 * flags, tab and scroll positions, theme, ad and update state) alongside fixed constants: page
 * addresses, activity request codes, SMS operation names, stored-value keys, text separators and
 * asset paths. The mutable fields are plain statics shared by every class in the process, with no
 * locking or persistence here. A new process resets each of them to its initializer.
 */
package com.daltetec.com.xichuangzhu.utils;

import com.daltetec.com.xichuangzhu.model.Ad;

import java.util.List;

public class AppConstants {

    /**
     * Kept only in memory. Nothing in this class fills these fields or clears them on logout.
     */
    public static String cachedUserName = "";
    public static String cachedAvatarUrl = "";
    public static String cachedPhoneNumber = "";
    public static boolean pendingSync = false;
    public static boolean isLoggedIn = false;
    /**
     * Both flags start false. Until some code sets isLoginChecked, a false isLoggedIn cannot be
     * told apart from a login state that was never checked.
     */
    public static boolean isLoginChecked = false;
    public static boolean isFirstRun = false; // 是否是首次使用
    /**
     * These are compile-time constants, so classes that read them get the value copied in when
     * they are compiled. After changing one, rebuild every class that uses it.
     */
    public static final String termsUrl = "http://www.poetry-site.example/privacy/terms.html";
    public static final String privacyUrl = "http://www.poetry-site.example/privacy/privacy.html";
    public static final String childrenPrivacyUrl = "http://www.poetry-site.example/privacy/privacy-children.html";
    public static final String appPermissionUrl = "http://www.poetry-site.example/privacy/app-permission.html";
    public static final String personalInfoUrl = "http://www.poetry-site.example/privacy/per-info.html";
    public static final String sdkListUrl = "http://www.poetry-site.example/privacy/sdklist.html";
    // 上传（发布）规范
    public static final String publishUrl = "http://www.poetry-site.example/privacy/publish.html";
    public static final String membersUrl = "http://www.poetry-site.example/privacy/members.html";
    public static final String membershipFaqUrl = "https://www.poetry-site.example/membership/faq/";
    public static final String companyUrl = "http://www.poetry-site.example/company.html";
    public static final String conventionUrl = "http://www.poetry-site.example/privacy/convention.html";
    // 投诉与建议
    public static final String complaintUrl = "http://www.poetry-site.example/privacy/complaint.html";
    public static final String rechargeUrl = "http://www.poetry-app.example/recharge-android";
    public static final String aboutAppUrl = "http://www.poetry-site.example/app.html";

    public static final String dictionaryUrl = "https://www.poetry-site.example/intro/dictionary.html";

    /**
     * Both start at 0 and keep whatever value was last written, for as long as the process lives.
     */
    public static int tabIndex;
    public static int scrollPosition;


    // Constants
    public static final String QUICK_APP_TAG = "quickapp";
    /**
     * Relative path, with no leading slash.
     */
    public static final String WYUE_FONT_PATH = "fonts/wyue.otf";
    public static final String DEFAULT_COVER_URL = "http://lcfile.poetry-app.example/c3b740afe0edc90abe7e.png";
    public static final String DEFAULT_BANNER_URL = "http://bigfile.poetry-app.example/App@300.png";
    public static final String SPDB_CARD_URL = "http://web.poetry-app.example/spdb-card";


    public static boolean isFirstLaunch = false;
    public static boolean isPlaying = false;
    public static final String bulletSeparator = " • ";
    public static final String dotSeparator = " · ";
    public static final String currencySymbol = "¥";


    /**
     * Each request code has a different value (211, 212, 27, 541, 542, 5711, 5712), so one result
     * handler can tell the results apart. Each also fits in 16 bits, as request codes started from
     * fragments require. Keep new codes distinct and under 65536.
     */
    public final static int REQUEST_CODE_SIGN_IN = 211;
    public final static int REQUEST_CODE_BIND_PHONE = 212;

    public final static int REQUEST_CODE_ALBUM = 27;
    public final static int REQUEST_CODE_CAMERA = 541;
    public final static int REQUEST_CODE_CROP = 542;
    public final static int REQUEST_CODE_PAY = 5711;
    public final static int REQUEST_CODE_WECHAT = 5712;




    public static int retryCount = 0;
    /**
     * Plain string values, so a mistyped literal at a use site is not caught by the compiler. Use
     * these constants instead.
     */
    public static final String SMS_REGISTER_APP = "REGISTER_APP";
    public static final String SMS_RESET_PASSWORD = "RESET_PASSWORD";
    public static final String SMS_CHANGE_PHONE = "CHANGE_PHONE_NUM";
    public static final String SMS_BIND_PHONE = "BIND_PHONE_NUM";
    public static final String SMS_BIND_PHONE_FROM_LOGIN = "BIND_PHONE_FROM_LOGIN";

    /**
     * 是否使用过助手
     */
    public static final String HELPER_USED_KEY = "isUseHelper";
    /**
     * The key text is the identity. Renaming a key stops code from finding values saved under the
     * old name.
     */
    public static final String HELPER_TIMES_KEY = "helpTimes";
    /// AI 搜索次数的 key
    public static final String AI_SEARCH_COUNT_KEY = "ai_search_count";

    public static boolean isDarkTheme = false;


    /**
     * 是否启用广告功能
     */
    public static boolean adsEnabled = false;
    public static boolean splashShown = false;
    /**
     * adList starts null, so any code that indexes it with adIndex must check for null and for the
     * list's size first.
     */
    public static int adIndex = 0;

    public static List<Ad> adList = null;

    /**
     * Both start false, and nothing in this class ever resets them.
     */
    public static boolean isUpdating = false;
    public static boolean updateRequired = false;

    /** Set when the user's post collections changed, so their lists reload. */
    public static boolean postCollectionChanged = false;
    /** The recharge dialog was shown in this run. */
    public static boolean rechargeDialogShown = false;
}
