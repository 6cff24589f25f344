/*
 * Shows one saved excerpt at a time over a live back-camera preview. The excerpts come from a list
 * that starts with the Intent's review and grows with random reviews from ReviewDao. The next
 * button, horizontal flings on ExcerptProjectorCanvas and an optional timer all move forward. Each
 * new review fades and slides in, may be read aloud by TextToSpeech, and is added to browsing
 * history. One main-thread Handler runs the delayed tasks: hiding the controls, auto-advance, ink
 * colours sampled from the camera frame, and saving a snapshot. Lifecycle callbacks cancel and
 * restart these tasks. Options come from the ExcerptVideoSettings singleton, which calls back
 * onSettingsChanged after every write.
 */
package com.daltetec.com.xichuangzhu.excerpt;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.PathInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.Preview;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.camera.view.PreviewView;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;
import androidx.core.graphics.Insets;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import cn.leancloud.LCException;
import cn.leancloud.LCUser;
import cn.leancloud.callback.FunctionCallback;

import com.google.common.util.concurrent.ListenableFuture;
import com.daltetec.com.xichuangzhu.AppPrefs;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.XCZBaseFragmentActivity;
import com.daltetec.com.xichuangzhu.dao.ReviewDao;
import com.daltetec.com.xichuangzhu.model.Review;
import com.daltetec.com.xichuangzhu.poetry.menu.BrowsingHistory;
import com.daltetec.com.xichuangzhu.utils.PermissionHelper;
import com.daltetec.com.xichuangzhu.utils.ScreenUtils;
import com.daltetec.com.xichuangzhu.utils.ToastUtils;
import com.daltetec.com.xichuangzhu.utils.ViewCaptureUtils;
import com.valdafen.commonlib.api.CloudApi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class ExcerptVideoProjectorActivity extends XCZBaseFragmentActivity implements ExcerptVideoSettings.ExcerptVideoSettingsListener {

    /**
     * Intent extra key; the value must be a Serializable Review, because onCreate reads it back
     * with getSerializableExtra.
     */
    public static final String EXTRA_REVIEW = "excerpt_video_projector_review";

    /**
     * Bars disappear 4 s after the last scheduleHideControls call, and each call restarts the
     * countdown.
     */
    private static final long CONTROLS_HIDE_DELAY_MS = 4000L;
    private static final PathInterpolator ANIMATION_INTERPOLATOR = new PathInterpolator(0.05f, 0.7f, 0.1f, 1f);

    /**
     * Bound to the main looper, so every posted task runs on the UI thread and may touch views;
     * onDestroy drops everything still pending on it.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Index 0 is the review from the Intent; loadReviews only appends, nothing here removes, and
     * currentIndex is only incremented, so navigation only moves forward.
     */
    private final List<Review> reviews = new ArrayList<>();

    private PreviewView previewView;
    private ExcerptProjectorCanvas canvas;
    private LinearLayout topBar;
    private LinearLayout bottomBar;

    private ReviewDao reviewDao;
    private ProcessCameraProvider cameraProvider;
    private TextToSpeech tts;

    private int currentIndex;
    /**
     * Starts true, so the scheduleHideControls call at the end of onCreate posts the first hide.
     */
    private boolean controlsVisible = true;
    /**
     * True while a fade/slide transition is running. showCurrentReview, advanceToNext and
     * resetCanvasTransform return early while it is set, so a second fling or timer tick cannot
     * start an overlapping transition or zero the translation mid-slide. It is cleared in
     * showReview when there is no animation, or in onSlideInFinished.
     */
    private boolean isAnimating;

    /**
     * A null context does nothing; a null review shows the empty-excerpt toast instead of
     * launching the screen.
     */
    public static void start(Context context, Review review) {
        if (context == null) {
            return;
        }
        if (review == null) {
            ToastUtils.showMessage(context.getString(R.string.excerpt_video_empty));
            return;
        }
        Intent intent = new Intent(context, ExcerptVideoProjectorActivity.class);
        intent.putExtra(EXTRA_REVIEW, review);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Review initialReview = (Review) getIntent().getSerializableExtra(EXTRA_REVIEW);
        // Without a review there is nothing to show, so the activity toasts and finishes before
        // creating views, the camera or TTS.
        if (initialReview == null) {
            ToastUtils.showMessage(getString(R.string.excerpt_video_empty));
            finish();
            return;
        }

        // Screen stays on while visible; onResume re-adds this flag and onPause clears it.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.act_excerpt_video_projector);
        reviewDao = new ReviewDao(this);
        reviews.add(initialReview);

        previewView = findViewById(R.id.video_projector_preview);
        // COMPATIBLE mode makes PreviewView render into a TextureView; getBitmap in
        // updateInkColors and saveSnapshot reads frames back from it.
        previewView.setImplementationMode(PreviewView.ImplementationMode.COMPATIBLE);
        canvas = findViewById(R.id.video_projector_canvas);
        topBar = findViewById(R.id.video_projector_top_bar);
        bottomBar = findViewById(R.id.video_projector_bottom_bar);
        tintDrawable(findViewById(R.id.video_projector_back));
        // Raising both bars puts them last in the parent's drawing order, above the preview and
        // the canvas.
        topBar.bringToFront();
        bottomBar.bringToFront();

        findViewById(R.id.video_projector_back).setOnClickListener(v -> finish());
        findViewById(R.id.video_projector_settings).setOnClickListener(v -> {
            // The auto-hide countdown is cancelled so the bars stay while the settings sheet is
            // open.
            handler.removeCallbacks(hideControlsTask);
            ExcerptVideoProjectSettingsSheet.newInstance().show(getSupportFragmentManager(), "video_proj");
        });
        findViewById(R.id.video_projector_snapshot).setOnClickListener(v -> scheduleSnapshot());
        findViewById(R.id.video_projector_next).setOnClickListener(v -> advanceToNext(false));

        // A transparent background lets the camera preview show through behind the text.
        canvas.setTransparentBackground(true);
        resetCanvasTransform();
        // Long press hides the bars, a single tap toggles them, and a fling moves on; a fling with
        // fromLeft also likes the current review (see advanceToNext).
        canvas.setCallbacks(new ExcerptProjectorCanvas.ProjectorCallbacks() {
            @Override
            public void onCanvasLongPress() {
                setControlsVisible(false);
            }

            @Override
            public void onHorizontalFling(boolean fromLeft) {
                advanceToNext(fromLeft);
            }

            @Override
            public void onSingleTap() {
                setControlsVisible(!controlsVisible);
            }
        });

        // Registers this activity as the singleton's only listener, so every settings setter calls
        // onSettingsChanged here until onDestroy clears it.
        ExcerptVideoSettings.getInstance().setListener(this);
        // TTS starts asynchronously; onTtsInit sets the language once the engine reports its
        // status.
        tts = new TextToSpeech(this, status -> onTtsInit(status));
        applyDisplaySettings();
        // Views are not laid out yet, so canvas.getWidth() is 0, shouldAnimate is false, and the
        // first review appears at once without a fade.
        showCurrentReview();
        setupInsetsListener();
        setupSystemBars();

        // The camera starts only after the permission is granted; a refusal toasts the returned
        // text and closes the activity.
        PermissionHelper.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, getString(R.string.permission_camera_explain), new PermissionHelper.PermissionCallback() {
            @Override
            public void onGranted() {
                startCamera();
            }

            @Override
            public void onRefused(String denied) {
                ToastUtils.showMessage(denied);
                finish();
            }
        });
        // Random reviews are appended after the initial one, so the first fling or tick has
        // somewhere to go.
        loadReviews();
        scheduleHideControls();
    }

    @Override
    protected boolean backToMain() {
        return false;
    }

    @Override
    protected boolean padEdgeToEdgeSystemBars() {
        return false;
    }

    @Override
    protected boolean padEdgeToEdgeNavigationBar() {
        return false;
    }

    @Override
    protected void onResume() {
        // Restarts the timers that onPause cancelled; the transform reset is skipped if a
        // transition is still running.
        super.onResume();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        closeAudio();
        setupSystemBars();
        resetCanvasTransform();
        scheduleAutoAdvance();
        scheduleInkUpdate();
    }

    @Override
    protected void onPause() {
        // Pending tasks are cancelled and speech is stopped, but the TTS engine is kept for the
        // next resume; it is only released in onDestroy.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        handler.removeCallbacks(hideControlsTask);
        handler.removeCallbacks(autoAdvanceTask);
        handler.removeCallbacks(inkColorTask);
        if (tts != null) {
            tts.stop();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // The singleton is detached first so a later settings write cannot call into this
        // destroyed activity. The camera is then unbound and TTS shut down; tts is set to null so
        // the null checks in speak and init skip it. Finally, every pending task is cleared,
        // including a queued snapshot.
        ExcerptVideoSettings.getInstance().setListener(null);
        if (cameraProvider != null) {
            cameraProvider.unbindAll();
        }
        if (tts != null) {
            tts.stop();
            tts.shutdown();
            tts = null;
        }
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Called synchronously from each ExcerptVideoSettings setter, so all display state is
     * re-applied after any single change.
     */
    @Override
    public void onSettingsChanged() {
        applyDisplaySettings();
    }

    /**
     * The provider future completes later; its listener runs on the main executor, so binding and
     * view access happen on the UI thread.
     */
    private void startCamera() {
        ListenableFuture<ProcessCameraProvider> future = ProcessCameraProvider.getInstance(this);
        future.addListener(() -> bindCamera(future), ContextCompat.getMainExecutor(this));
    }

    /**
     * Runs only after the future completes, so get() returns without waiting.
     */
    private void bindCamera(ListenableFuture<ProcessCameraProvider> future) {
        try {
            cameraProvider = future.get();
            Preview preview = new Preview.Builder().build();
            preview.setSurfaceProvider(previewView.getSurfaceProvider());
            // Unbinding first means a repeated bind does not leave an earlier use case attached;
            // binding to this lifecycle lets CameraX stop and start the camera with the activity.
            cameraProvider.unbindAll();
            cameraProvider.bindToLifecycle(this, CameraSelector.DEFAULT_BACK_CAMERA, preview);
            resetCanvasTransform();
            // Frames are now available, so ink sampling is restarted.
            scheduleInkUpdate();
        } catch (Exception e) {
            // Any failure, from the future or from binding the back camera, ends the screen, since
            // nothing can be projected without the preview.
            ToastUtils.showMessage(getString(R.string.excerpt_video_camera_unavailable));
            finish();
        }
    }

    /**
     * A null result is ignored. Null entries and reviews whose id is already listed are skipped,
     * but reviews with a null id are always added because containsReview returns false for null.
     * Example: list [A(5)] and random result [B(7), A(5), null] give [A, B].
     */
    private void loadReviews() {
        List<Review> randomReviews = reviewDao.randomReviews(3L);
        if (randomReviews == null) {
            return;
        }
        for (Review review : randomReviews) {
            if (review != null && !containsReview(review.getId())) {
                reviews.add(review);
            }
        }
    }

    /**
     * Linear scan by id; a null id never matches.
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

    /**
     * Nothing happens when the index is out of range or a transition is running.
     */
    private void showCurrentReview() {
        if (currentIndex < 0 || currentIndex >= reviews.size() || isAnimating) {
            return;
        }
        Review review = reviews.get(currentIndex);
        // Animation needs the fade setting on, a laid-out canvas and no reduced-motion flag on the
        // canvas.
        boolean shouldAnimate = ExcerptVideoSettings.getInstance().isFadeEnabled()
                && canvas.getWidth() > 0
                && !canvas.isReducedMotion();
        // The exit slides the old text dx to the left, and slideOutAndRun moves the canvas to +dx
        // so the new text enters from the right.
        float dx = ScreenUtils.dpToPx(this, 12f);
        Runnable showTask = () -> showReview(review, shouldAnimate);

        // Set before either branch; it is cleared in showReview (no animation) or
        // onSlideInFinished.
        isAnimating = true;
        canvas.animate().cancel();
        // An exit fade runs only when the canvas is still visibly opaque. At alpha 0.2 or less the
        // exit is skipped, but showReview still fades in from the current alpha when shouldAnimate
        // is true.
        if (shouldAnimate && canvas.getAlpha() > 0.2f) {
            canvas.animate()
                    .alpha(0f)
                    .translationX(-dx)
                    .setDuration(180L)
                    .setInterpolator(ANIMATION_INTERPOLATOR)
                    .withEndAction(() -> slideOutAndRun(dx, showTask));
        } else {
            canvas.setTranslationX(0f);
            showTask.run();
        }
    }

    /**
     * End of the 180 ms exit: the canvas jumps to the right edge, fully transparent, before the
     * 220 ms enter slide back to 0.
     */
    private void slideOutAndRun(float dx, Runnable showTask) {
        canvas.setTranslationX(dx);
        canvas.setAlpha(0f);
        showTask.run();
    }

    /**
     * Settings are applied to the new review before the reveal starts.
     */
    private void showReview(Review review, boolean withEnterAnimation) {
        canvas.setReview(review);
        canvas.applySettings();
        canvas.startReveal(ExcerptVideoSettings.getInstance().isRevealEnabled());
        if (withEnterAnimation) {
            canvas.animate()
                    .alpha(1f)
                    .translationX(0f)
                    .setDuration(220L)
                    .setInterpolator(ANIMATION_INTERPOLATOR)
                    .withEndAction(this::onSlideInFinished);
        } else {
            canvas.setAlpha(1f);
            canvas.setTranslationX(0f);
            isAnimating = false;
        }
        // History is recorded only for reviews that have a local id.
        if (review.getId() != null) {
            BrowsingHistory.addQuote(this, review.getId());
        }
        // Speech and the auto-advance countdown restart for each review, so the countdown is
        // measured from when the review appears.
        speakCurrentReview();
        scheduleAutoAdvance();
    }

    private void onSlideInFinished() {
        isAnimating = false;
    }

    /**
     * Ignored during a transition, which includes timer ticks and flings.
     */
    private void advanceToNext(boolean fromLeft) {
        if (isAnimating) {
            return;
        }
        Review current = getCurrentReview();
        // A fling from the left likes the current review before moving on.
        if (fromLeft && current != null) {
            likeReview(current);
        }
        // At the end of the list, more random reviews are fetched. Example: size 3, index 2, and
        // loadReviews adds two new ones, so index becomes 3. If nothing new arrives, the index
        // stays put and the same review remains.
        if (currentIndex + 1 >= reviews.size()) {
            loadReviews();
        }
        if (currentIndex + 1 < reviews.size()) {
            currentIndex++;
            showCurrentReview();
        }
        // Any navigation restarts the 4 s hide countdown, but only if the bars are showing.
        scheduleHideControls();
    }

    @Nullable
    private Review getCurrentReview() {
        if (currentIndex >= 0 && currentIndex < reviews.size()) {
            return reviews.get(currentIndex);
        }
        return null;
    }

    /**
     * Skipped when no user is signed in, when the review has no local id, or when the
     * COLLECT_MODEL preference reads 1.
     */
    private void likeReview(@NonNull Review review) {
        if (LCUser.getCurrentUser() == null || review.getId() == null || AppPrefs.getInt(this, "COLLECT_MODEL") == 1) {
            return;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("quoteLocalId", review.getId());
        CloudApi.callFunction("likeQuote", params, new FunctionCallback<Object>() {
            @Override
            public void done(Object result, LCException e) {
                // Errors and null results are dropped without feedback. An "existed" flag of true
                // only triggers an accessibility announcement that the review was already liked.
                if (e != null || result == null) {
                    return;
                }
                Map<String, Object> resultMap = (Map<String, Object>) result;
                if (Boolean.TRUE.equals(resultMap.get("existed"))) {
                    canvas.announceForAccessibility(getString(R.string.excerpt_video_already_liked));
                }
            }
        });
    }

    /**
     * Runs from onCreate and after every settings change.
     */
    private void applyDisplaySettings() {
        ExcerptVideoSettings settings = ExcerptVideoSettings.getInstance();
        canvas.applySettings();
        resetCanvasTransform();
        if (settings.isLandscape()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // Both timers are rescheduled so a new advance interval or a contrast toggle takes effect
        // at once.
        scheduleAutoAdvance();
        scheduleInkUpdate();
        // Speech in progress is cut off when reading aloud is switched off.
        if (!settings.isSpeakEnabled() && tts != null) {
            tts.stop();
        }
    }

    /**
     * Removing first keeps at most one tick pending. Zero or a negative value disables
     * auto-advance; for example, 8 posts a tick 8000 ms later.
     */
    private void scheduleAutoAdvance() {
        handler.removeCallbacks(autoAdvanceTask);
        int seconds = ExcerptVideoSettings.getInstance().getAdvanceSec();
        if (seconds > 0) {
            handler.postDelayed(autoAdvanceTask, seconds * 1000L);
        }
    }

    /**
     * Each delayed task is held in one Runnable field so removeCallbacks matches the exact
     * instance that was posted.
     */
    private final Runnable autoAdvanceTask = this::autoAdvance;

    private void autoAdvance() {
        advanceToNext(false);
    }

    /**
     * The first sample runs 700 ms after scheduling; updateInkColors then reposts itself.
     */
    private void scheduleInkUpdate() {
        handler.removeCallbacks(inkColorTask);
        if (ExcerptVideoSettings.getInstance().isContrastEnabled()) {
            handler.postDelayed(inkColorTask, 700L);
        }
    }

    private final Runnable inkColorTask = this::updateInkColors;

    private void updateInkColors() {
        // With contrast off, the method returns without reposting, which ends the sampling loop.
        if (!ExcerptVideoSettings.getInstance().isContrastEnabled() || previewView == null) {
            return;
        }
        Bitmap bitmap = previewView.getBitmap();
        // A missing frame, or one 8 px or smaller on a side, keeps the current colours but still
        // reposts.
        if (bitmap != null && bitmap.getWidth() > 8 && bitmap.getHeight() > 8) {
            // The brightness is on a 0–255 scale, and 150 splits bright from dark scenes.
            int brightness = averageBrightness(bitmap);
            // 画面偏亮用深色墨，偏暗用浅色墨
            if (brightness > 150) {
                canvas.setInkColors(0xFF1A140C, 0xFF3A3228);
            } else {
                canvas.setInkColors(0xFFFFF4DC, 0xFFD8D0C4);
            }
        }
        // Sampling repeats every 1800 ms while contrast stays on.
        handler.postDelayed(inkColorTask, 1800L);
    }

    // 画面中央三分之一区域每 8 像素采样的平均亮度（0-255）
    private static int averageBrightness(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int startX = width / 3;
        int endX = width * 2 / 3;
        int startY = height / 3;
        int endY = height * 2 / 3;
        long total = 0L;
        int count = 0;
        // Example: a 1080×1920 frame samples x from 360 to 712 and y from 640 to 1272 in steps of
        // 8. That is 45 × 80 = 3600 pixels, each luminance (0–1) scaled to 0–255 and truncated.
        for (int y = startY; y < endY; y += 8) {
            for (int x = startX; x < endX; x += 8) {
                total += (long) (ColorUtils.calculateLuminance(bitmap.getPixel(x, y)) * 255);
                count++;
            }
        }
        // 128, the middle of the range, is returned only when the region has no samples.
        return count == 0 ? 128 : (int) (total / count);
    }

    /**
     * The bars are hidden first, and the save runs 80 ms later on the handler.
     */
    private void scheduleSnapshot() {
        setControlsVisible(false);
        handler.postDelayed(this::saveSnapshot, 80L);
    }

    private void saveSnapshot() {
        // The frame is null before the camera has produced one, for example before permission is
        // granted; that case only toasts failure.
        Bitmap bitmap = previewView.getBitmap();
        if (bitmap == null) {
            ToastUtils.showMessage(getString(R.string.excerpt_video_snapshot_failed));
            return;
        }
        // The copy gives a mutable ARGB_8888 bitmap, which Canvas can draw into. The projector
        // view then paints its text over the camera frame before the result is saved.
        Bitmap output = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvasBitmap = new Canvas(output);
        canvas.draw(canvasBitmap);
        ViewCaptureUtils.saveBitmap(this, output);
        ToastUtils.showMessage(getString(R.string.excerpt_video_snapshot_saved));
    }

    private void setupInsetsListener() {
        View root = findViewById(R.id.video_projector_root);
        ViewCompat.setOnApplyWindowInsetsListener(root, this::applyInsets);
    }

    /**
     * The canvas is padded on every side by the system-bar and cutout insets plus 20 dp. The top
     * bar takes only the top inset, and the bottom bar takes the bottom inset plus 8 dp. Example:
     * a 72 px top inset with 20 dp equal to 60 px gives the canvas 132 px of top padding.
     */
    private WindowInsetsCompat applyInsets(View view, WindowInsetsCompat insets) {
        Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout());
        int space = ScreenUtils.dpToPx(this, 20f);
        canvas.setPadding(
                bars.left + space,
                bars.top + space,
                bars.right + space,
                bars.bottom + space);
        topBar.setPadding(topBar.getPaddingLeft(), bars.top, topBar.getPaddingRight(), topBar.getPaddingBottom());
        bottomBar.setPadding(
                bottomBar.getPaddingLeft(),
                bottomBar.getPaddingTop(),
                bottomBar.getPaddingRight(),
                bars.bottom + ScreenUtils.dpToPx(this, 8f));
        // The insets are returned unchanged, so child views still receive them.
        return insets;
    }

    /**
     * Bars stay visible and can be swiped in transiently. Passing false to both light-appearance
     * calls draws light icons over the dark camera image.
     */
    private void setupSystemBars() {
        WindowInsetsControllerCompat controller = WindowCompat.getInsetsController(getWindow(), getWindow().getDecorView());
        controller.show(WindowInsetsCompat.Type.systemBars());
        controller.setSystemBarsBehavior(WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
        controller.setAppearanceLightStatusBars(false);
        controller.setAppearanceLightNavigationBars(false);
    }

    private void setControlsVisible(boolean visible) {
        controlsVisible = visible;
        // GONE rather than INVISIBLE, so the bars take no space while hidden.
        int visibility = visible ? View.VISIBLE : View.GONE;
        topBar.setVisibility(visibility);
        bottomBar.setVisibility(visibility);
        // Showing the bars starts a new hide countdown; hiding them cancels any pending hide.
        if (visible) {
            scheduleHideControls();
        } else {
            handler.removeCallbacks(hideControlsTask);
        }
    }

    private final Runnable hideControlsTask = this::hideControls;

    private void hideControls() {
        setControlsVisible(false);
    }

    private void scheduleHideControls() {
        handler.removeCallbacks(hideControlsTask);
        // Posts only while the bars are visible, so hidden bars are not hidden again.
        if (controlsVisible) {
            handler.postDelayed(hideControlsTask, CONTROLS_HIDE_DELAY_MS);
        }
    }

    private void speakCurrentReview() {
        // Nothing is said before TTS exists or while reading aloud is off.
        if (tts == null || !ExcerptVideoSettings.getInstance().isSpeakEnabled()) {
            return;
        }
        String description = canvas.getDescription();
        if (description.isEmpty()) {
            return;
        }
        // QUEUE_FLUSH together with stop() discards the previous review's speech, so only the
        // current review is read.
        tts.stop();
        tts.speak(description, TextToSpeech.QUEUE_FLUSH, null, "excerpt_video");
    }

    private void onTtsInit(int status) {
        // The language is set only on success, and only if onDestroy has not already nulled tts.
        if (status == TextToSpeech.SUCCESS && tts != null) {
            tts.setLanguage(Locale.CHINA);
        }
    }

    /**
     * Returns the canvas to an untransformed state, but only when no transition is running, so an
     * in-flight slide is not cut short.
     */
    private void resetCanvasTransform() {
        if (canvas == null || isAnimating) {
            return;
        }
        canvas.setTranslationX(0f);
        canvas.setTranslationY(0f);
        canvas.setRotationX(0f);
        canvas.setRotationY(0f);
        canvas.setRotation(0f);
        canvas.setScaleX(1f);
        canvas.setScaleY(1f);
    }

    private static void tintDrawable(ImageView imageView) {
        if (imageView == null || imageView.getDrawable() == null) {
            return;
        }
        // mutate() gives this view its own drawable state, so the tint does not change other
        // drawables loaded from the same resource.
        Drawable drawable = DrawableCompat.wrap(imageView.getDrawable()).mutate();
        DrawableCompat.setTint(drawable, 0xE6FFFFFF);
    }
}
