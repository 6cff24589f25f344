/*
 * Base activity that screens extend. It registers itself in the application's activity list from
 * onCreate until onDestroy. During creation it applies locale, theme, density and orientation, and
 * across resume and pause it runs analytics, floating-audio and rotation-observer work. Subclasses
 * adjust behaviour by overriding hook methods such as the theme, edge-to-edge padding, rating
 * dialog and back-to-main flags. Callers set share data on public fields, and showSharePopupWindow
 * then hands those fields to the share sheet. The floating audio view is added to the window
 * lazily, shown or hidden on each resume, kept above the AI button when one exists, and removed on
 * destroy.
 */
package com.daltetec.com.xichuangzhu;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.List;

import cn.jzvd.JZVideoPlayer;

import com.daltetec.com.xichuangzhu.audios.AudioPlayer;
import com.daltetec.com.xichuangzhu.audios.FloatPlayView;
import com.daltetec.com.xichuangzhu.observer.RotationObserver;
import com.daltetec.com.xichuangzhu.playback.SpeechPlayer;
import com.daltetec.com.xichuangzhu.sheet.TextFontBottomSheet;
import com.daltetec.com.xichuangzhu.utils.AppConstants;
import com.daltetec.com.xichuangzhu.utils.CommonUtils2;
import com.daltetec.com.xichuangzhu.utils.LogUtils;
import com.daltetec.com.xichuangzhu.utils.NightModeUtils;
import com.daltetec.com.xichuangzhu.utils.RotationUtils;
import com.daltetec.com.xichuangzhu.utils.ScreenUtils;
import com.daltetec.com.xichuangzhu.utils.ScreenUtils2;
import com.daltetec.com.xichuangzhu.utils.StatusBarDarkMode;
import com.daltetec.com.xichuangzhu.utils.ToastUtils;
import com.daltetec.com.xichuangzhu.utils.WindowLayoutHelper;
import com.daltetec.com.xichuangzhu.widget.RateAppDialog;
import com.daltetec.com.xichuangzhu.widget.ShareBottomSheetDialog;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.UMShareAPI;
import com.valdafen.commonlib.api.CloudApi;
import com.valdafen.commonlib.utils.AppUtils;

import com.daltetec.com.xichuangzhu.utils.LocaleHelper;
import com.daltetec.com.xichuangzhu.utils.ThemeHelper;

import xyz.lorvavo.skinsprite.app.SkinnableActivity;

public abstract class XCZBaseFragmentActivity extends SkinnableActivity {
    /**
     * Share payload read by showSharePopupWindow, which passes it to
     * ShareBottomSheetDialog.showShare together with shType, targetUrl, userImg, drawable,
     * screenShotView and isAdd, so callers set these before opening the sheet.
     */
    public String title;
    public String content;
    public Bitmap bitmap;
    public int drawable;
    public boolean screenShotMeasureContent = false;
    public View screenShotView;
    public int isAdd = 0;
    public String targetUrl = "";//分享跳转链接
    public String userImg = "";
    public int shType = 0;
    /**
     * Created and added to mWindowManager by initPlayer; it is null before that, after
     * destroyPlayer, and after a failed add.
     */
    private FloatPlayView floatPlayView;
    private WindowManager mWindowManager;
    private String actLable;
    /**
     * Watches the system auto-rotate setting only between onResume and onPause, and reapplies the
     * orientation when that setting changes.
     */
    RotationObserver autoRotateObserver;
    /**
     * Applied before super.onCreate; returning 0 skips setTheme.
     */
    protected int getActivityTheme() {
        return R.style.AppTheme;
    }

    protected boolean backToMain() {
        return true;
    }

    protected boolean needCheckPrivacy(){
        return true;
    }

    /** 是否显示邀请评分弹窗。各栏目 Activity 按需覆盖。 */
    protected boolean shouldShowInviteRatingDialog() {
        return true;
    }

    /**
     * Read in onCreate: when true, the status bar's dark setting follows the system night mode.
     */
    protected Boolean getStatusbar(){
        return true;
    }

    @Override
    protected void attachBaseContext(Context base) {
        // Wrapping the base context lets the resources built for this activity use the locale
        // chosen by LocaleHelper.
        super.attachBaseContext(LocaleHelper.wrapContext(base));
    }

    @Override
    public Resources getResources() {
        Resources res = super.getResources();
        // The locale is applied to the returned Resources on every call, not only once at
        // creation.
        LocaleHelper.applyToResources(res);
        return res;
    }

    private void disableAutofillOnSecondaryUser() {
        // Opt out of autofill for non-primary users; the primary user keeps autofill available.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Android gives each user a uid range of 100000, so the quotient is the user id. For
            // example, uid 1010123 gives user 10, so the whole decor tree is excluded from
            // autofill; user 0 is left unchanged.
            int userId = android.os.Process.myUid() / 100000;
            if (userId != 0) {
                getWindow().getDecorView().setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO_EXCLUDE_DESCENDANTS);
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Exceptions from touch dispatch are sorted by message. A pointerIndex
        // IllegalArgumentException returns false (event not handled), the listed SecurityException
        // messages return true (event handled), and any other exception is rethrown.
        try {
            return super.dispatchTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            String message = e.getMessage();
            if (message != null && message.contains("pointerIndex")) {
                return false;
            }
            throw e;
        } catch (SecurityException e) {
            String message = e.getMessage();
            if (message != null && (message.contains("INTERACT_ACROSS_USERS") || message.contains("isUserUnlockingOrUnlocked"))) {
                return true;
            }
            throw e;
        }
    }

    @Override
    public void setDayNightMode(int daynightMode) {
        super.setDayNightMode(daynightMode);
        // The window background and theme style are updated before open font sheets and dialogs
        // are refreshed, so those redraw against the new mode.
        NightModeUtils.applyWindowBackground(this);
        NightModeUtils.applyThemeStyle(this);
        refreshOpenFontPreviewLists();
    }

    protected void refreshOpenFontPreviewLists() {
        refreshOpenFontPreviewLists(getSupportFragmentManager());
    }

    private void refreshOpenFontPreviewLists(FragmentManager fragmentManager) {
        // A null manager ends the recursion. Each fragment's child manager is also walked, so
        // sheets and dialogs nested inside other fragments are refreshed too.
        if (fragmentManager == null) return;
        List<Fragment> fragments = fragmentManager.getFragments();
        for (Fragment fragment : fragments) {
            if (fragment instanceof TextFontBottomSheet) {
                ((TextFontBottomSheet) fragment).refreshFontPreviews();
            }
            if (fragment instanceof DialogFragment) {
                Dialog dialog = ((DialogFragment) fragment).getDialog();
                // Dialogs that are not yet created or have no window are skipped.
                if (dialog != null && dialog.getWindow() != null) {
                    applyDayNightForView(dialog.getWindow().getDecorView());
                }
            }
            refreshOpenFontPreviewLists(fragment.getChildFragmentManager()); // 递归处理子 Fragment
        }
    }

    protected boolean padEdgeToEdgeSystemBars() {
        return true;
    }

    protected boolean padEdgeToEdgeNavigationBar() {
        return true;
    }

    protected void changeDensity(DisplayMetrics displayMetrics, Configuration configuration) {
        // Uses the shorter side, so portrait and landscape get the same density; e.g. 1600x2560
        // gives 1600, which falls in the 1080 band and sets 480 dpi. Bands are checked from
        // largest down, and below 720 nothing changes.
        int screenWidth = Math.min(displayMetrics.widthPixels, displayMetrics.heightPixels);
        if (screenWidth >= 2160) {
            displayMetrics.densityDpi = 640;
            configuration.densityDpi = 640;
            return;
        }
        if (screenWidth >= 1080) {
            displayMetrics.densityDpi = 480;
            configuration.densityDpi = 480;
            return;
        }
        if (screenWidth >= 720) {
            displayMetrics.densityDpi = 320;
            configuration.densityDpi = 320;
        }
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        // Edge-to-edge handling runs after the content view exists, using the flags from the two
        // padding hooks; both overloads do the same.
        ThemeHelper.applyEdgeToEdge(this, padEdgeToEdgeSystemBars(), padEdgeToEdgeNavigationBar());
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        ThemeHelper.applyEdgeToEdge(this, padEdgeToEdgeSystemBars(), padEdgeToEdgeNavigationBar());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Registered first so the application's list holds this activity until onDestroy removes
        // it.
        XichuangzhuApplication.activities.add(this);
        // SDK 尚未初始化时，在页面入口补做一次初始化
        if (!XichuangzhuApplication.sdkInitialized) {
            // Runs before initShareApi at the end of onCreate, because initShareApi reads
            // sdkInitialized.
            XichuangzhuApplication app = XichuangzhuApplication.resolveInstance(this);
            if (app != null) app.initIfNeeded(false);
        }
        int activityTheme = getActivityTheme();
        if (activityTheme != 0) {
            // setTheme and ThemeHelper.applyTheme must come before super.onCreate, because the
            // theme is read when the window and views are first built.
            setTheme(activityTheme);
        }
        ThemeHelper.applyTheme(this);
        super.onCreate(savedInstanceState);
        setOritationConfig();
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        Configuration configuration = getResources().getConfiguration();
        // Only large screens get a densityDpi band from changeDensity, which updateConfiguration
        // then pushes into the resources.
        if (ScreenUtils.isLargeScreen(this)) {
            changeDensity(displayMetrics, configuration);
            getResources().updateConfiguration(configuration, displayMetrics);
        }
        // 初始化 观察者
        autoRotateObserver = new RotationObserver(getContentResolver(), new RotationObserver.OnRotationChangeListener() {
            @Override
            public void onRotationChanged(boolean isAutoRotateOn) {
                Log.d("==============","自动旋转状态变化: " + (isAutoRotateOn ? "开启" : "关闭"));

                // 自动旋转状态变化时更新方向
                updateOrientation(XCZBaseFragmentActivity.this);
            }
        });
        RotationObserver.isAutoRotateEnabled(this);

        XichuangzhuApplication application = XichuangzhuApplication.resolveInstance(this);
        if (application != null) {
            application.onActivityLaunched(this);
        }
        //状态栏字体颜色切换
        if (getStatusbar()) {
            //白天时改变字体颜色（黑色）
            if (NightModeUtils.isSystemNightOn(this)){
                StatusBarDarkMode.clearDarkStatusBar(this);
            } else {
                StatusBarDarkMode.setDarkStatusBar(this);
            }
        }

        initShareApi();
    }

    static void updateOrientation(XCZBaseFragmentActivity context) {
        context.setOritationConfig();
    }
    private void setOritationConfig() {
        // Non-PC devices are always requested portrait. In PC mode an existing USER or FULL_USER
        // request is kept as it is, so a later auto-rotate change does not switch between them;
        // otherwise FULL_USER is chosen when auto-rotate is on and USER when it is off.
        int orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        boolean isPc = ScreenUtils2.isPcMode(this);
        if (isPc) {
            if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_FULL_USER||getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_USER) {
                return;
            }
            if (RotationUtils.isAutoRotateOn(this)) {
                orientation = ActivityInfo.SCREEN_ORIENTATION_FULL_USER;
            } else {
                orientation = ActivityInfo.SCREEN_ORIENTATION_USER;
            }
        }
        // Skips the call when the current request already matches.
        if (getRequestedOrientation() != orientation) {
            setRequestedOrientation(orientation);
        }
    }

    private UMShareAPI mShareAPI;
    private ShareBottomSheetDialog shareSheet;
    protected void initShareApi() {
        // mShareAPI stays null until the SDK is initialized; initSharePopupWindow can call this
        // again later.
        if (XichuangzhuApplication.sdkInitialized) {
            mShareAPI = UMShareAPI.get(this);
        }
    }

    public void showSharePopupWindow() {
        // Returns without a sheet if the activity is finishing or checkLoginOrRedirect returns
        // false. Each call builds a new sheet and replaces shareSheet, so hideAlert only reaches
        // the latest one.
        if (isFinishing()) return;
        if (!CommonUtils2.checkLoginOrRedirect(this)) {
            return;
        }
        shareSheet = new ShareBottomSheetDialog(this);
        shareSheet.showShare(shType, targetUrl, userImg, title, content, bitmap, drawable, screenShotView, isAdd);
        shareSheet.show();
    }

    private com.daltetec.com.xichuangzhu.widget.MenuDialog.Builder menuSheet;
    /** Shows the menu items; a tap closes the menu and goes to the listener. */
    public void showSharePopupWindow(List<String> menus, final android.widget.AdapterView.OnItemClickListener listener) {
        if (isFinishing()) return;
        // A new builder per call replaces menuSheet, so the item callback dismisses the menu it
        // belongs to.
        menuSheet = new com.daltetec.com.xichuangzhu.widget.MenuDialog.Builder(this);
        menuSheet.showItem(menus, (parent, view, position, id) -> {
            menuSheet.dismiss();
            listener.onItemClick(parent, view, position, id);
        });
    }

    /**
     * This method and the next two only forward to their matching methods.
     */
    public void initSharePopupWindow() {
        initShareApi();
    }

    public void showSharePopWindow() {
        showSharePopupWindow();
    }

    public void showFloatPlay() {
        showFloatPlayer();
    }

    /** Closes the share sheet, when one is open. */
    public void hideAlert() {
        if (shareSheet != null && shareSheet.isShowing()) {
            shareSheet.dismiss();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Umeng session calls are paired here and in onPause, and both are gated on
        // sdkInitialized.
        if (XichuangzhuApplication.sdkInitialized) {
            MobclickAgent.onResume(this);
        }
        // The float player is shown when there is current audio and its float mode is enabled, or
        // whenever speech playback is running; otherwise it is hidden but not removed.
        boolean needShow = AudioPlayer.getInstance().hasCurrentAudio()&&AudioPlayer.getInstance().isFloatPlayerEnabled();
        if (SpeechPlayer.getInstance().isSpeaking()) {
            needShow = true;
        }
        if (!needShow) {
            closeAudio();
        } else {
            showFloatPlayer();
        }
        // Rating is attempted only when a user name is cached and the subclass allows it, and then
        // only through showRateDialogIfNeeded.
        if (!TextUtils.isEmpty(AppConstants.cachedUserName) && shouldShowInviteRatingDialog()) {
            RateAppDialog.showRateDialogIfNeeded(this);
        }
        if (autoRotateObserver!=null){
            autoRotateObserver.startObserving(this);
        }
    }

    public void onComeBackForFinish(View v) {
        // Its signature fits a layout onClick handler; the tap goes through the back dispatcher,
        // so registered back callbacks get it first.
        getOnBackPressedDispatcher().onBackPressed();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (XichuangzhuApplication.sdkInitialized) {
            MobclickAgent.onPause(this);
        }
        if (autoRotateObserver != null) autoRotateObserver.stopObserving();
    }

    public void showToastInfo(String toast) {
        ToastUtils.showToast(CloudApi.convertText(toast));
    }

    protected boolean isActive() {
        return !isDestroyed() && !isFinishing();
    }

    public void initPlayer() {
        // TYPE_APPLICATION ties the view to this activity's window. FLAG_NOT_FOCUSABLE with
        // FLAG_NOT_TOUCH_MODAL lets touches outside the view, and key input, reach the activity.
        mWindowManager = (WindowManager) getWindowManager();
        WindowManager.LayoutParams xfloatingParams = new WindowManager.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_APPLICATION,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                PixelFormat.TRANSLUCENT);
        xfloatingParams.gravity = Gravity.LEFT | Gravity.TOP;
        // AppConstants.scrollPosition and AppConstants.retryCount are used as x and y only when
        // both are nonzero. Otherwise the view sits 70dp in from the right and 145dp up from the
        // bottom; e.g. on a 1080-wide screen at 3x density, x is 1080 - 210 = 870.
        if (AppConstants.scrollPosition == 0 || AppConstants.retryCount == 0) {
            xfloatingParams.x = (ScreenUtils.getScreenWidth(this) - ScreenUtils.dpToPx(this, 70));
            xfloatingParams.y = (ScreenUtils.getScreenHeight(this) - ScreenUtils.dpToPx(this,145));
        } else {
            xfloatingParams.x = AppConstants.scrollPosition;
            xfloatingParams.y = AppConstants.retryCount;
        }
        try {
            floatPlayView = new FloatPlayView(this, xfloatingParams);
            // Added hidden for showFloatPlayer to reveal. If creation or addView throws,
            // floatPlayView is reset to null, and the next showFloatPlayer tries again.
            floatPlayView.setVisibility(View.GONE);
            mWindowManager.addView(floatPlayView, xfloatingParams);
        } catch (Exception ignored) {
            floatPlayView = null;

        }
    }

    public void closeAudio() {
        // Only hides the view; it stays attached to the window until destroyPlayer runs.
        if (mWindowManager != null && floatPlayView != null) {
            floatPlayView.hide();
        }
    }

    public void destroyPlayer() {
        try {
            if (floatPlayView != null) {
                floatPlayView.hide();
                if (mWindowManager != null) {
                    // Runs from onDestroy. Clearing the field afterwards means a later
                    // showFloatPlayer would build a new view.
                    mWindowManager.removeViewImmediate(floatPlayView);
                }
                floatPlayView = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        try {
            // Start here is paired with stop in onStop, and any Throwable from either is ignored
            // so the lifecycle continues.
            WindowLayoutHelper.start(this);
        } catch (Throwable ignored) {
        }
        disableAutofillOnSecondaryUser();
    }

    public void showFloatPlayer() {
        if (floatPlayView == null) {
            initPlayer();
        }
        if (floatPlayView != null) {
            floatPlayView.show();
            // Posted so the positioning runs after the view is shown and laid out.
            floatPlayView.post(() -> XCZBaseFragmentActivity.this.applyFloatAboveAiFab());
        }
    }

    public void refreshFloatPlayerTheme() {
        if (floatPlayView != null) {
            floatPlayView.applyBackground();
        }
    }

    private void applyFloatAboveAiFab() {
        View fab = findViewById(R.id.ai_fab);
        // Does nothing unless this layout has an ai_fab view that is currently shown.
        if (floatPlayView == null || fab == null || !fab.isShown()) {
            return;
        }
        // If either view has no size yet, the check is retried after layout on the view still
        // unmeasured: floatPlayView when the fab already has width, otherwise the fab.
        if (fab.getWidth() <= 0 || fab.getHeight() <= 0 || floatPlayView.getWidth() <= 0 || floatPlayView.getHeight() <= 0) {
            View reference = fab.getWidth() > 0 ? floatPlayView : fab;
            reference.post(() -> XCZBaseFragmentActivity.this.applyFloatAboveAiFab());
            return;
        }

        // The gap defaults to 12dp. If a visible AI input panel sits below the fab, the gap
        // becomes the positive distance from the fab's bottom to the panel's top.
        int gap = ScreenUtils.dpToPx(this, 12);
        int[] fabLocation = new int[2];
        fab.getLocationOnScreen(fabLocation);
        View aiPanel = findViewById(R.id.ai_input_panel);
        if (aiPanel != null && aiPanel.isShown() && aiPanel.getHeight() > 0) {
            int[] panelLocation = new int[2];
            aiPanel.getLocationOnScreen(panelLocation);
            int panelGap = panelLocation[1] - (fabLocation[1] + fab.getHeight());
            if (panelGap > 0) {
                gap = panelGap;
            }
        }
        int[] floatLocation = new int[2];
        floatPlayView.getLocationOnScreen(floatLocation);

        // A screen position of (0,0) is treated as not yet placed, and the check is retried later.
        if (floatLocation[0] == 0 && floatLocation[1] == 0) {
            floatPlayView.post(() -> XCZBaseFragmentActivity.this.applyFloatAboveAiFab());
            return;
        }

        // Centres the float horizontally on the fab and puts its bottom gap pixels above the fab's
        // top, clamped to at least 80dp from the screen top. E.g. fab top 2000, gap 36 and float
        // height 150 give targetY 1814, so a float now at y 1700 moves down 114.
        int targetX = fabLocation[0] + (fab.getWidth() - floatPlayView.getWidth()) / 2;
        int targetY = fabLocation[1] - gap - floatPlayView.getHeight();
        if (targetY < ScreenUtils.dpToPx(this, 80)) {
            targetY = ScreenUtils.dpToPx(this, 80);
        }
        floatPlayView.moveBy(targetX - floatLocation[0], targetY - floatLocation[1]);
    }

    @Override
    protected void onStop() {
        try {
            WindowLayoutHelper.stop(this);
        } catch (Throwable ignored) {
        }
        // All JZ video players are released before super.onStop.
        JZVideoPlayer.releaseAllVideos();
        super.onStop();
    }

    @Override
    public void finish() {
        // When backToMain returns false, the activity finishes without calling launchMainIfNeeded.
        // The log line is written only when that call returns true.
        if (backToMain()) {
            if (AppUtils.launchMainIfNeeded(this)) {
                LogUtils.e("back to main");
            }
        }
        super.finish();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // The locale is forced onto the incoming configuration before super handles it, then
        // reapplied to the base resources afterwards.
        LocaleHelper.applyToConfiguration(newConfig);
        super.onConfigurationChanged(newConfig);
        LocaleHelper.applyToResources(super.getResources());
    }

    @Override
    public void onBackPressed() {
        if (JZVideoPlayer.backPress()) {
            // 视频先消费一次返回键。
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes initPlayer and the registration made at the start of onCreate.
        destroyPlayer();
        XichuangzhuApplication.activities.remove(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results reach the Umeng share API only if initShareApi obtained it.
        if (mShareAPI != null) mShareAPI.onActivityResult(requestCode, resultCode, data);
    }

}
