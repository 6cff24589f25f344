/*
 * A RelativeLayout that the user can drag sideways like a card: it follows the finger, tilts and
 * shrinks with the offset, and on release it either animates off to one side or springs back to
 * rest. dispatchTouchEvent decides whether ancestors may intercept, onInterceptTouchEvent takes
 * mostly-horizontal moves away from children, and onTouchEvent tracks the drag and velocity before
 * settle picks a flip or a return. Both outcomes run through animateTranslation. The flags
 * animating, settling, horizontalDragging and flipping, plus status, keep these paths consistent,
 * and drags are handled only when canFlip and isTop are both true.
 */
package xyz.lorvavo.skinsprite.customview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.Interpolator;
import android.view.animation.PathInterpolator;
import android.widget.RelativeLayout;

public class ScaleRelativeLayout extends RelativeLayout {

    /**
     * These sizes are in dp and are converted to pixels in initFromResources; at density 2 they
     * become a 640 px swipe width, a 160 px dismiss threshold and a 1000 px flip distance.
     */
    private static final float SWIPE_WIDTH_DP = 320f;
    private static final float DISMISS_DISTANCE_DP = 80f;
    private static final float MAX_DRAG_DP = 500f;
    /**
     * Rotation reached when the offset equals or exceeds the swipe width; smaller offsets rotate
     * proportionally.
     */
    private static final float MAX_ROTATION_DEG = 22.5f;
    /**
     * Scale is 1 - |normalized| / 4, clamped at MIN_SCALE, so the 0.93 floor is reached once the
     * normalized offset is 0.28 or more.
     */
    private static final float RESISTANCE_DIVISOR = 4.0f;
    private static final float MIN_SCALE = 0.93f;
    /**
     * Release velocity in px/s is multiplied by this and added to the translation, so a 1000 px/s
     * fling counts as 200 px of extra travel.
     */
    private static final float FLING_FACTOR = 0.2f;

    private static final long ANIMATION_DURATION_MS = 300;
    private static final Interpolator EASE_INTERPOLATOR = new PathInterpolator(0.4f, 0f, 0.2f, 1f);

    private final int MAX_DEPTH = 30;

    private float swipeWidthPx;
    private float dismissThresholdPx;
    private float maxDragPx;

    // Views and data
    private Context context;
    /**
     * Holds one of the STATUS_* values: PRESSED from a down, LEFT or RIGHT past the threshold or
     * when a flip is chosen, SETTLED when pulled back under the threshold after crossing it, and
     * IDLE when finished.
     */
    private int status;
    public final int STATUS_IDLE = 0;
    public final int STATUS_PRESSED = 1;
    public final int STATUS_LEFT = 2;
    public final int STATUS_RIGHT = 3;
    public final int STATUS_SETTLED = 4;

    // Touch and fling
    private ViewConfiguration viewConfig;
    private VelocityTracker velocityTracker;
    private int maxFlingVelocity;
    private int minFlingVelocity;
    private int touchSlop;
    private int touchOffsetX;
    /**
     * Screen (raw) coordinates of the down; these stay fixed while the view itself translates, so
     * deltas from them measure real finger travel.
     */
    private int downRawX;
    private int downRawY;
    /**
     * Local coordinates, used only by dispatchTouchEvent's slop check.
     */
    int downX;
    int downY;
    /**
     * Translation at gesture start; during a drag the view is placed at this plus the raw finger
     * delta.
     */
    private float startTranslationX;
    private float startTranslationY;
    /**
     * Becomes true once a move passes touch slop with |dx| >= |dy|; after that, vertical movement
     * also moves the view.
     */
    private boolean horizontalDragging;
    boolean swipeStarted;
    /**
     * Stops finishFlip from running twice for one flip; it is cleared at the start of each
     * animateFlip.
     */
    private boolean flipping;
    boolean canFlip = true;
    /**
     * settling is true only during a flip animation, where onTouchEvent swallows every event and
     * intercept will not cancel it.
     */
    private boolean animating;
    private boolean isTop;

    // Hardware layer optimization
    private boolean hardwareLayerOn;
    private boolean settling;

    // Size and layout
    private int savedWidth;
    private int savedHeight;
    /**
     * Bounds from the first onLayout only; later layouts do not update them.
     */
    public int layoutLeft;
    public int layoutTop;
    public int layoutRight;
    public int layoutBottom;

    // Misc
    private boolean firstLayout = true;
    private ValueAnimator translationAnimator;

    private boolean canClick;

    // Listeners
    private FlipListener dismissListener;
    private DragProgressListener dragListener;
    private PoseListener poseListener;

    /**
     * Copies the LayoutParams values, which may be MATCH_PARENT or WRAP_CONTENT constants rather
     * than measured pixels; runs after every measure.
     */
    private void readLayoutParams() {
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        if (layoutParams != null) {
            savedHeight = layoutParams.height;
            savedWidth = layoutParams.width;
        }
    }

    private void notifyFlipDirection(int direction) {
        if (dismissListener != null) {
            dismissListener.onFlipStart(this, direction);
        }
    }

    private void notifyDragProgress(boolean isDragging, float progress) {
        if (dragListener != null) {
            dragListener.onDragProgress(isDragging, progress);
        }
    }

    /**
     * Reports the current translationX; the flag is true for each drag or animation frame and
     * false once the view is at rest.
     */
    private void notifyPose(boolean animating) {
        if (poseListener != null) {
            poseListener.onPoseChanged(getTranslationX(), animating);
        }
    }

    /**
     * Created lazily and kept for one gesture; it is recycled on up, cancel or detach.
     */
    private VelocityTracker obtainVelocityTracker() {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        return velocityTracker;
    }

    private void releaseVelocityTracker() {
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    /**
     * Walks the whole ancestor chain, so every enclosing parent is told whether it may intercept.
     */
    private void setParentsDisallowIntercept(boolean disallow) {
        ViewParent parent = getParent();
        while (parent != null) {
            parent.requestDisallowInterceptTouchEvent(disallow);
            parent = parent.getParent();
        }
    }

    private void resetTransform() {
        setRotation(0f);
        setTranslationX(0f);
        setTranslationY(0f);
        setScaleX(1f);
        setScaleY(1f);
        setAlpha(1f);
    }

    /**
     * Example at density 2 (threshold 160 px): translation 100 and velocity 400 px/s at or above
     * min fling gives 100 + 80 = 180, so the result is 1 (right). A velocity below
     * minFlingVelocity is ignored, and an opposite fling can cancel: 100 with -1000 px/s gives
     * -100, so the result is 0.
     */
    private int computeDismissDirection(float translationX, float velocityX) {
        float effectiveX = translationX + (Math.abs(velocityX) >= minFlingVelocity ? velocityX : 0f) * FLING_FACTOR;
        float threshold = getDismissThreshold();
        if (effectiveX <= -threshold) {
            return -1;
        }
        if (effectiveX >= threshold) {
            return 1;
        }
        return 0;
    }

    /**
     * Uses the fixed dp-based swipe width, not the view width, and clamps to [-1, 1]; returns 0 if
     * that width is not positive.
     */
    private float normalizeOffset(float offset) {
        if (swipeWidthPx <= 0f) {
            return 0f;
        }
        return Math.max(-1f, Math.min(1f, offset / swipeWidthPx));
    }

    /**
     * At density 2 (swipe width 640): translation 160 gives normalized 0.25, rotation 5.625° and
     * scale 0.9375; translation 320 gives 0.5, rotation 11.25° and scale max(0.875, 0.93) = 0.93.
     */
    private void applyTiltAndScale(float translationX) {
        float normalized = normalizeOffset(translationX);
        setRotation(normalized * MAX_ROTATION_DEG);
        float scale = Math.max(1f - Math.abs(normalized) / RESISTANCE_DIVISOR, MIN_SCALE);
        setScaleX(scale);
        setScaleY(scale);
    }

    private float getDismissThreshold() {
        return dismissThresholdPx;
    }

    /**
     * Fraction of the dismiss threshold reached, capped at 1; 80 px of a 160 px threshold gives
     * 0.5.
     */
    private float getDragFraction(float translationX) {
        float threshold = getDismissThreshold();
        if (threshold <= 0f) {
            return 0f;
        }
        return Math.min(1f, Math.abs(translationX) / threshold);
    }

    /**
     * Falls back to the screen width before the view has been laid out, and never returns less
     * than 1.
     */
    private int getSwipeWidth() {
        int width = getWidth();
        if (width <= 0) {
            width = getResources().getDisplayMetrics().widthPixels;
        }
        return Math.max(width, 1);
    }

    /**
     * Cancelling sets the animator's cancelled flag, so its onEnd callback does not run.
     */
    private void cancelAnimation() {
        if (translationAnimator != null) {
            translationAnimator.cancel();
            translationAnimator = null;
        }
    }

    private void setHardwareLayer(boolean enabled) {
        if (enabled == hardwareLayerOn) {
            return;
        }
        hardwareLayerOn = enabled;
        setLayerType(enabled ? View.LAYER_TYPE_HARDWARE : View.LAYER_TYPE_NONE, null);
    }

    /**
     * Under the threshold, PRESSED stays PRESSED; only a drag that had crossed the threshold and
     * came back becomes SETTLED.
     */
    private void dragTo(float translationX, float translationY) {
        setTranslationX(translationX);
        setTranslationY(translationY);
        applyTiltAndScale(translationX);
        setAlpha(1f);
        notifyPose(true);

        float absX = Math.abs(translationX);
        float threshold = getDismissThreshold();
        if (absX > threshold) {
            status = translationX < 0 ? STATUS_LEFT : STATUS_RIGHT;
        } else if (status == STATUS_LEFT || status == STATUS_RIGHT) {
            status = STATUS_SETTLED;
        }
    }

    /**
     * Called on ACTION_UP after a horizontal drag; it reports full progress before the flip
     * starts.
     */
    private void settle(float velocityX) {
        int direction = computeDismissDirection(getTranslationX(), velocityX);
        if (direction != 0) {
            status = direction < 0 ? STATUS_LEFT : STATUS_RIGHT;
            notifyDragProgress(true, 1f);
            animateFlip(direction);
        } else {
            status = STATUS_PRESSED;
            animateBackToTop();
        }
    }

    /**
     * onFlipStart fires before the animation and before the width check, so listeners always get
     * it. The target pose is maxDragPx to the chosen side, the vertical offset doubled, full
     * rotation and minimum scale.
     */
    private void animateFlip(final int direction) {
        setHardwareLayer(true);
        cancelAnimation();
        animating = true;
        settling = true;
        horizontalDragging = false;
        flipping = false;
        notifyFlipDirection(direction);

        float startX = getTranslationX();
        float startY = getTranslationY();
        // If the view is already a full width off-centre, the flip finishes at once without
        // animating.
        if (Math.abs(startX) >= getSwipeWidth()) {
            finishFlip(direction);
            return;
        }

        float endX = direction * maxDragPx;
        float endY = startY * 2f;
        float endRotation = direction * MAX_ROTATION_DEG;
        animateTranslation(startX, startY, getRotation(), getScaleX(), endX, endY, endRotation, MIN_SCALE, new Runnable() {
            @Override
            public void run() {
                finishFlip(direction);
            }
        });
    }

    /**
     * The guard matters because the flip can end either from the animation callback or directly
     * from animateFlip.
     */
    private void finishFlip(int direction) {
        if (flipping) {
            return;
        }
        flipping = true;
        cancelAnimation();
        onFlipComplete(direction);
    }

    /**
     * The end callback runs only if the animation was not cancelled; it clears all drag flags and
     * the transform, then tells the listener about the reset.
     */
    private void animateBackToTop() {
        animateTranslation(getTranslationX(), getTranslationY(), getRotation(), getScaleX(), 0f, 0f, 0f, 1f, new Runnable() {
            @Override
            public void run() {
                status = STATUS_IDLE;
                horizontalDragging = false;
                animating = false;
                settling = false;
                resetTransform();
                setHardwareLayer(false);
                if (dismissListener != null) {
                    dismissListener.onFlipReset(ScaleRelativeLayout.this);
                }
                notifyDragProgress(false, 0f);
                notifyPose(false);
            }
        });
    }

    /**
     * With a listener the view keeps its off-side pose and the listener decides what follows;
     * without one it snaps back to rest. The flags and status are cleared in both cases.
     */
    private void onFlipComplete(int direction) {
        if (dismissListener != null) {
            if (direction < 0) {
                dismissListener.onFlipLeft(this);
            } else {
                dismissListener.onFlipRight(this);
            }
        } else {
            resetTransform();
        }
        notifyDragProgress(false, 0f);
        notifyPose(false);
        setHardwareLayer(false);
        horizontalDragging = false;
        animating = false;
        settling = false;
        status = STATUS_IDLE;
    }

    /**
     * Each frame interpolates translation, rotation and one shared X/Y scale linearly by the eased
     * progress, from the from values to the to values. Any earlier animation is cancelled first so
     * only one drives the view.
     */
    private void animateTranslation(final float fromX, final float fromY, final float fromRotation, final float fromScale,
                                    final float toX, final float toY, final float toRotation, final float toScale,
                                    final Runnable onEnd) {
        cancelAnimation();
        animating = true;
        horizontalDragging = false;
        setHardwareLayer(true);

        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        translationAnimator = animator;
        animator.setDuration(ANIMATION_DURATION_MS);
        animator.setInterpolator(EASE_INTERPOLATOR);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float progress = (Float) animation.getAnimatedValue();
                setTranslationX(fromX + (toX - fromX) * progress);
                setTranslationY(fromY + (toY - fromY) * progress);
                setRotation(fromRotation + (toRotation - fromRotation) * progress);
                float scale = fromScale + (toScale - fromScale) * progress;
                setScaleX(scale);
                setScaleY(scale);
                setAlpha(1f);
                notifyPose(true);
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            // This flag is per animator; ValueAnimator.cancel calls onAnimationCancel before
            // onAnimationEnd, so a cancelled run skips onEnd.
            private boolean cancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!cancelled && onEnd != null) {
                    onEnd.run();
                }
            }
        });
        animator.start();
    }

    /**
     * Reads the platform slop and fling limits and turns the dp constants into pixels using the
     * display density.
     */
    private void initFromResources() {
        isTop = false;
        status = STATUS_IDLE;
        viewConfig = ViewConfiguration.get(context);
        touchSlop = viewConfig.getScaledTouchSlop();
        minFlingVelocity = viewConfig.getScaledMinimumFlingVelocity();
        maxFlingVelocity = viewConfig.getScaledMaximumFlingVelocity();

        float density = context.getResources().getDisplayMetrics().density;
        dismissThresholdPx = DISMISS_DISTANCE_DP * density;
        swipeWidthPx = SWIPE_WIDTH_DP * density;
        maxDragPx = MAX_DRAG_DP * density;
    }

    public boolean getCanFlip() {
        return canFlip;
    }

    /**
     * Runs for every event before interception and children, whatever isTop is. It uses local
     * coordinates: once past slop, a horizontal-dominant move keeps ancestors from intercepting,
     * while a vertical one hands the gesture back to them unless a horizontal drag is already
     * under way.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (!canFlip) {
            return super.dispatchTouchEvent(event);
        }

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = (int) event.getX();
                downY = (int) event.getY();
                setParentsDisallowIntercept(true);
                swipeStarted = false;
                break;

            case MotionEvent.ACTION_MOVE:
                int x = (int) event.getX();
                int y = (int) event.getY();
                int deltaX = Math.abs(x - downX);
                int deltaY = Math.abs(y - downY);
                if (deltaX > touchSlop || deltaY > touchSlop) {
                    swipeStarted = true;
                    if (deltaX >= deltaY) {
                        setParentsDisallowIntercept(true);
                    } else if (!horizontalDragging) {
                        setParentsDisallowIntercept(false);
                    }
                }
                break;

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // During a horizontal drag the ancestors stay blocked after release, while the
                // settle animation runs.
                if (!horizontalDragging) {
                    setParentsDisallowIntercept(false);
                }
                break;
        }
        return super.dispatchTouchEvent(event);
    }

    public boolean getIsTop() {
        return isTop;
    }

    public int getmCurrentStatus() {
        return status;
    }

    @Override
    protected void onDetachedFromWindow() {
        cancelAnimation();
        releaseVelocityTracker();
        setHardwareLayer(false);
        super.onDetachedFromWindow();
    }

    /**
     * A down is never intercepted, so children still get taps; its start values are recorded here
     * because onTouchEvent will not see that down. A move past slop with |dx| >= |dy| is taken,
     * and the rest of the gesture goes to onTouchEvent with horizontalDragging already set.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (!canFlip || !isTop) {
            return false;
        }

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downRawX = (int) event.getRawX();
                downRawY = (int) event.getRawY();
                startTranslationX = getTranslationX();
                startTranslationY = getTranslationY();
                horizontalDragging = false;
                setParentsDisallowIntercept(true);
                return false;

            case MotionEvent.ACTION_MOVE:
                float deltaX = event.getRawX() - downRawX;
                float deltaY = event.getRawY() - downRawY;
                double distance = Math.hypot(deltaX, deltaY);
                if (distance > touchSlop && Math.abs(deltaX) >= Math.abs(deltaY)) {
                    // A child took the DOWN, so a return-to-rest still running is stopped here and
                    // the drag goes on from where the view is.
                    if (animating && !settling) {
                        cancelAnimation();
                        animating = false;
                        // Subtracting the delta keeps the view where it is. For example, a view at
                        // 50 during a return with delta 20 gets start 30, so the next move at
                        // delta 20 places it at 50 again.
                        startTranslationX = getTranslationX() - deltaX;
                        startTranslationY = getTranslationY() - deltaY;
                    }
                    horizontalDragging = true;
                    swipeStarted = true;
                    setParentsDisallowIntercept(true);
                    return true;
                }
                return false;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                setParentsDisallowIntercept(false);
                return false;

            default:
                return false;
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (firstLayout) {
            layoutLeft = l;
            layoutTop = t;
            layoutRight = r;
            layoutBottom = b;
            firstLayout = false;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        readLayoutParams();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!canFlip || !getCanFlip()) {
            return super.onTouchEvent(event);
        }
        if (!isTop) {
            return super.onTouchEvent(event);
        }
        // Touches are swallowed only during a flip; a return-to-rest animation can still be
        // interrupted by a new down.
        if (animating && settling) {
            return true;
        }

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A down during a return stops it, and the new drag starts from the current pose.
                if (animating) {
                    cancelAnimation();
                    animating = false;
                }
                downRawX = (int) event.getRawX();
                downRawY = (int) event.getRawY();
                startTranslationX = getTranslationX();
                startTranslationY = getTranslationY();
                horizontalDragging = false;
                swipeStarted = false;
                status = STATUS_PRESSED;
                VelocityTracker tracker = obtainVelocityTracker();
                tracker.clear();
                tracker.addMovement(event);
                break;

            case MotionEvent.ACTION_MOVE:
                obtainVelocityTracker().addMovement(event);
                float deltaX = event.getRawX() - downRawX;
                float deltaY = event.getRawY() - downRawY;
                if (!horizontalDragging) {
                    // Until a drag begins, moves within slop or mostly vertical are ignored.
                    if (Math.hypot(deltaX, deltaY) < touchSlop || Math.abs(deltaY) > Math.abs(deltaX)) {
                        break;
                    }
                    horizontalDragging = true;
                    swipeStarted = true;
                    setHardwareLayer(true);
                    setParentsDisallowIntercept(true);
                }
                float translationX = startTranslationX + deltaX;
                dragTo(translationX, startTranslationY + deltaY);
                notifyDragProgress(true, getDragFraction(translationX));
                break;

            case MotionEvent.ACTION_UP:
                obtainVelocityTracker().addMovement(event);
                // Units of 1000 give pixels per second, capped at maxFlingVelocity; the field is
                // read directly because the tracker was just created if missing.
                obtainVelocityTracker().computeCurrentVelocity(1000, maxFlingVelocity);
                float velocityX = velocityTracker.getXVelocity();
                releaseVelocityTracker();
                if (horizontalDragging) {
                    settle(velocityX);
                    // Returning here skips super.onTouchEvent, so a drag never ends in a click.
                    return true;
                } else {
                    // A tap without a drag falls through to super.onTouchEvent so normal click
                    // handling still runs.
                    notifyDragProgress(false, 0f);
                    status = STATUS_IDLE;
                    break;
                }

            case MotionEvent.ACTION_CANCEL:
                releaseVelocityTracker();
                if (horizontalDragging) {
                    animateBackToTop();
                    return true;
                } else {
                    notifyDragProgress(false, 0f);
                    status = STATUS_IDLE;
                    break;
                }
        }
        // The gesture is always claimed, so further events of this gesture keep coming to this
        // view.
        super.onTouchEvent(event);
        return true;
    }

    /**
     * The result is truncated toward zero, not rounded.
     */
    public int dpToPx(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density);
    }

    // Public APIs
    public void setCanClick(boolean canClick) {
        this.canClick = canClick;
    }

    public void setCanFlip(boolean canFlip) {
        this.canFlip = canFlip;
    }

    public void setIsTop(boolean isTop) {
        this.isTop = isTop;
    }

    public void setOnDismissListener(FlipListener listener) {
        this.dismissListener = listener;
    }

    public void setOnDragProgressListener(DragProgressListener listener) {
        this.dragListener = listener;
    }

    public void setOnPoseListener(PoseListener listener) {
        this.poseListener = listener;
    }

    /**
     * Raw size of the given Activity's default display in pixels.
     */
    public int getScreenHeight(Activity context) {
        return  context.getWindowManager().getDefaultDisplay().getHeight();
    }

    public int getScreenWidth(Activity context) {
        return  context.getWindowManager().getDefaultDisplay().getWidth();
    }

    public void setTouchOffsetX(int offsetX) {
        this.touchOffsetX = offsetX;
    }

    // Constructors
    public ScaleRelativeLayout(Context context) {
        this(context, null);
    }

    public ScaleRelativeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * All constructors end here, so the pixel thresholds are always set before any touch.
     */
    public ScaleRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initFromResources();
    }

    // Interfaces for callbacks
    public interface PoseListener {
        void onPoseChanged(float currentDx, boolean isAnimating);
    }

    /**
     * progress is the 0 to 1 fraction of the dismiss threshold; it is 1 when a flip is chosen and
     * 0 when the gesture ends.
     */
    public interface DragProgressListener {
        void onDragProgress(boolean isDragging, float progress);
    }

    /**
     * direction is -1 for left and 1 for right; onFlipReset follows the spring-back after a
     * released or cancelled drag.
     */
    public interface FlipListener {
        void onFlipStart(View view, int direction);
        void onFlipLeft(View view);
        void onFlipRight(View view);
        void onFlipReset(View view);
    }
}
