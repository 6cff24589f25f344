/*
 * Shows the launch screen, prepares local data in the background, and then opens either the home
 * screen or a target chosen by a cached splash image. onCreate reads deep-link query values and a
 * stored version marker. runStartupTasks prepares data off the main thread, and its result passes
 * through the privacy prompt and an optional cached image with a skip countdown before reaching
 * navigateToMain or openAdTarget. The launchStarted and startPending flags, re-checked in
 * onResume, allow only one launch and retry a launch that was blocked while the activity was not
 * resumed; every successful launch ends in finishAfterDelay, which waits extra time and frames on
 * Android 12–13. The window theme is recomputed from the window insets, or from the brightness of
 * the image being shown.
 */
package com.daltetec.com.xichuangzhu;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.Choreographer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowInsetsController;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.EdgeToEdge;
import androidx.activity.SystemBarStyle;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.splashscreen.SplashScreen;
import androidx.core.splashscreen.SplashScreenViewProvider;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.lifecycle.Lifecycle;

import cn.leancloud.LCException;
import cn.leancloud.LCUser;
import cn.leancloud.callback.FunctionCallback;

import com.daltetec.com.xichuangzhu.ads.AdLoader;
import com.daltetec.com.xichuangzhu.books.BookIntroActivity;
import com.daltetec.com.xichuangzhu.books.BooksMoreActivity;
import com.daltetec.com.xichuangzhu.market.MarketSubjectActivity;
import com.daltetec.com.xichuangzhu.mlaya.XmLyAlbumListActivity;
import com.daltetec.com.xichuangzhu.mlaya.xcz.XczTrackActivity;
import com.daltetec.com.xichuangzhu.model.AdversModel;
import com.daltetec.com.xichuangzhu.model.PostCollection;
import com.daltetec.com.xichuangzhu.model.TopicModel;
import com.daltetec.com.xichuangzhu.plan.SquareMoreActivity;
import com.daltetec.com.xichuangzhu.poetry.AncientBooksActivity;
import com.daltetec.com.xichuangzhu.poetry.BaiKeAct;
import com.daltetec.com.xichuangzhu.poetry.CatagoryListAct;
import com.daltetec.com.xichuangzhu.poetry.CatagoryMoreActivity;
import com.daltetec.com.xichuangzhu.poetry.CommentListAct;
import com.daltetec.com.xichuangzhu.poetry.ExpertGalleryActivity;
import com.daltetec.com.xichuangzhu.poetry.GameTabActivity;
import com.daltetec.com.xichuangzhu.poetry.PoetryListActivity;
import com.daltetec.com.xichuangzhu.poetry.PostSubListActivity;
import com.daltetec.com.xichuangzhu.poetry.PostSubjectActivity;
import com.daltetec.com.xichuangzhu.poetry.TopicDetailActivity;
import com.daltetec.com.xichuangzhu.poetry.TopicGameDetActivity;
import com.daltetec.com.xichuangzhu.poetry.TopicSubActivity;
import com.daltetec.com.xichuangzhu.question.RankListActivity;
import com.daltetec.com.xichuangzhu.reader.ReaderUtils;
import com.daltetec.com.xichuangzhu.springfestival.SpringFestivalActivity;
import com.daltetec.com.xichuangzhu.utils.CommonUtils2;
import com.daltetec.com.xichuangzhu.utils.DbHelper;
import com.daltetec.com.xichuangzhu.utils.FileUtils;
import com.daltetec.com.xichuangzhu.utils.IntentRouter;
import com.daltetec.com.xichuangzhu.utils.LogUtils;
import com.daltetec.com.xichuangzhu.utils.NightModeUtils;
import com.daltetec.com.xichuangzhu.utils.ObjectPrefs;
import com.daltetec.com.xichuangzhu.utils.ScreenUtils;
import com.daltetec.com.xichuangzhu.utils.ScreenUtils2;
import com.daltetec.com.xichuangzhu.widget.PrivacyDialog;
import com.valdafen.commonlib.api.CloudApi;
import com.fenrerex.reader.notch.NotchHelper;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import com.daltetec.com.xichuangzhu.utils.ThemeHelper;

public class SplashActivity extends XCZBaseFragmentActivity {
    /**
     * Extra wait before finishing on Android 12–13: LONG_DELAY_MS when the manufacturer check
     * matches, SHORT_DELAY_MS otherwise. RETRY_DELAY_MS is the pause before a failed start is
     * tried once more.
     */
    private static final long SHORT_DELAY_MS = 450L;
    private static final long LONG_DELAY_MS = 1200L;
    private static final long RETRY_DELAY_MS = 350L;
    /**
     * Frame counts waited on Android 12–13: SHORT_WAIT_FRAMES before starting the next screen and
     * LONG_WAIT_FRAMES before finishing this one. Other versions use 1 and 0.
     */
    private static final int SHORT_WAIT_FRAMES = 3;
    private static final int LONG_WAIT_FRAMES = 4;
    // 零宽字符，作为看不见的标题
    private static final String EMPTY_TITLE = "\u2060";
    /**
     * DEFAULT_SPLASH_MS is how long the tablet footer stays up when no image is shown.
     * AD_DISPLAY_MS is how long an image of kind -1 stays before going home.
     */
    private static final long DEFAULT_SPLASH_MS = 1200;
    private static final long AD_DISPLAY_MS = 800L;

    private ImageView logoView;
    private View footerView;
    private ImageView splashImageView;
    private TextView skipButton;
    private TextView hintView;
    private SplashActivity.SkipCountDownTimer skipTimer;
    private AdLoader adController;
    private SharedPreferences preferences;
    /**
     * Values from an xczapp deep link. index and sub stay 0 when they are absent or not numbers,
     * and all of them are passed to the home intent as extras.
     */
    private int linkIndex;
    private int linkSubIndex;
    private String linkChannel;
    private String linkSource;
    private HashMap<String, String> linkParams;
    private int versionCode;
    private String versionName;
    /**
     * Stays true while no image theme is applied; applyBitmapTheme sets it from the measured
     * brightness of the shown image.
     */
    private boolean isDarkImage = true;
    /**
     * The system splash view handed over by the exit-animation listener, held until
     * dismissSplashScreen or onDestroy removes it.
     */
    private SplashScreenViewProvider splashProvider;
    private Bitmap splashBitmap;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Read by the system splash's keep-on-screen condition. It starts true and is cleared by
     * dismissSplashScreen, so the system splash stays up until this screen has something to show.
     */
    private final AtomicBoolean keepSplashOnScreen = new AtomicBoolean(true);
    /**
     * startPending marks a launch that could not run because the activity was not ready, so
     * onResume retries it. launchStarted blocks a second launch once one has begun.
     * markLaunchFailed resets both.
     */
    private boolean startPending;
    private boolean launchStarted;
    /**
     * Records whether this class added FLAG_FULLSCREEN, so clearFullscreenFlag only clears a flag
     * it set itself.
     */
    private boolean fullscreenApplied;

    @Override
    protected Boolean getStatusbar() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        // The system splash is installed only outside Android 12–13, and it has to be installed
        // before super.onCreate. On Android 12–13 the flag is cleared at once, so nothing waits on
        // it.
        if (isSafeForSystemSplash()) {
            SplashScreen splashScreen = SplashScreen.installSplashScreen(this);
            splashScreen.setKeepOnScreenCondition(keepSplashOnScreen::get);
            splashScreen.setOnExitAnimationListener(provider -> holdSplashProvider(provider));
        } else {
            keepSplashOnScreen.set(false);
        }
        super.onCreate(savedInstanceState);
        clearTitle();
        Log.i("splash", "splash ~");
        NotchHelper.getInstance().setup(this);

        View content = inflateSplashLayout();
        setContentView(content);
        // Starts from the plain white theme with no insets; the theme is recomputed when the first
        // insets arrive.
        applyDefaultTheme(null);
        try {
            Intent intent = this.getIntent();
            Uri data = intent.getData();
            // Each query value is parsed in its own try block. A missing or non-numeric index
            // (Integer.parseInt throws on null) leaves it at 0, and sub, channel and from are
            // still read.
            if (data != null && "xczapp".equals(data.getScheme())) {
                try {
                    linkIndex = Integer.parseInt((data.getQueryParameter("index")));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    linkSubIndex = Integer.parseInt(data.getQueryParameter("sub"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    linkChannel = data.getQueryParameter("channel");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                linkSource = data.getQueryParameter("from");
                LogUtils.e("splash from:" + linkSource);
                linkParams = IntentRouter.uriToParamMap(data);
            }

            // The version data feeds the first-run check below. If the lookup fails, versionCode
            // stays 0.
            PackageManager packageManager = getPackageManager();
            PackageInfo packageInfo = null;
            packageInfo = packageManager.getPackageInfo(getPackageName(), 0);
            versionCode = packageInfo.versionCode;
            versionName = packageInfo.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        View logo = content.findViewById(R.id.adver_logo);
        // Views are checked by type, so if one of these ids is not an ImageView the field stays
        // null and later steps skip it.
        logoView = logo instanceof ImageView ? (ImageView) logo : null;
        footerView = content.findViewById(R.id.iv_root);
        View adver = content.findViewById(R.id.ad_imageview);
        splashImageView = adver instanceof ImageView ? (ImageView) adver : null;
        skipButton = findSkipTextView(content);
        if (logoView != null) {
            logoView.setVisibility(View.GONE);
        }
        // On smallest-width tablets the branded footer is shown at once, and the system splash is
        // dismissed after the footer's first layout pass.
        if (ScreenUtils2.isSmallestWidthTablet(this) && footerView != null) {
            footerView.setVisibility(View.VISIBLE);
            footerView.post(this::dismissSplashScreen);
        }
        setupSplashView();
        setupSkipButton();


        // "isup" holds the versionCode whose first-run work has finished. A mismatch runs the path
        // with showAd true, which later writes the current code. Example: stored 120 with current
        // 121 calls runStartupTasks(true) and then stores 121.
        preferences = getSharedPreferences("firstLogin", Context.MODE_PRIVATE);
        int isup = preferences.getInt("isup", 0);
        if (isup == versionCode) {
            runStartupTasks(false);
        } else {
            runStartupTasks(true);
        }
    }

    @Override
    public void onContentChanged() {
        super.onContentChanged();
        NightModeUtils.applyDefaultNightMode(this);
    }

    private void setupSplashView() {
        // Theme recomputation is tied to the root view's insets callback. requestApplyInsets
        // forces a first dispatch even if insets were already delivered.
        View rootView = findViewById(R.id.ad_layout);
        if (rootView == null) {
            return;
        }
        ViewCompat.setOnApplyWindowInsetsListener(rootView, (view, insets) -> onApplyInsets(view, insets));
        ViewCompat.requestApplyInsets(rootView);
    }

    private void setupSkipButton() {
        if (skipButton == null) {
            return;
        }
        // Every margin starts at 20 dp, and the right and bottom margins also add the system bar
        // insets. Example: if 20 dp is 55 px and the bottom bar is 63 px, the bottom margin is 118
        // px. The insets are returned unconsumed.
        final int marginTop = ScreenUtils.dpToPx(this, 20);
        ViewCompat.setOnApplyWindowInsetsListener(skipButton, (view, insets) -> {
            Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            params.setMargins(marginTop, marginTop, marginTop + bars.right, marginTop + bars.bottom);
            view.setLayoutParams(params);
            return insets;
        });
        ViewCompat.requestApplyInsets(skipButton);
    }

    /**
     * Returns the insets unchanged so child views still receive them.
     */
    private WindowInsetsCompat onApplyInsets(View rootView, WindowInsetsCompat insets) {
        applyWindowInsets(insets);
        return insets;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A launch deferred by navigateToMain, markLaunchFailed or tryBeginLaunch is retried once
        // the activity is resumed, posted so it runs after onResume returns. It re-enters
        // navigateToMain, so a deferred ad-target launch continues as a home launch.
        if (startPending) {
            mainHandler.post(SplashActivity.this::navigateToMain);
        }
    }

    @Override
    protected void onDestroy() {
        // Removes every pending handler task, including timeouts, delayed finishes and retries, so
        // none of them touches the activity after destruction. A held splash view is removed, and
        // any runtime error from that is ignored.
        clearFullscreenFlag();
        mainHandler.removeCallbacksAndMessages(null);
        if (skipTimer != null) {
            skipTimer.cancel();
        }
        SplashScreenViewProvider provider = splashProvider;
        splashProvider = null;
        if (provider != null) {
            try {
                provider.remove();
            } catch (RuntimeException ignored) {
            }
        }
        super.onDestroy();
        if (adController != null) {
            adController.destroy();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // On gaining focus the theme is recomputed from the current root insets. These may be
        // null, in which case applyWindowInsets skips the footer offset.
        super.onWindowFocusChanged(hasFocus);
        if (!hasFocus) {
            return;
        }
        applyWindowInsets(ViewCompat.getRootWindowInsets(getWindow().getDecorView()));
    }

    @Override
    public void onConfigurationChanged(Configuration newConfiguration) {
        // A rotation or resize changes the tablet and wide-screen checks, so the theme is
        // recomputed now and insets are requested again for the root listener.
        super.onConfigurationChanged(newConfiguration);
        applyWindowInsets(ViewCompat.getRootWindowInsets(getWindow().getDecorView()));
        View rootView = findViewById(R.id.ad_layout);
        if (rootView != null) {
            ViewCompat.requestApplyInsets(rootView);
        }
    }

    private void applyWindowInsets(WindowInsetsCompat insets) {
        // While the image is shown, its brightness decides the theme and the insets are ignored.
        // Otherwise the default theme and the tablet footer offset follow the insets.
        if (isSplashImageVisible() && splashBitmap != null) {
            applyBitmapTheme(splashBitmap);
            return;
        }
        applyDefaultTheme(insets);
        if (insets != null) {
            applyBottomInset(insets);
        }
    }

    private boolean isSplashImageVisible() {
        return splashImageView != null && splashImageView.getVisibility() == View.VISIBLE;
    }

    private void applyBitmapTheme(Bitmap bitmap) {
        // Any fullscreen flag from the default theme is dropped first. A dark image gets dark bar
        // styles with light bar content, a light image gets the reverse, and everything behind the
        // bars is made transparent.
        clearFullscreenFlag();
        splashBitmap = bitmap;
        isDarkImage = isDarkBitmap(bitmap);
        if (isDarkImage) {
            EdgeToEdge.enable(this,
                    SystemBarStyle.dark(Color.TRANSPARENT),
                    SystemBarStyle.dark(Color.TRANSPARENT));
        } else {
            EdgeToEdge.enable(this,
                    SystemBarStyle.light(Color.TRANSPARENT, Color.TRANSPARENT),
                    SystemBarStyle.light(Color.TRANSPARENT, Color.TRANSPARENT));
        }
        getWindow().setStatusBarColor(Color.TRANSPARENT);
        getWindow().setNavigationBarColor(Color.TRANSPARENT);
        getWindow().getDecorView().setBackgroundColor(Color.TRANSPARENT);
        ThemeHelper.setFullScreen(this, true);
        setSystemBarsLight(isDarkImage);
        clearTitle();
    }

    private void applyDefaultTheme(WindowInsetsCompat insets) {
        // Resets the image state so applyWindowInsets stops preferring the bitmap theme.
        isDarkImage = true;
        splashBitmap = null;
        ThemeHelper.setFullScreen(this, false);
        int c = ContextCompat.getColor(this, R.color.white);
        getWindow().getDecorView().setBackgroundColor(c);
        // From Android 15 the bars are drawn over a white scrim with navigation contrast
        // enforcement off. Older versions use the helper's default status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            EdgeToEdge.enable(this,
                    SystemBarStyle.dark(c),
                    SystemBarStyle.dark(c));
            getWindow().setNavigationBarContrastEnforced(false);
        } else {
            ThemeHelper.applyDefaultStatusBar(this);
        }
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
        clearTitle();
        // Only a wide tablet whose navigation bar is notably taller than the status-bar bottom
        // inset goes immersive. Every other case drops the fullscreen flag and uses light bar
        // content.
        if (insets != null && hasLargeBottomInset(insets)) {
            setImmersiveLayout(insets);
            return;
        }
        clearFullscreenFlag();
        setSystemBarsLight(true);
    }

    private void clearFullscreenFlag() {
        if (!fullscreenApplied) {
            return;
        }
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        fullscreenApplied = false;
    }

    /**
     * From Android 15 only the bar appearance changes. Below that, FLAG_FULLSCREEN is added and
     * recorded.
     */
    private void setImmersiveLayout(WindowInsetsCompat insets) {
        setSystemBarsLight(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            return;
        }
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        fullscreenApplied = true;
    }

    private void applyBottomInset(WindowInsetsCompat insets) {
        // Only tablets shift the footer. A hidden footer has its offset reset, so a later show
        // starts from 0.
        if (footerView == null || !ScreenUtils2.isSmallestWidthTablet(this)) {
            return;
        }
        if (footerView.getVisibility() != View.VISIBLE) {
            footerView.setTranslationY(0);
            return;
        }
        // The footer moves down by half the combined bottom inset of the status and navigation
        // bars. Example: a 48 px inset gives a 24 px shift, and 0 gives none.
        int navBottom = Math.max(insets.getInsets(WindowInsetsCompat.Type.statusBars() | WindowInsetsCompat.Type.navigationBars()).bottom, 0);
        footerView.setTranslationY(navBottom > 0 ? navBottom / 2f : 0);
    }

    private boolean hasLargeBottomInset(WindowInsetsCompat insets) {
        // True for wide tablets when the navigation bar's bottom inset exceeds the status bars'
        // bottom inset by more than 8 dp. Example: with 8 dp at 22 px, insets of 0 and 63 give
        // true, and 0 and 20 give false.
        return ScreenUtils2.isSmallestWidthTablet(this)
                && ScreenUtils2.isWideScreen(this)
                && insets != null
                && insets.getInsets(WindowInsetsCompat.Type.navigationBars()).bottom > insets.getInsets(WindowInsetsCompat.Type.statusBars()).bottom + ScreenUtils.dpToPx(this, 8);
    }

    private long getSplashDelay() {
        // Returns 0 outside Android 12–13. On those versions it returns 1200 ms when the
        // manufacturer check matches and 450 ms otherwise.
        if (!isProblematicAndroidVersion()) {
            return 0L;
        }
        return isHuaweiDevice() ? LONG_DELAY_MS : SHORT_DELAY_MS;
    }

    private void clearTitle() {
        // Called again after each theme change so the window keeps the invisible title.
        setTitle(EMPTY_TITLE);
    }

    private void setSystemBarsLight(boolean lightContent) {
        // Runs only on Android 15 and newer. It passes a fixed mask, with one of two fixed
        // appearance values, to the window's insets controller.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            return;
        }
        WindowInsetsController controller = getWindow().getInsetsController();
        if (controller == null) {
            return;
        }
        int mask = 384;
        int appearance = lightContent ? 128 : 384;
        controller.setSystemBarsAppearance(appearance, mask);
    }

    private void holdSplashProvider(SplashScreenViewProvider provider) {
        // If the splash was already released, the provided view is removed at once; otherwise it
        // is held until dismissSplashScreen.
        if (!keepSplashOnScreen.get()) {
            provider.remove();
            return;
        }
        splashProvider = provider;
    }

    private void dismissSplashScreen() {
        // Clears the keep-on-screen condition and removes any held view. The field is nulled
        // first, so repeated calls do nothing more.
        keepSplashOnScreen.set(false);
        SplashScreenViewProvider provider = splashProvider;
        splashProvider = null;
        if (provider != null) {
            provider.remove();
        }
    }

    private void runWhenWindowDrawn(Runnable action) {
        if (action == null) {
            return;
        }
        // The system splash goes first. The action then waits for a decor-view post plus 3 frames
        // on Android 12–13, or 1 frame elsewhere, so the next screen starts after this window has
        // drawn.
        dismissSplashScreen();
        Window window = getWindow();
        View decorView = window == null ? null : window.getDecorView();
        int frames = isProblematicAndroidVersion() ? SHORT_WAIT_FRAMES : 1;
        if (decorView == null) {
            runAfterFrames(action, frames);
            return;
        }
        decorView.post(() -> runAfterFrames(action, frames));
    }

    /**
     * Each call with framesLeft above 0 registers one frame callback that calls back with one
     * fewer. So framesLeft 3 runs the action inside the third callback, and 0 or less runs it
     * immediately. It relies on Choreographer.getInstance, which belongs to the calling Looper
     * thread.
     */
    private static void runAfterFrames(Runnable action, int framesLeft) {
        if (action == null) {
            return;
        }
        if (framesLeft <= 0) {
            action.run();
            return;
        }
        Choreographer.getInstance().postFrameCallback(frameTimeNanos ->
                runAfterFrames(action, framesLeft - 1));
    }

    private void finishAfterDelay() {
        // Transitions are turned off first. The steps are: post to the decor view, wait
        // getSplashDelay, wait 4 frames on Android 12–13 or none elsewhere, then finish if still
        // alive. Example: Android 13 on a non-matching device finishes 450 ms plus four frames
        // after the post, while Android 14 finishes inside that post.
        dismissSplashScreen();
        overridePendingTransition(0, 0);
        Runnable finishAction = () -> finishIfAlive();
        Runnable frameAction = () -> runAfterFrames(finishAction,
                isProblematicAndroidVersion() ? LONG_WAIT_FRAMES : 0);
        long delay = getSplashDelay();
        Window window = getWindow();
        // Without a decor view, the same steps run through the main handler instead.
        if (window == null || window.getDecorView() == null) {
            if (delay > 0L) {
                mainHandler.postDelayed(frameAction, delay);
                return;
            }
            mainHandler.post(frameAction);
            return;
        }
        window.getDecorView().post(() -> postWithDelay(delay, frameAction));
    }

    private void postWithDelay(long delay, Runnable action) {
        // A zero delay runs the action inside the current post instead of queueing it again.
        if (delay > 0L) {
            mainHandler.postDelayed(action, delay);
            return;
        }
        action.run();
    }

    private void finishIfAlive() {
        // Delayed and frame callbacks can arrive after the activity has gone away, so finish is
        // skipped in that case.
        if (!isFinishing() && !isDestroyed()) {
            finish();
        }
    }

    @Override
    protected int getActivityTheme() {
        return R.style.Theme_XCZ_Splash;
    }

    @Override
    protected boolean shouldShowInviteRatingDialog() {
        return false;
    }

    @Override
    protected boolean backToMain() {
        return false;
    }

    @Override
    protected boolean padEdgeToEdgeSystemBars() {
        return false;
    }

    private void runStartupTasks(boolean showAd) {
        // DbHelper.initData runs on a background thread; onPostExecute follows on the main thread
        // once it completes.
        new AsyncTask<String, String, String>() {
            @Override
            protected String doInBackground(String... params) {
                Context context = getApplicationContext();
                DbHelper.initData(context, showAd);
                return null;
            }

            @Override
            protected void onPostExecute(String s) {
                ScreenUtils.setupScreen(SplashActivity.this);

                // Only on the showAd path: the rate flag is reset, books are cleared, and the
                // version marker is written with commit, which writes synchronously before
                // continuing.
                if (showAd) {
                    AppPrefs.putBoolean(SplashActivity.this, "rate", false);
                    preferences.edit().putInt("isup", versionCode).commit();

                    ReaderUtils.clearBooks();
                }

                // The flow always continues through the privacy step, whether or not a dialog is
                // shown.
                showPrivacyDialog(showAd);
            }
        }.execute();
    }

    private void showPrivacyDialog(boolean showAd) {
        // When no prompt is needed, the flow continues directly. Otherwise the system splash is
        // removed before the dialog, and both listener callbacks continue the same way;
        // onPrivacyShow also starts SDK setup with consent.
        if (!PrivacyDialog.needsPrivacyPrompt()) {
            continueAfterPrivacy(showAd);
            return;
        }
        dismissSplashScreen();
        PrivacyDialog.showFor(SplashActivity.this, new PrivacyDialog.PrivacyDialogListener() {
            @Override
            public void onPrivacyShow() {
                XichuangzhuApplication.getInstance().initIfNeeded(true);
                XichuangzhuApplication.getInstance().initSdkIfConsented(true);
                continueAfterPrivacy(showAd);
            }

            @Override
            public void onPrivacyNotSure() {
                XichuangzhuApplication.getInstance().initIfNeeded(true);
                continueAfterPrivacy(showAd);
            }
        });
    }

    private void continueAfterPrivacy(boolean showAd) {
        // The showAd path skips the cached image and goes straight to showSplashOrNavigate; the
        // other path tries the cached image.
        if (showAd) {
            showSplashOrNavigate(null);
            return;
        }
        loadAdIfNeeded();
    }

    private void loadAdIfNeeded() {
        // Launches from the "quickapp" source skip the cached image.
        if ("quickapp".equals(linkSource)) {
            showSplashOrNavigate(null);
            return;
        }
        loadCachedAd();
    }

    private void loadCachedAd() {
        // The stored model and its image name depend on screen class. Wide tablets use
        // ADVER_MODEL_H with the horizontal file name, other tablets use ADVER_MODEL_PAD, and
        // phones use ADVER_MODEL.
        AdversModel adModel = (AdversModel) ObjectPrefs.getObject(this, getAdModelKey());
        String fileName = getAdImagePath(adModel);
        if (adModel == null || TextUtils.isEmpty(fileName)) {
            showSplashOrNavigate(null);
            return;
        }
        // Members skip images whose kind is 2 or 3.
        if (CommonUtils2.isMember(LCUser.getCurrentUser()) && isWebAdKind(adModel)) {
            showSplashOrNavigate(null);
            return;
        }
        // The image must already exist in the cache directory. Decoding runs on its own thread and
        // reports back on the main thread.
        String filePath = FileUtils.getCacheDirPath() + fileName;
        if (!new File(filePath).exists()) {
            showSplashOrNavigate(null);
            return;
        }
        new Thread(() -> decodeAdBitmap(filePath, adModel), "splash-ad").start();
    }

    private void decodeAdBitmap(String filePath, AdversModel adModel) {
        // Decode failures, including out-of-memory, leave the bitmap null; showAdBitmap then falls
        // back to the plain splash path.
        Bitmap bitmap = null;
        try {
            bitmap = BitmapFactory.decodeFile(filePath);
        } catch (Exception | OutOfMemoryError e) {
            // 广告文件损坏不阻断启动，后续走普通开屏跳转。
        }
        Bitmap result = bitmap;
        mainHandler.post(() -> showAdBitmapOnUi(adModel, result));
    }

    private void showAdBitmapOnUi(AdversModel adModel, Bitmap bitmap) {
        showAdBitmap(adModel, bitmap);
    }

    private void showAdBitmap(AdversModel adModel, Bitmap bitmap) {
        // If the activity went away during decoding, the bitmap is recycled to free its memory and
        // nothing else happens.
        if (isFinishing() || isDestroyed()) {
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
            return;
        }
        if (bitmap == null) {
            showSplashOrNavigate(null);
            return;
        }
        hideFooter();
        splashImageView.setImageBitmap(bitmap);
        splashImageView.setVisibility(View.VISIBLE);
        applyBitmapTheme(bitmap);
        // Kind -1 is a display-only image. It goes through the timed path in showSplashOrNavigate,
        // with no click target or countdown.
        if (adModel.getKind() == -1) {
            showSplashOrNavigate(bitmap);
            return;
        }
        // Both the logo and the image open the target.
        View.OnClickListener onAdClick = v -> onAdClicked(adModel, v);
        if (logoView != null) {
            logoView.setOnClickListener(onAdClick);
        }
        splashImageView.setOnClickListener(onAdClick);

        // The countdown lasts displaySeconds times 1000 ms and ticks every second. Example: 5
        // gives 5000 ms and starts the label at "跳过 5".
        int displaySeconds = adModel.displaySeconds();
        skipTimer = new SplashActivity.SkipCountDownTimer(displaySeconds * 1000L, 1000);
        if (skipButton != null) {
            skipButton.setVisibility(View.VISIBLE);
            skipButton.setText("跳过 " + displaySeconds);
            skipButton.setOnClickListener(this::onSkipClicked);
        }
        skipTimer.start();
        // 图片已设置但可能尚未绘制，推迟隐藏系统 splash。
        splashImageView.post(this::dismissSplashScreen);
    }

    private void onAdClicked(AdversModel adModel, View v) {
        // Stopping the countdown first keeps onFinish from starting a launch while the target
        // opens; launchStarted also guards against that.
        if (skipTimer != null) {
            skipTimer.cancel();
        }
        LogUtils.e("star---gg");
        openAdTarget(adModel);
    }

    private void onSkipClicked(View v) {
        // skipTimer is always set here, because this listener is attached only after the timer is
        // created.
        skipTimer.cancel();
        LogUtils.e("star---tt");
        navigateToMain();
    }

    private void showSplashOrNavigate(@Nullable Bitmap bitmap) {
        // Clears every pending main-handler task first, including earlier timeouts and start
        // retries, so only the path chosen here stays scheduled.
        mainHandler.removeCallbacksAndMessages(null);
        // With a bitmap, the image is shown for AD_DISPLAY_MS and then the app goes home. Tablets
        // without one show the footer for DEFAULT_SPLASH_MS; phones go home at once.
        if (bitmap != null) {
            hideFooter();
            splashImageView.setImageBitmap(bitmap);
            splashImageView.setVisibility(View.VISIBLE);
            applyBitmapTheme(bitmap);
            splashImageView.post(this::dismissSplashScreen);
            mainHandler.postDelayed(this::onDdTimeout, AD_DISPLAY_MS);
            return;
        }
        if (ScreenUtils2.isSmallestWidthTablet(this)) {
            if (footerView != null) {
                footerView.setVisibility(View.VISIBLE);
            }
            dismissSplashScreen();
            mainHandler.postDelayed(this::onBrandTimeout, DEFAULT_SPLASH_MS);
            return;
        }
        dismissSplashScreen();
        navigateToMain();
    }

    private void onBrandTimeout() {
        LogUtils.e("star---brand");
        navigateToMain();
    }

    private void onDdTimeout() {
        LogUtils.e("star---dd");
        navigateToMain();
    }

    private void hideFooter() {
        if (footerView != null) {
            footerView.setTranslationY(0);
            footerView.setVisibility(View.GONE);
        }
    }

    private View inflateSplashLayout() {
        // On devices that report a hinge-angle sensor and at least 600 dp of smallest width, the
        // layout is inflated with a copied configuration capped at 480 dp, so resources resolve as
        // for a 480 dp screen. Example: 673 dp becomes 480 dp. Any failure falls back to normal
        // inflation.
        try {
            boolean hingeSensor = Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
                    && getPackageManager().hasSystemFeature(PackageManager.FEATURE_SENSOR_HINGE_ANGLE);
            int sw = getResources().getConfiguration().smallestScreenWidthDp;
            if (hingeSensor && sw >= 600) {
                Configuration config = new Configuration(getResources().getConfiguration());
                config.smallestScreenWidthDp = 480;
                config.screenWidthDp = Math.min(config.screenWidthDp, 480);
                Context modifiedContext = createConfigurationContext(config);
                return LayoutInflater.from(modifiedContext)
                        .inflate(R.layout.activity_splash_new, null);
            }
        } catch (Throwable ignored) {
        }
        return LayoutInflater.from(this)
                .inflate(R.layout.activity_splash_new, null);
    }

    private void navigateToMain() {
        // Runs at most once: calls after a launch has begun return at once. If the activity is not
        // ready, the call is only remembered for onResume.
        if (launchStarted) {
            return;
        }
        if (!isActivityReady()) {
            startPending = true;
            return;
        }
        startPending = false;
        launchStarted = true;
        clearFullscreenFlag();
        // For the quickapp source, the router opens the route directly and this screen finishes.
        // If the router throws, the home intent is used instead.
        if ("quickapp".equals(linkSource)) {
            try {
                IntentRouter.openQuickAppRoute(this, linkParams);
                finishAfterDelay();
                return;
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            launchIntent(ActivityRouter.newMainIntent(this));
            return;
        }
        // Deep-link values reach home as the extras index, subIndex and channelId.
        Intent homeIntent = ActivityRouter.newMainIntent(this);
        homeIntent.putExtra("index", linkIndex);
        homeIntent.putExtra("subIndex", linkSubIndex);
        homeIntent.putExtra("channelId", linkChannel);
        launchIntent(homeIntent);
    }

    private void launchIntentIfReady(Intent intent) {
        // Readiness is checked again because this runs after posts and frame waits. If it is lost,
        // the launch is marked for retry on the next resume.
        if (!isActivityReady()) {
            markLaunchFailed();
            return;
        }
        if (startActivitySafely(intent)) {
            finishAfterDelay();
        }
    }

    private void launchIntentsIfReady(Intent[] intents) {
        if (!isActivityReady()) {
            markLaunchFailed();
            return;
        }
        if (startActivitiesSafely(intents)) {
            finishAfterDelay();
        }
    }

    /**
     * On Android 12–13 a failed start is retried once after RETRY_DELAY_MS, and false tells the
     * caller not to finish. On other versions the exception is rethrown.
     */
    private boolean startActivitySafely(Intent intent) {
        try {
            startActivity(intent);
            return true;
        } catch (RuntimeException e) {
            if (!isProblematicAndroidVersion()) {
                throw e;
            }
            Log.w("splash", "startActivity failed, will retry: " + e.getMessage());
            mainHandler.postDelayed(() -> retryStartActivity(intent), RETRY_DELAY_MS);
            return false;
        }
    }

    private boolean startActivitiesSafely(Intent[] intents) {
        try {
            startActivities(intents);
            return true;
        } catch (RuntimeException e) {
            if (!isProblematicAndroidVersion()) {
                throw e;
            }
            Log.w("splash", "startActivities failed, will retry: " + e.getMessage());
            mainHandler.postDelayed(() -> retryStartActivities(intents), RETRY_DELAY_MS);
            return false;
        }
    }

    /**
     * The retry gives up quietly if the activity is already going away. If the activity is not
     * resumed, or the start fails again, the launch is handed back to onResume through
     * markLaunchFailed.
     */
    private void retryStartActivity(Intent intent) {
        if (isFinishing() || isDestroyed()) {
            return;
        }
        if (!isActivityReady()) {
            markLaunchFailed();
            return;
        }
        try {
            startActivity(intent);
            finishAfterDelay();
        } catch (RuntimeException e) {
            Log.e("splash", "startActivity retry failed", e);
            markLaunchFailed();
        }
    }

    private void retryStartActivities(Intent[] intents) {
        if (isFinishing() || isDestroyed()) {
            return;
        }
        if (!isActivityReady()) {
            markLaunchFailed();
            return;
        }
        try {
            startActivities(intents);
            finishAfterDelay();
        } catch (RuntimeException e) {
            Log.e("splash", "startActivities retry failed", e);
            markLaunchFailed();
        }
    }

    /**
     * Below Android 12 it is enough not to be finishing or destroyed. On Android 12 and newer the
     * lifecycle must also be at least RESUMED.
     */
    private boolean isActivityReady() {
        if (isFinishing() || isDestroyed()) {
            return false;
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.UPSIDE_DOWN_CAKE && !isProblematicAndroidVersion()) {
            return true;
        }
        return getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED);
    }

    private void markLaunchFailed() {
        launchStarted = false;
        startPending = true;
    }

    /**
     * Used by the cloud callbacks, which arrive later. It leaves launchStarted true when the
     * activity is ready; otherwise it resets both flags as markLaunchFailed does.
     */
    private boolean tryBeginLaunch() {
        if (!isActivityReady()) {
            launchStarted = false;
            startPending = true;
            return false;
        }
        return true;
    }

    /**
     * Each of these two wrappers waits via runWhenWindowDrawn and then starts its intent or
     * intents through the readiness-checked path.
     */
    private void launchIntent(Intent intent) {
        runWhenWindowDrawn(() -> launchIntentIfReady(intent));
    }

    private void launchIntents(Intent[] intents) {
        runWhenWindowDrawn(() -> launchIntentsIfReady(intents));
    }

    @Nullable
    private String getAdImagePath(AdversModel adModel) {
        // A null model gives null, which loadCachedAd treats as no image.
        if (adModel == null) {
            return null;
        }
        if (ScreenUtils2.isSmallestWidthTablet(this) && ScreenUtils2.isWideScreen(this)) {
            return adModel.getFileNameH();
        }
        return adModel.getFileName();
    }

    @NonNull
    private String getAdModelKey() {
        if (ScreenUtils2.isSmallestWidthTablet(this)) {
            if (ScreenUtils2.isWideScreen(this)) {
                return "ADVER_MODEL_H";
            }
            return "ADVER_MODEL_PAD";
        }
        return "ADVER_MODEL";
    }

    private boolean isWebAdKind(AdversModel adModel) {
        // Kinds 2 and 3 are the ones openAdTarget opens with the model's URL, in BaiKeAct or
        // through openMarketWithBackStack.
        return adModel.getKind() == 2 || adModel.getKind() == 3;
    }

    private static boolean isSafeForSystemSplash() {
        return !isProblematicAndroidVersion();
    }

    // Android 12 ~ 13
    private static boolean isProblematicAndroidVersion() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                && Build.VERSION.SDK_INT < Build.VERSION_CODES.UPSIDE_DOWN_CAKE;
    }

    private static boolean isHuaweiDevice() {
        // Matches when either the manufacturer or the brand, upper-cased with Locale.US so the
        // result does not depend on the device language, contains one of two fixed names. Null
        // fields are skipped.
        String manufacturer = Build.MANUFACTURER;
        if (manufacturer != null) {
            String upper = manufacturer.toUpperCase(java.util.Locale.US);
            if (upper.contains("HUAWEI") || upper.contains("HONOR")) {
                return true;
            }
        }
        String brand = Build.BRAND;
        if (brand != null) {
            String upper = brand.toUpperCase(java.util.Locale.US);
            return upper.contains("HUAWEI") || upper.contains("HONOR");
        }
        return false;
    }

    // 采样图片顶部 6% 区域的平均亮度
    private boolean isDarkBitmap(Bitmap bitmap) {
        // A null or empty bitmap counts as dark.
        if (bitmap == null || bitmap.getWidth() <= 0 || bitmap.getHeight() <= 0) {
            return true;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // Samples a grid over the top band with about 40 columns. Example: 1080×1920 gives
        // topHeight 115, xStep 27 and yStep 14, so 40 columns times 9 rows makes 360 samples.
        int topHeight = Math.max(1, Math.round(height * 0.06f));
        int xStep = Math.max(1, width / 40);
        int yStep = Math.max(1, topHeight / 8);
        long luma = 0;
        int count = 0;
        for (int y = 0; y < topHeight; y += yStep) {
            for (int x = 0; x < width; x += xStep) {
                int color = bitmap.getPixel(x, y);
                int r = (color >> 16) & 0xFF;
                int g = (color >> 8) & 0xFF;
                int b = color & 0xFF;
                // The weights sum to 1000, so each sample adds its weighted brightness times 1000.
                // The 160_000 threshold therefore means a mean brightness below 160 on the 0–255
                // scale. The alpha byte is ignored.
                luma += (r * 299L + g * 587L + b * 114L);
                count++;
            }
        }
        if (count == 0) {
            return true;
        }
        long average = luma / count;
        return average < 160_000L;
    }


    public void openAdTarget(AdversModel adModel) {
        // Same guard as navigateToMain. launchStarted is set before any cloud call, so a skip or
        // timeout cannot start a second launch while the call is pending.
        if (launchStarted) {
            return;
        }
        if (!isActivityReady()) {
            startPending = true;
            return;
        }
        launchStarted = true;
        startPending = false;
        // The home intent gets only the index extra here. Most kinds start home and the target
        // together with startActivities, so the target opens on top of home.
        Intent mainIntent = ActivityRouter.newMainIntent(this);

        mainIntent.putExtra("index", linkIndex);
        if (adModel == null) {
            LogUtils.e("star---aa");
            launchIntent(mainIntent);
            return;
        }

        LogUtils.e("goToPost---" + adModel);
        if (adModel.getKind() == 0) {
            // goto comment;
            Intent noti = new Intent(this, CommentListAct.class);
            noti.putExtra("postId", adModel.getPostId());
            launchIntents(new Intent[]{mainIntent, noti});
        } else if (adModel.getKind() == 1) {
            //goto postcollection
            Map<String, Object> params = new HashMap<>();
            params.put("postCollectionId", adModel.getPostCollectionId());
            // Kind 1 fetches the collection with a cloud function. Readiness is re-checked in the
            // callback, and an error or null result goes home only.
            CloudApi.callFunction("getPostCollectionById", params, new FunctionCallback<PostCollection>() {
                @Override
                public void done(PostCollection result, LCException e) {
                    if (!tryBeginLaunch()) {
                        return;
                    }
                    if (e == null && result != null) {
                        Intent noti = new Intent(SplashActivity.this, PostSubjectActivity.class).
                                putExtra("postCollection", result.toString());
                        launchIntents(new Intent[]{mainIntent, noti});
                    } else {
                        launchIntent(mainIntent);
                    }
                }
            });
        } else if (adModel.getKind() == 2) {
            //goto web
            Intent noti = new Intent(this, BaiKeAct.class);
            noti.putExtra("url", adModel.getUrl());
            launchIntents(new Intent[]{mainIntent, noti});
        } else if (adModel.getKind() == 3) {
            // Kinds 3 and 13 hand the URL to IntentRouter and finish without the frame wait used
            // by launchIntents.
            IntentRouter.openMarketWithBackStack(this,
                    adModel.getUrl());
            finishAfterDelay();
        } else if (adModel.getKind() == 5) {
            //goto marketsubject
            Intent noti = new Intent(this, MarketSubjectActivity.class);
            launchIntents(new Intent[]{mainIntent, noti});
        } else if (adModel.getKind() == 6) {
            //goto topic
            Map<String, Object> params = new HashMap<>();
            params.put("topicId", adModel.getTopicId());
            // Kind 6 fetches the topic the same way as kind 1.
            CloudApi.callFunction("getTopicById", params, new FunctionCallback<TopicModel>() {
                @Override
                public void done(TopicModel result, LCException e) {
                    if (!tryBeginLaunch()) {
                        return;
                    }
                    if (e == null && result != null) {
                        Intent noti = null;
                        // Topic kinds 0 and 1 open the detail screen, 2 and 3 open the game detail
                        // screen, and any other kind goes home only.
                        if (result.getKind() == 0 || result.getKind() == 1) {
                            noti = new Intent(SplashActivity.this, TopicDetailActivity.class).
                                    putExtra("topic", result.toString());
                        } else if (result.getKind() == 2 || result.getKind() == 3) {
                            noti = new Intent(SplashActivity.this, TopicGameDetActivity.class).
                                    putExtra("topic", result.toString());
                        }
                        if (noti == null) {
                            launchIntent(mainIntent);
                        } else {
                            launchIntents(new Intent[]{mainIntent, noti});
                        }
                    } else {
                        launchIntent(mainIntent);
                    }
                }
            });
        } else if (adModel.getKind() == 7) {
            //goto springfestival
            Intent noti = new Intent(this, SpringFestivalActivity.class);
            launchIntents(new Intent[]{mainIntent, noti});
        } else if (adModel.getKind() == 8) {
            //goto ancient books
            Intent noti = new Intent(this, AncientBooksActivity.class);
            noti.putExtra("url", adModel.getUrl());
            launchIntents(new Intent[]{mainIntent, noti});
        } else if (adModel.getKind() == 9) {
            //goto rank list
            Intent betIntent = new Intent(this, RankListActivity.class)
                    .putExtra("quizId", adModel.getQuizId());
            launchIntents(new Intent[]{mainIntent, betIntent});
        } else if (adModel.getKind() == 10) {
            //goto album list
            Intent ximaIntent = new Intent(this, XmLyAlbumListActivity.class);
            launchIntents(new Intent[]{mainIntent, ximaIntent});
        } else if (adModel.getKind() == 11) {
            String xtAlbumId = adModel.getXtAlbumId();
            Intent audioIntent = new Intent(this, XczTrackActivity.class);
            audioIntent.putExtra("xtAlbumId", xtAlbumId);
            launchIntents(new Intent[]{mainIntent, audioIntent});
        } else if (adModel.getKind() == 13) {
            IntentRouter.openUrlWithHomeStack(this,
                    adModel.getUrl());
            finishAfterDelay();
        } else if (adModel.getKind() == 14) {
            //goto expert gallery
            Intent noti = new Intent(this, ExpertGalleryActivity.class);
            launchIntents(new Intent[]{mainIntent, noti});
        } else if (adModel.getKind() == 15) {
            //goto game tab
            Intent noti = new Intent(this, GameTabActivity.class);
            noti.putExtra("kind", 3);
            launchIntents(new Intent[]{mainIntent, noti});
        } else if (adModel.getKind() == 16) {
            //goto game topic detail
            Intent noti = new Intent(this, TopicGameDetActivity.class);
            noti.putExtra("topicId", adModel.getTopicId());
            launchIntents(new Intent[]{mainIntent, noti});
        } else if (adModel.getKind() == 17) {
            //goto game tab
            Intent noti = new Intent(this, GameTabActivity.class);
            noti.putExtra("kind", 2);
            launchIntents(new Intent[]{mainIntent, noti});
        } else if (adModel.getKind() == 18) {
            //goto game topic detail
            Intent noti = new Intent(this, TopicGameDetActivity.class);
            noti.putExtra("topicId", adModel.getTopicId());
            launchIntents(new Intent[]{mainIntent, noti});
        } else if (adModel.getKind() == 19) {
            //goto game tab
            Intent noti = new Intent(this, GameTabActivity.class);
            noti.putExtra("kind", 100);
            launchIntents(new Intent[]{mainIntent, noti});
        } else if (adModel.getKind() == 20) {
            //goto sub
            Intent noti = new Intent(this, PostSubListActivity.class);
            noti.putExtra("type", 0);
            launchIntents(new Intent[]{mainIntent, noti});
        } else if (adModel.getKind() == 21) {
            //goto topic_collect
            Intent noti = new Intent(this, TopicSubActivity.class);
            noti.putExtra("kind", 1);
            launchIntents(new Intent[]{mainIntent, noti});
        } else if (adModel.getKind() == 22) {
            //goto sub_collect
            Intent noti = new Intent(this, PostSubListActivity.class);
            noti.putExtra("type", 1);
            launchIntents(new Intent[]{mainIntent, noti});
        } else if (adModel.getKind() == 23) {
            //goto poetry_list
            Intent noti = new Intent(this, PoetryListActivity.class);
            noti.putExtra("listId", adModel.getListId());
            launchIntents(new Intent[]{mainIntent, noti});
        } else if (adModel.getKind() == 24) {
            //goto book_list
            Intent noti = new Intent(this, BooksMoreActivity.class);
            launchIntents(new Intent[]{mainIntent, noti});
        } else if (adModel.getKind() == 25) {
            //goto book_intro
            Intent noti = new Intent(this, BookIntroActivity.class);
            noti.putExtra("bookId",adModel.getBookId());
            launchIntents(new Intent[]{mainIntent, noti});
        } else if (adModel.getKind() == 26) {
            //goto plan square
            Intent noti = new Intent(this, SquareMoreActivity.class);
            launchIntents(new Intent[]{mainIntent, noti});
        } else if (adModel.getKind() == 27) {
            //goto  poetry
            Intent noti = new Intent(this, CatagoryListAct.class);
            noti.putExtra("collectionId", adModel.getWorkCollectionId());
            launchIntents(new Intent[]{mainIntent, noti});
        } else if (adModel.getKind() == 28) {
            //goto  poetry
            Intent noti = new Intent(this, CatagoryMoreActivity.class);
            noti.putExtra("kindId", "" + adModel.getCollectionKindId());
            launchIntents(new Intent[]{mainIntent, noti});
        } else {
            // Unlisted kinds, such as 4 or 12, open home only.
            launchIntent(mainIntent);
        }
    }

    private TextView findSkipTextView(View root) {
        // Searches the whole tree for the timer id first. Failing that, it returns the first
        // direct child of root that is a TextView, without looking deeper.
        TextView textView = findTextViewById(root, R.id.ad_laytout_timer);
        if (textView != null) {
            return textView;
        }
        if (!(root instanceof ViewGroup)) {
            return null;
        }
        ViewGroup group = (ViewGroup) root;
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof TextView) {
                return (TextView) child;
            }
        }
        return null;
    }

    @Nullable
    private static TextView findTextViewById(View root, int id) {
        // Depth-first search that returns the first TextView with a matching id. A matching view
        // of another type is not returned, but its children are still searched.
        if (root == null) {
            return null;
        }
        if (root.getId() == id && root instanceof TextView) {
            return (TextView) root;
        }
        if (!(root instanceof ViewGroup)) {
            return null;
        }
        ViewGroup group = (ViewGroup) root;
        for (int i = 0; i < group.getChildCount(); i++) {
            TextView textView = findTextViewById(group.getChildAt(i), id);
            if (textView != null) {
                return textView;
            }
        }
        return null;
    }

    /**
     * Updates the skip label once per second and goes home when the time runs out.
     */
    class SkipCountDownTimer extends CountDownTimer {
        public SkipCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Ticks under one second are skipped, so the label never shows 0. Example: 3999 ms
            // left shows 3.
            if (millisUntilFinished >= 1000 && skipButton != null) {
                skipButton.setText("跳过 " + (millisUntilFinished / 1000));
            }
        }

        @Override
        public void onFinish() {
            LogUtils.e("star---zz");
            if (skipButton != null) {
                skipButton.setVisibility(View.GONE);
            }
            // The label is hidden before navigating. navigateToMain does nothing if a click has
            // already started a launch.
            navigateToMain();
        }
    }
}
