package com.daltetec.com.xichuangzhu.utils;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

/**
 * Shows or hides a main tab's top bar ("chrome") as its content scrolls: scrolling down past the
 * threshold hides it, scrolling up or reaching the top shows it. A pinned bar stays shown until
 * the content scrolls down again. The bar fades in and out with an alpha animation.
 */
public class TabRootBarChromeHelper {

    public enum Action {
        NONE, SHOW, HIDE
    }

    /** Receives the state to apply: (shown, animate) or, for the search tab, (expanded, pinned). */
    public interface Listener {
        void apply(boolean first, boolean second);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private long animationDuration = 250L;
    private long fadeDelay;
    private int lastOffset;
    private boolean shown = true;
    private boolean pinned;
    private boolean animating;
    private View lastView;

    public void setAnimationDuration(long durationMs) {
        animationDuration = durationMs;
    }

    public void setFadeDelay(long delayMs) {
        fadeDelay = delayMs;
    }

    public void setPinned(boolean pinned) {
        this.pinned = pinned;
    }

    public boolean isShown() {
        return shown;
    }

    public boolean isBarShown() {
        return shown;
    }

    public boolean isAnimating() {
        return animating;
    }

    public void updateScrollOffset(int offset) {
        lastOffset = offset;
    }

    /** From a scroll delta dy: down past minDelta hides, up past it shows; no scrolling shows. */
    public Action resolveAction(int dy, float minDelta, boolean canScroll) {
        if (!canScroll) {
            return shown ? Action.NONE : Action.SHOW;
        }
        if (dy > minDelta && shown) {
            pinned = false;
            return Action.HIDE;
        }
        if (dy < -minDelta && !shown) {
            return Action.SHOW;
        }
        return Action.NONE;
    }

    /** From a scroll offset: at the top the bar shows; otherwise as resolveAction with the delta. */
    public Action computeAction(int offset, float minDelta, boolean userScrolling) {
        int dy = offset - lastOffset;
        lastOffset = offset;
        if (offset <= 0) {
            return shown ? Action.NONE : Action.SHOW;
        }
        if (!userScrolling || (pinned && dy <= minDelta)) {
            return Action.NONE;
        }
        return resolveAction(dy, minDelta, true);
    }

    /** Calls the listener for SHOW or HIDE, animated; NONE does nothing. */
    public void runAction(Action action, Listener listener) {
        if (action == null || action == Action.NONE || listener == null) {
            return;
        }
        shown = action == Action.SHOW;
        listener.apply(shown, action == Action.SHOW ? pinned : true);
    }

    public void dispatchAction(Action action, Listener listener) {
        runAction(action, listener);
    }

    /** Fades the view in or out (after the fade delay when hiding). */
    public void applyChrome(View view, boolean show, boolean animate) {
        if (view == null) {
            return;
        }
        lastView = view;
        shown = show;
        view.animate().cancel();
        float alpha = show ? 1f : 0f;
        if (!animate) {
            view.setAlpha(alpha);
            view.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
            return;
        }
        view.setVisibility(View.VISIBLE);
        animating = true;
        view.animate().alpha(alpha).setStartDelay(show ? 0 : fadeDelay).setDuration(animationDuration)
                .withEndAction(() -> {
                    animating = false;
                    if (!shown) {
                        view.setVisibility(View.INVISIBLE);
                    }
                }).start();
    }

    public void applyBarState(View view, boolean visible, boolean animated) {
        applyChrome(view, visible, animated);
    }

    public void animateChrome(View view, boolean expanded, boolean pinned) {
        this.pinned = pinned;
        applyChrome(view, expanded, true);
    }

    /** Shows the last bar after delayMs. */
    public void showDelayed(long delayMs) {
        handler.postDelayed(() -> applyChrome(lastView, true, true), delayMs);
    }

    public void cancelAnimations() {
        handler.removeCallbacksAndMessages(null);
        if (lastView != null) {
            lastView.animate().cancel();
        }
        animating = false;
    }
}
