/*
 * In onCreate, publishes itself through several static context fields and library hooks, sets up
 * the image loader, the cloud backend, the reader host and night mode, and then calls
 * initIfNeeded. Fonts load there once. The SDKs start only when consent is passed in or the
 * PRIVACY_SHOW preference is already stored, so a later call with consent can start SDKs that were
 * skipped at launch. Typefaces and the text mode are read from preferences on first use and cached
 * in fields. A ReadyCallback reaches the first screen whether it is registered before or after
 * notifyReady.
 */
package com.daltetec.com.xichuangzhu;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.daltetec.com.xichuangzhu.model.Agent;
import com.daltetec.com.xichuangzhu.push.MyCustomReceiver;
import com.daltetec.com.xichuangzhu.utils.FileUtils;
import com.daltetec.com.xichuangzhu.utils.FontManager;
import com.daltetec.com.xichuangzhu.utils.LogUtils;
import com.daltetec.com.xichuangzhu.utils.NightModeUtils;
import com.daltetec.com.xichuangzhu.utils.ReceiverCompat;
import com.daltetec.com.xichuangzhu.utils.SharedPreferenceUtils;
import com.daltetec.com.xichuangzhu.utils.ToastUtils;
import com.drarovex.sdk.search.JuDianSearchManager;
import com.valdafen.commonlib.api.LeanCloudSetup;
import com.valdafen.commonlib.oss.OssManager;
import com.valdafen.commonlib.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's Application: holds the app context, the open activities, the text mode (simplified
 * "1" or traditional "2") and the typefaces of the chosen font groups. The SDKs that need the
 * user's consent (PRIVACY_SHOW) are started by initSdkIfConsented; the flavors hook in through
 * onBeforeSdkInit, onSdkInit and onSdkReady.
 */
public class XichuangzhuApplication extends Application {

    public interface ReadyCallback {
        void onReady();
    }

    /**
     * Set in onCreate, and null before the Application is created.
     */
    public static XichuangzhuApplication instance;
    public static Context appContext;
    public static Context mContext;
    public static Context context;
    public static Context n;
    /**
     * Static, so it survives across instances. Once it is true, initSdkIfConsented returns at
     * once.
     */
    public static boolean sdkInitialized;

    /** Token of the dictionary SDK (com.drarovex); the local dictionary server does not check it. */
    static final String JUDIAN_TOKEN = "YOUR_JUDIAN_TOKEN";
    public static List<Activity> activities = new ArrayList<>();
    public static List<Agent> agents;
    public static List<Agent> agentList;

    /**
     * Slot 0 is unused because the system font needs no asset. Slots 1 and 2 are the asset paths
     * read by getTypefaceHuaWenWyue and getTypefaceHuaWenFangSong.
     */
    private static final String[] PRESET_ASSET_FONTS = {null, "fonts/wyue.otf", "fonts/syst.otf"};

    /**
     * Null until getTextMode first reads the preference.
     */
    private String textMode;
    private boolean initialized;
    private boolean ready;
    private ReadyCallback readyCallback;
    private Typeface mainTypeface;
    private Typeface poetryTypeface;
    private Typeface shareTypeface;
    private Typeface typefaceHuaWenWyue;
    private Typeface typefaceHuaWenFangSong;

    public static XichuangzhuApplication getInstance() {
        return instance;
    }

    public static Context getAppContext() {
        return appContext;
    }

    /** The running Application when it is this class, otherwise the static instance. */
    public static XichuangzhuApplication resolveInstance(Context context) {
        // For a null context, or any other Application class, the static instance is returned
        // instead, and it is null before onCreate.
        if (context != null && context.getApplicationContext() instanceof XichuangzhuApplication) {
            return (XichuangzhuApplication) context.getApplicationContext();
        }
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        appContext = this;
        mContext = this;
        context = this;
        n = this;
        // Several libraries keep their own static context. Each one is set before the setup calls
        // that follow.
        AppUtils.appContext = this;
        app.util.AppUtils.context = this;
        OssManager.context = this;
        ToastUtils.setApplication(this);
        // the audio player's notification loads the reader's avatar through Universal Image Loader
        com.nostra13.universalimageloader.core.ImageLoader.getInstance().init(
                com.nostra13.universalimageloader.core.ImageLoaderConfiguration.createDefault(this));
        LeanCloudSetup.init(this);
        app.reader.prefs.NoticeFormatter.setHost(new com.daltetec.com.xichuangzhu.reader.ReaderNavigator());
        // Application.onCreate runs before any activity is created, so the first screen already
        // starts under the chosen night mode.
        NightModeUtils.applyDefaultNightMode(this);
        // The hook runs before initIfNeeded, so whatever a subclass does here comes before both
        // font loading and any SDK start.
        onBeforeSdkInit();
        // false means that at launch the SDKs start only if PRIVACY_SHOW was stored on an earlier
        // run.
        initIfNeeded(false);
    }

    /** Runs once: the SDK start when the user already agreed to the privacy terms, and the fonts. */
    public void initIfNeeded(boolean consentGiven) {
        // Fonts load on the first call only. The SDK step after it runs on every call and guards
        // itself.
        if (!initialized) {
            initialized = true;
            loadFontSettings();
        }
        initSdkIfConsented(consentGiven);
    }

    /** Starts the SDKs once the privacy terms were accepted (now, or on an earlier launch). */
    public void initSdkIfConsented(boolean consentGiven) {
        if (sdkInitialized) {
            return;
        }
        // When this call brings no consent, the stored PRIVACY_SHOW flag decides. If neither is
        // set, nothing starts and sdkInitialized stays false, so a later call with true can still
        // start the SDKs.
        if (!consentGiven && !AppPrefs.getBoolean2(this, "PRIVACY_SHOW")) {
            return;
        }
        // Set before the SDK calls, so any later call returns early, even when one of those calls
        // throws.
        sdkInitialized = true;
        // The dictionary SDK starts first. onSdkInit and then onSdkReady follow one after the
        // other on the calling thread.
        JuDianSearchManager.INSTANCE.sdkInit(JUDIAN_TOKEN, this);
        onSdkInit();
        onSdkReady();
    }

    protected void onBeforeSdkInit() {
    }

    protected void onSdkInit() {
    }

    protected void onSdkReady() {
    }

    public void onActivityLaunched(Activity activity) {
        LogUtils.d("XichuangzhuApplication", "launched " + activity.getClass().getSimpleName());
    }

    public static boolean isMainProcess(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // When the process list is not available, the caller is treated as the main process.
        if (am == null || am.getRunningAppProcesses() == null) {
            return true;
        }
        int pid = android.os.Process.myPid();
        for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
            if (info.pid == pid) {
                // The main process carries the package name as its process name, and any other
                // process of the app has a different name.
                return context.getPackageName().equals(info.processName);
            }
        }
        // Finding no entry for this pid also counts as the main process.
        return true;
    }

    public static void addActivity(Activity activity) {
        // Adding the same activity again is ignored, so each activity appears once.
        if (!activities.contains(activity)) {
            activities.add(activity);
        }
    }

    public static void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    public static void finishAllActivities() {
        // The loop goes over a copy, so any removeActivity call made while activities finish does
        // not disturb it. The list is cleared afterwards in any case.
        for (Activity activity : new ArrayList<>(activities)) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        activities.clear();
    }

    // ── text mode: "1" simplified, "2" traditional ──

    public String getTextMode() {
        if (textMode == null) {
            Object stored = SharedPreferenceUtils.get(this, SharedPreferenceUtils.KEY_TRADITIONAL_KEY);
            // A stored value that is missing, not a String, or empty gives "1". The result is
            // cached and not read again until setTextMode changes it.
            textMode = stored instanceof String && !TextUtils.isEmpty((String) stored) ? (String) stored : "1";
        }
        return textMode;
    }

    public void setTextMode(String mode) {
        // The cache and the preference are updated together, so getTextMode needs no new read.
        textMode = mode;
        SharedPreferenceUtils.save(this, mode, SharedPreferenceUtils.KEY_TRADITIONAL_KEY);
    }

    /**
     * getStoredValue, getFanjian, getLanguage and getUserType all return the same text mode.
     */
    public String getStoredValue() {
        return getTextMode();
    }

    public void setStoredValue(String mode) {
        setTextMode(mode);
    }

    public String getFanjian() {
        return getTextMode();
    }

    public String getLanguage() {
        return getTextMode();
    }

    public String getUserType() {
        return getTextMode();
    }

    public boolean isSimplifiedMode() {
        // Any value other than "2", including an unexpected one such as "3", counts as simplified.
        return !"2".equals(getTextMode());
    }

    public boolean isStandardTextMode() {
        return isSimplifiedMode();
    }

    // ── comment draft ──

    public String getCommentDraft() {
        return SharedParametersService.getStringValue(this, SharedParametersService.KEY_COMMENT_DRAFT);
    }

    public void saveCommentDraft(String draft) {
        SharedParametersService.saveStringValue(this, SharedParametersService.KEY_COMMENT_DRAFT, draft);
    }

    // ── fonts ──

    public int getFontStyle() {
        return SharedParametersService.getFontStyle(this);
    }

    public String getFontGroupId() {
        return AppPrefs.getString3(this, AppPrefs.fontGroup);
    }

    public String getPoetryFontGroupId() {
        return AppPrefs.getString3(this, AppPrefs.fontGroupPoetry);
    }

    /** Loads the typefaces of the main and poetry font groups. */
    public void loadFontSettings() {
        // Loads the main, then the poetry, then the share typeface. The font preferences are read
        // only here and in the lazy getters, so a changed preference takes effect after this
        // method, refreshTypeface or refreshFontGroup runs.
        mainTypeface = loadTypeface(getFontGroupId(), AppPrefs.getString3(this, AppPrefs.fontId));
        loadPoetryFontsLocked();
        loadShareFontSetting();
    }

    /**
     * Synchronized on the Application, so two threads reloading the poetry font do not interleave.
     */
    public synchronized void loadPoetryFontsLocked() {
        poetryTypeface = loadTypeface(getPoetryFontGroupId(), AppPrefs.getString3(this, AppPrefs.fontIdPoetry));
    }

    public void loadShareFontSetting() {
        // FontManager's sync runs before the share font preferences are read.
        FontManager.ensurePoetryShareSynced(this);
        shareTypeface = loadTypeface(AppPrefs.getString3(this, AppPrefs.fontGroupPoetryShare),
                AppPrefs.getString3(this, AppPrefs.fontIdPoetryShare));
    }

    public void loadFontsForSpell() {
        loadPoetryFontsLocked();
    }

    public void refreshTypeface() {
        loadFontSettings();
    }

    public void refreshFontGroup() {
        loadFontSettings();
    }

    public Typeface getMainTypeface() {
        // A null cache reloads all three typefaces, not only the main one.
        if (mainTypeface == null) {
            loadFontSettings();
        }
        return mainTypeface;
    }

    public Typeface getTypeface() {
        return getMainTypeface();
    }

    public Typeface getPoetryTypeface() {
        if (poetryTypeface == null) {
            loadPoetryFontsLocked();
        }
        return poetryTypeface;
    }

    public Typeface getShareTypeface() {
        if (shareTypeface == null) {
            loadShareFontSetting();
        }
        return shareTypeface;
    }

    public Typeface getTypefaceHuaWenWyue() {
        if (typefaceHuaWenWyue == null) {
            // Loaded from the asset once and cached. A failed load caches Typeface.DEFAULT, so it
            // is not tried again.
            typefaceHuaWenWyue = assetTypeface(PRESET_ASSET_FONTS[1]);
        }
        return typefaceHuaWenWyue;
    }

    public Typeface getTypefaceHuaWenFangSong() {
        if (typefaceHuaWenFangSong == null) {
            typefaceHuaWenFangSong = assetTypeface(PRESET_ASSET_FONTS[2]);
        }
        return typefaceHuaWenFangSong;
    }

    /**
     * The three preset groups are the system font and the two bundled fonts; any other group
     * uses the downloaded file named by fontId, or the system font when it is missing.
     */
    private Typeface loadTypeface(String groupId, String fontId) {
        // An empty group id and the first preset both give the system font.
        if (TextUtils.isEmpty(groupId) || FontManager.FIRST_PRESET_FONT_ID.equals(groupId)) {
            return Typeface.DEFAULT;
        }
        if (FontManager.SECOND_PRESET_FONT_ID.equals(groupId)) {
            return getTypefaceHuaWenWyue();
        }
        if (FontManager.THIRD_PRESET_FONT_ID.equals(groupId)) {
            return getTypefaceHuaWenFangSong();
        }
        try {
            // A null or empty fontId is turned away by the check below. A missing file, or a
            // createFromFile that throws, ends in Typeface.DEFAULT.
            String path = FileUtils.getFontDirectory() + fontId;
            if (!TextUtils.isEmpty(fontId) && FileUtils.exists(path)) {
                return Typeface.createFromFile(path);
            }
        } catch (Exception e) {
            LogUtils.e("XichuangzhuApplication", "font " + fontId + ": " + e);
        }
        return Typeface.DEFAULT;
    }

    private Typeface assetTypeface(String asset) {
        try {
            return Typeface.createFromAsset(getAssets(), asset);
        } catch (Exception e) {
            return Typeface.DEFAULT;
        }
    }

    // ── ready state (fonts and data loaded by the first screen) ──

    public void setReadyCallback(ReadyCallback callback) {
        readyCallback = callback;
        // A callback set after notifyReady runs at once on the caller's thread. A callback set
        // before it waits for notifyReady.
        if (ready && callback != null) {
            callback.onReady();
        }
    }

    public void notifyReady() {
        ready = true;
        // Copied to a local so the posted task uses the callback set at notify time. It runs on a
        // later pass of the main looper, even when notifyReady is called on the main thread.
        final ReadyCallback callback = readyCallback;
        if (callback != null) {
            new Handler(Looper.getMainLooper()).post(callback::onReady);
        }
    }

    // ── push ──

    public void registerLeanPushReceiver() {
        // Registered on the Application context, so the receiver is tied to the process and not to
        // any activity.
        IntentFilter filter = new IntentFilter("com.daltetec.com.xichuangzhu");
        ReceiverCompat.registerReceiver(this, new MyCustomReceiver(), filter);
    }
}
