/*
 * Shows a full-bleed background picture behind excerpt content using two stacked, center-cropped
 * image layers. The lower layer holds what is on screen, and the upper layer is used only during a
 * cross-fade. updateBackground reads the bitmap and photo opacity from ExcerptBackgroundStore. It
 * either swaps the bitmap in at once, or fades the upper layer in while the lower fades out and
 * then copies the new bitmap down, so the lower layer is again the only visible one.
 * setBackgroundBitmap and reset do not use the store. Each of the three entry points cancels
 * running fades first, because the fade listener and pendingRunnable share the animator fields.
 */
package com.daltetec.com.xichuangzhu.excerpt;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.animation.Interpolator;
import android.view.animation.PathInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

public class ExcerptBackgroundLayerView extends FrameLayout {
    private static final long ANIMATION_DURATION_MS = 250L;
    /**
     * Both fades use this curve and the same duration, so their alphas move in step.
     */
    private static final Interpolator ANIMATION_INTERPOLATOR = new PathInterpolator(0.2f, 0f, 0f, 1f);

    private final ImageView currentImageView;
    private final ImageView nextImageView;
    private ObjectAnimator fadeInAnimator;
    private ObjectAnimator fadeOutAnimator;
    /**
     * Non-null only while a cross-fade is pending; the fade-in end listener promotes the new
     * bitmap only if this is still set, so clearing it stops an abandoned fade from promoting.
     */
    private Runnable pendingRunnable;

    public ExcerptBackgroundLayerView(Context context) {
        this(context, null);
    }

    public ExcerptBackgroundLayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        currentImageView = createImageView();
        nextImageView = createImageView();
        nextImageView.setAlpha(0f);
        addView(currentImageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(nextImageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setClickable(false);
        setFocusable(false);
        // Starts hidden; updateBackground or setBackgroundBitmap make it visible once there is
        // something to show.
        setVisibility(GONE);
    }

    private ImageView createImageView() {
        ImageView imageView = new ImageView(getContext());
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return imageView;
    }

    private void cancelAnimations() {
        // pendingRunnable is cleared before the animators are cancelled, because
        // ObjectAnimator.cancel also fires onAnimationEnd, and that listener would otherwise run
        // the promotion for the fade being abandoned.
        Runnable localPendingRunnable = pendingRunnable;
        pendingRunnable = null;
        if (localPendingRunnable != null) {
            nextImageView.removeCallbacks(localPendingRunnable);
        }
        if (fadeInAnimator != null) {
            fadeInAnimator.cancel();
            fadeInAnimator = null;
        }
        if (fadeOutAnimator != null) {
            fadeOutAnimator.cancel();
            fadeOutAnimator = null;
        }
    }

    /**
     * Makes the lower layer the only visible one. Opacity goes into the image alpha and is
     * truncated, so 0.5 gives 127, while the view alpha is reset to fully opaque. Opacity is not
     * clamped here.
     */
    private void showBitmap(Bitmap bitmap, float photoOpacity) {
        pendingRunnable = null;
        currentImageView.setImageBitmap(bitmap);
        currentImageView.setImageAlpha((int) (photoOpacity * 255));
        currentImageView.setAlpha(1f);
        nextImageView.setImageBitmap(null);
        nextImageView.setAlpha(0f);
    }

    public void updateBackground(boolean animated) {
        ExcerptBackgroundStore store = ExcerptBackgroundStore.getInstance();
        // Without a ready canvas the layer is hidden, and both layers are emptied and restored to
        // their resting alphas.
        if (!store.isCanvasReady()) {
            cancelAnimations();
            setVisibility(GONE);
            currentImageView.setImageBitmap(null);
            nextImageView.setImageBitmap(null);
            currentImageView.setAlpha(1f);
            nextImageView.setAlpha(0f);
            return;
        }
        Bitmap bitmap = store.getActiveBitmap();
        // Falls back to the painting bitmap when the active one is missing or recycled, since a
        // recycled bitmap cannot be drawn.
        if (bitmap == null || bitmap.isRecycled()) {
            bitmap = store.getPaintingBitmap();
        }
        if (bitmap != null && !bitmap.isRecycled()) {
            setVisibility(VISIBLE);
            ExcerptBackgroundManager.getInstance().resetMode();
            float photoOpacity = store.getPhotoOpacity();
            // A fade needs something to fade from, so the first bitmap shown, or any non-animated
            // update, is applied at once.
            if (animated && currentImageView.getDrawable() != null) {
                // Cross-fade the new bitmap over the current one, then promote it to the current layer.
                cancelAnimations();
                nextImageView.setImageBitmap(bitmap);
                nextImageView.setAlpha(0f);
                // Photo opacity sits in the image alpha, so the animators can drive view alpha
                // from 0 to 1 without overriding it.
                nextImageView.setImageAlpha((int) (255 * photoOpacity));
                fadeInAnimator = ObjectAnimator.ofFloat(nextImageView, "alpha", 0f, 1f);
                fadeInAnimator.setDuration(ANIMATION_DURATION_MS);
                fadeInAnimator.setInterpolator(ANIMATION_INTERPOLATOR);
                fadeOutAnimator = ObjectAnimator.ofFloat(currentImageView, "alpha", 1f, 0f);
                fadeOutAnimator.setDuration(ANIMATION_DURATION_MS);
                fadeOutAnimator.setInterpolator(ANIMATION_INTERPOLATOR);
                Bitmap targetBitmap = bitmap;
                pendingRunnable = new Runnable() {
                    @Override
                    public void run() {
                        showBitmap(targetBitmap, photoOpacity);
                    }
                };
                fadeInAnimator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationCancel(Animator animation) {
                        nextImageView.removeCallbacks(pendingRunnable);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Skipped when cancelAnimations cleared the runnable. Otherwise the
                        // fade-out is stopped before showBitmap resets the lower layer to alpha 1,
                        // so a late fade-out frame cannot dim it again.
                        if (pendingRunnable != null) {
                            if (fadeOutAnimator != null) {
                                fadeOutAnimator.cancel();
                                fadeOutAnimator = null;
                            }
                            pendingRunnable.run();
                        }
                    }
                });
                fadeInAnimator.start();
                fadeOutAnimator.start();
                return;
            }
            cancelAnimations();
            showBitmap(bitmap, photoOpacity);
            return;
        }
        // The store has no usable bitmap, so the layer stays visible and the manager is asked to
        // refresh the painting, with the animation flag passed through.
        setVisibility(VISIBLE);
        ExcerptBackgroundManager.getInstance().refreshPainting(animated);
    }

    /**
     * Shows a caller-supplied bitmap immediately and does not read the store; a null or recycled
     * bitmap leaves the current state as it is.
     */
    public void setBackgroundBitmap(Bitmap bitmap, float opacity, boolean animated) {
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }
        cancelAnimations();
        setVisibility(VISIBLE);
        // Opacity is clamped to 0..1 first, so 1.4 becomes image alpha 255 and -0.2 becomes 0.
        float clampedOpacity = ExcerptBackgroundPolicy.clampUnit(opacity);
        currentImageView.setImageBitmap(bitmap);
        currentImageView.setImageAlpha((int) (clampedOpacity * 255));
        currentImageView.setAlpha(1f);
        nextImageView.setImageBitmap(null);
        nextImageView.setAlpha(0f);
    }

    /**
     * Returns to the constructed state: hidden, both layers empty, lower layer opaque and upper
     * layer transparent.
     */
    public void reset() {
        cancelAnimations();
        setVisibility(GONE);
        currentImageView.setImageBitmap(null);
        nextImageView.setImageBitmap(null);
        currentImageView.setAlpha(1f);
        nextImageView.setAlpha(0f);
    }
}
