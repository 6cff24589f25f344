/*
 * Shows Review items one at a time on a black, full-screen window, with control panels that hide
 * themselves after a pause. The list starts with the Review passed in the intent. Batches of
 * random reviews from ReviewDao are appended, skipping ids already held. Flings and the next
 * button move forward through the list. The brightness and relief sliders save their values to
 * AppPrefs. Window brightness is set in onResume and reset in onPause, capped by the thermal
 * status reported to a listener that lives from onCreate to onDestroy. A main-thread handler runs
 * the auto-hide, and the first hide also dismisses the one-time hint.
 */
package com.daltetec.com.xichuangzhu.excerpt;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.graphics.Insets;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsControllerCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.ViewCompat;

import cn.leancloud.LCException;
import cn.leancloud.LCUser;
import cn.leancloud.callback.FunctionCallback;

import com.google.android.material.slider.Slider;
import com.daltetec.com.xichuangzhu.AppPrefs;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.XCZBaseFragmentActivity;
import com.daltetec.com.xichuangzhu.dao.ReviewDao;
import com.daltetec.com.xichuangzhu.model.Review;
import com.daltetec.com.xichuangzhu.poetry.menu.BrowsingHistory;
import com.daltetec.com.xichuangzhu.utils.ScreenUtils;
import com.daltetec.com.xichuangzhu.utils.ToastUtils;
import com.valdafen.commonlib.api.CloudApi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ExcerptProjectorActivity extends XCZBaseFragmentActivity {

    public static final String EXTRA_REVIEW = "excerpt_projector_review";
    private static final String KEY_BRIGHTNESS = "excerptProjectorBrightness";
    private static final String KEY_RELIEF = "excerptProjectorRelief";
    private static final String KEY_HINT_SHOWN = "excerptProjectorHintShown";
    private static final long HIDE_DELAY_MS = 3500L;

    /**
     * Bound to the main looper so hideRunnable touches views on the UI thread; everything still
     * queued on it is dropped in onDestroy.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Index 0 is the intent's review. Items are only ever appended, never removed, so an index
     * that was valid stays valid.
     */
    private final List<Review> reviews = new ArrayList<>();
    /**
     * Kept as one instance so removeCallbacks can cancel exactly the pending hide.
     */
    private final Runnable hideRunnable = this::onAutoHide;

    private ExcerptProjectorCanvas canvas;
    private LinearLayout topPanel;
    private LinearLayout bottomPanel;
    private TextView hintView;
    private Slider brightnessSlider;
    private Slider reliefSlider;
    private ReviewDao reviewDao;

    private int currentIndex;
    /**
     * Starts at 0, below THERMAL_STATUS_MODERATE, so there is no cap until a status is read.
     */
    private int thermalStatus;
    /**
     * Held as an opaque Object and only handed back to ThermalStatusHelper when unregistering.
     */
    private Object thermalListener;
    private float brightness = 1f;
    private boolean controlsVisible = true;

    /**
     * A null context is silently ignored. A null review only shows a toast and starts nothing.
     */
    public static void start(Context context, Review review) {
        if (context == null) {
            return;
        }
        if (review == null) {
            ToastUtils.showMessage(context.getString(R.string.excerpt_projector_empty));
            return;
        }

        Intent intent = new Intent(context, ExcerptProjectorActivity.class);
        intent.putExtra(EXTRA_REVIEW, review);
        context.startActivity(intent);
    }

    /**
     * Returns false to the base class; the views are padded in applyInsets instead.
     */
    @Override
    protected boolean padEdgeToEdgeSystemBars() {
        return false;
    }

    @Override
    protected boolean padEdgeToEdgeNavigationBar() {
        return false;
    }

    @Override
    protected boolean backToMain() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without the extra the activity finishes before any view is looked up. The return stops
        // the rest of setup from running against a null review.
        Review initialReview = (Review) getIntent().getSerializableExtra(EXTRA_REVIEW);
        if (initialReview == null) {
            ToastUtils.showMessage(getString(R.string.excerpt_projector_empty));
            finish();
            return;
        }
        getWindow().setBackgroundDrawableResource(android.R.color.black);
        setContentView(R.layout.activity_excerpt_projector);
        reviewDao = new ReviewDao(this);
        reviews.add(initialReview);

        canvas = findViewById(R.id.excerpt_projector_canvas);
        topPanel = findViewById(R.id.excerpt_projector_top);
        bottomPanel = findViewById(R.id.excerpt_projector_bottom);
        hintView = findViewById(R.id.excerpt_projector_hint);
        brightnessSlider = findViewById(R.id.excerpt_projector_brightness);
        reliefSlider = findViewById(R.id.excerpt_projector_relief);

        ImageView closeButton = findViewById(R.id.excerpt_projector_close);
        if (closeButton.getDrawable() != null) {
            // mutate() keeps the tint from spreading to other users of the same drawable;
            // 0xE6FFFFFF is white at about 90% alpha.
            Drawable drawable = DrawableCompat.wrap(closeButton.getDrawable()).mutate();
            DrawableCompat.setTint(drawable, 0xE6FFFFFF);
        }
        closeButton.setOnClickListener(view -> finish());
        // Passes false, so the button never likes the review it moves away from.
        findViewById(R.id.excerpt_projector_next).setOnClickListener(
                view -> advance(false)
        );

        // Stored as a whole percent with a default of 100. A stored 20 gives brightness 0.2, the
        // slider shows its floor of 30, and computeBrightness lifts the window to 0.3.
        brightness = AppPrefs.getInt(this, KEY_BRIGHTNESS, 100) / 100f;
        int savedRelief = AppPrefs.getInt(this, KEY_RELIEF, 40);
        brightnessSlider.setValue(Math.max(30, Math.min(100, Math.round(brightness * 100))));
        // Clamped to the slider's 0..100 range, with a default of 40.
        reliefSlider.setValue(Math.max(0, Math.min(100, savedRelief)));
        canvas.setRelief(savedRelief / 100f);
        canvas.setCallbacks(new ExcerptProjectorCanvas.ProjectorCallbacks() {
            @Override
            public void onHorizontalFling(boolean forward) {
                // A forward fling likes the shown review before moving on.
                advance(forward);
            }

            @Override
            public void onSingleTap() {
                setControlsVisible(!controlsVisible);
            }
        });
        // The listeners are added after setValue, so restoring the saved values neither re-saves
        // them nor starts the hide timer.
        brightnessSlider.addOnChangeListener(this::onBrightnessChanged);
        reliefSlider.addOnChangeListener(this::onReliefChanged);

        // The hint stays visible until the first time the controls are hidden.
        boolean hintShown = AppPrefs.getBoolean(this, KEY_HINT_SHOWN);
        hintView.setVisibility(hintShown ? View.GONE : View.VISIBLE);

        showCurrentReview();
        setupInsets();
        ScreenUtils.setLightStatusIcons(this, Color.BLACK);
        registerThermalListener();
        // Runs after the first review is shown, so the queue already holds more items before the
        // user flings.
        loadMoreReviews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        closeAudio();
        applyWindowBrightness();
        setupSystemBars();
        // Restarts the hide timer that onPause cancelled.
        scheduleHide();
    }

    @Override
    protected void onPause() {
        // Gives the window back its normal brightness and drops keep-screen-on while the activity
        // is not in front.
        restoreWindowBrightness();
        handler.removeCallbacks(hideRunnable);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        unregisterThermalListener();
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private void setupInsets() {
        ViewCompat.setOnApplyWindowInsetsListener(
                findViewById(R.id.excerpt_projector_root),
                this::applyInsets
        );
    }

    private void setupSystemBars() {
        Window window = getWindow();
        WindowInsetsControllerCompat controller =
                WindowCompat.getInsetsController(window, window.getDecorView());
        // Hides both bars; a swipe brings them back for a moment only.
        controller.hide(WindowInsetsCompat.Type.systemBars());
        controller.setSystemBarsBehavior(WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
        // Dark-bar appearance so the status and navigation icons are light on the black
        // background.
        controller.setAppearanceLightStatusBars(false);
        controller.setAppearanceLightNavigationBars(false);
    }

    /**
     * Pads the canvas by the system-bar and cutout insets plus 24dp on each side. The top panel
     * gets the top inset as its top padding, and the bottom panel gets the bottom inset plus 8dp.
     * The insets are returned unconsumed.
     */
    private WindowInsetsCompat applyInsets(View view, WindowInsetsCompat insets) {
        Insets systemBars = insets.getInsets(
                WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout()
        );
        int padding = ScreenUtils.dpToPx(this, 24f);
        canvas.setPadding(
                systemBars.left + padding,
                systemBars.top + padding,
                systemBars.right + padding,
                systemBars.bottom + padding
        );
        topPanel.setPadding(
                topPanel.getPaddingLeft(),
                systemBars.top,
                topPanel.getPaddingRight(),
                topPanel.getPaddingBottom()
        );
        bottomPanel.setPadding(
                bottomPanel.getPaddingLeft(),
                bottomPanel.getPaddingTop(),
                bottomPanel.getPaddingRight(),
                systemBars.bottom + ScreenUtils.dpToPx(this, 8f)
        );
        return insets;
    }

    private void showCurrentReview() {
        if (currentIndex < 0 || currentIndex >= reviews.size()) {
            return;
        }
        Review review = reviews.get(currentIndex);
        canvas.setReview(review);
        // A review with a null id is shown but not recorded in browsing history.
        if (review.getId() != null) {
            BrowsingHistory.addQuote(this, review.getId());
        }
    }

    /**
     * At the last item this first loads more items synchronously, so the second check sees the new
     * ones. For example, with size 1 and index 0, a load that adds two items makes size 3 and
     * index 1. If nothing new arrives, the current review stays on screen.
     */
    private void advance(boolean allowLike) {
        Review currentReview = currentReview();
        if (allowLike && currentReview != null) {
            likeQuote(currentReview);
        }
        if (currentIndex + 1 >= reviews.size()) {
            loadMoreReviews();
        }
        if (currentIndex + 1 < reviews.size()) {
            currentIndex += 1;
            showCurrentReview();
        }
        // Every advance restarts the timer; when the controls are hidden this only cancels it.
        scheduleHide();
    }

    @Nullable
    private Review currentReview() {
        if (currentIndex < 0 || currentIndex >= reviews.size()) {
            return null;
        }
        return reviews.get(currentIndex);
    }

    private void loadMoreReviews() {
        // Requests three reviews. Null and duplicate ids are skipped, so a batch may add fewer
        // than three or none at all.
        List<Review> randomReviews = reviewDao.randomReviews(3L);
        if (randomReviews == null || randomReviews.isEmpty()) {
            return;
        }
        for (Review review : randomReviews) {
            if (review == null || containsReview(review.getId())) {
                continue;
            }
            reviews.add(review);
        }
    }

    /**
     * A null id never counts as present, so reviews without ids are always appended.
     */
    private boolean containsReview(Integer reviewId) {
        if (reviewId == null) {
            return false;
        }
        for (Review review : reviews) {
            if (reviewId.equals(review.getId())) {
                return true;
            }
        }
        return false;
    }

    private void likeQuote(@NonNull Review review) {
        // Nothing is sent without a signed-in user, without a local id, or when COLLECT_MODEL is
        // 1.
        if (LCUser.getCurrentUser() == null || review.getId() == null) {
            return;
        }
        if (AppPrefs.getDefaultedInt(this, "COLLECT_MODEL") == 1) {
            return;
        }

        Map<String, Object> params = new HashMap<>();
        params.put("quoteLocalId", review.getId());
        // The reply is read as a map. Only an existed value of true triggers the spoken
        // confirmation; errors and null replies are dropped.
        CloudApi.callFunction("likeQuote", params, new FunctionCallback<Object>() {
            @Override
            public void done(Object o, LCException e) {
                if (e != null || o == null) {
                    return;
                }
                Boolean existed = (Boolean) ((Map<?, ?>) o).get("existed");
                if (Boolean.TRUE.equals(existed)) {
                    canvas.announceForAccessibility(getString(R.string.excerpt_projector_like_saved));
                }
            }
        });
    }

    private void onBrightnessChanged(Slider slider, float value, boolean fromUser) {
        // The slider's 30..100 range maps to 0.3..1.0. Only changes made by the user are
        // persisted.
        brightness = value / 100f;
        if (fromUser) {
            AppPrefs.putInt(this, KEY_BRIGHTNESS, Math.round(value));
        }
        applyWindowBrightness();
        scheduleHide();
    }

    private void onReliefChanged(Slider slider, float value, boolean fromUser) {
        canvas.setRelief(value / 100f);
        if (fromUser) {
            AppPrefs.putInt(this, KEY_RELIEF, Math.round(value));
        }
        scheduleHide();
    }

    private void applyWindowBrightness() {
        Window window = getWindow();
        // The screen is kept on for as long as the override applies; restoreWindowBrightness
        // clears it.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        WindowManager.LayoutParams params = window.getAttributes();
        params.screenBrightness = computeBrightness();
        window.setAttributes(params);
    }

    private void restoreWindowBrightness() {
        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        WindowManager.LayoutParams params = window.getAttributes();
        params.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
        window.setAttributes(params);
    }

    /**
     * Caps brightness at 0.75 at MODERATE and 0.55 at SEVERE or above, with a floor of 0.3. For
     * example, 0.9 at MODERATE gives 0.75, and 0.2 at any status gives 0.3.
     */
    private float computeBrightness() {
        float thermalCap = 1f;
        if (thermalStatus >= PowerManager.THERMAL_STATUS_SEVERE) {
            thermalCap = 0.55f;
        } else if (thermalStatus >= PowerManager.THERMAL_STATUS_MODERATE) {
            thermalCap = 0.75f;
        }
        return Math.max(0.3f, Math.min(brightness, thermalCap));
    }

    private void registerThermalListener() {
        // Thermal status is only used from Android Q onward. Below that the cap stays at 1.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            return;
        }
        PowerManager powerManager = getSystemService(PowerManager.class);
        if (powerManager == null) {
            return;
        }
        // Reads the current status once and then listens on the main executor, so
        // onThermalStatusChanged runs on the UI thread.
        thermalStatus = ThermalStatusHelper.getThermalStatus(powerManager);
        thermalListener = ThermalStatusHelper.addThermalListener(
                powerManager,
                getMainExecutor(),
                this::onThermalStatusChanged
        );
    }

    private void unregisterThermalListener() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q || thermalListener == null) {
            return;
        }
        PowerManager powerManager = getSystemService(PowerManager.class);
        if (powerManager != null) {
            ThermalStatusHelper.removeThermalListener(powerManager, thermalListener);
        }
        // Cleared so a repeated call does nothing.
        thermalListener = null;
    }

    private void onThermalStatusChanged(int status) {
        thermalStatus = status;
        // Applies the new cap right away, even while the user is not touching the sliders.
        applyWindowBrightness();
    }

    private void scheduleHide() {
        // Removing the old callback first keeps at most one hide pending; nothing is posted while
        // the controls are hidden.
        handler.removeCallbacks(hideRunnable);
        if (controlsVisible) {
            handler.postDelayed(hideRunnable, HIDE_DELAY_MS);
        }
    }

    private void onAutoHide() {
        setControlsVisible(false);
    }

    private void setControlsVisible(boolean visible) {
        controlsVisible = visible;
        int visibility = visible ? View.VISIBLE : View.GONE;
        topPanel.setVisibility(visibility);
        bottomPanel.setVisibility(visibility);
        if (visible) {
            scheduleHide();
        } else {
            // Hiding cancels any pending hide. The hint is dismissed with the first hide and
            // saved, so it is not shown on later launches.
            handler.removeCallbacks(hideRunnable);
            if (hintView.getVisibility() == View.VISIBLE) {
                hintView.setVisibility(View.GONE);
                AppPrefs.putBoolean(this, KEY_HINT_SHOWN, true);
            }
        }
    }

}
