/*
 * Animates card pages turning like a hinged sheet. The page being turned folds about its left or
 * right edge, and the other pages stay in place while they shrink and fade slightly. ViewPager2
 * pages come in through transformPage, which looks up each page's adapter position. transformPair
 * drives a two-view turn directly from a 0 to 1 progress value. onPageScrolled and
 * onPageScrollStateChanged must be fed from the pager's callbacks: they work out the scroll
 * direction and from it activePosition, the one position that folds, and going idle clears both.
 */
package com.daltetec.com.xichuangzhu.poetrycalendar;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

public final class CardPageTransformer implements ViewPager2.PageTransformer {
    /**
     * Rotation in degrees that the folding page reaches when |position| is 1.
     */
    private static final float FOLD_MAX_ROTATION = 88f;
    /**
     * Fold progress past which the folding page fades linearly to transparent; e.g. at 0.91, alpha
     * is (1-0.91)/(1-0.82) = 0.5.
     */
    private static final float FOLD_FADE_THRESHOLD = 0.82f;
    /**
     * Non-folding pages shrink from scale 1 to 0.96 and fade from alpha 1 to 0.92 as |position|
     * goes from 0 to 1.
     */
    private static final float ADJACENT_SCALE_RANGE = 0.04f;
    private static final float ADJACENT_MIN_ALPHA = 0.92f;

    /**
     * -1 while no page is folding.
     */
    private int activePosition = -1;
    /**
     * +1 forward, -1 backward, 0 not yet known; once set it holds until the pager goes idle.
     */
    private int scrollDirection;
    private int previousPosition;
    /**
     * Starts at -1, so a first scroll at position 0 with offset 0.05 gives a delta of 1.05 and
     * reads as forward.
     */
    private float previousOffset = -1f;

    /**
     * Clears every transform property this class sets, so nothing from an earlier frame or a
     * recycled view carries over; pivot and camera distance are left as they are.
     */
    public static void resetView(View view) {
        view.setRotationX(0f);
        view.setRotationY(0f);
        view.setRotation(0f);
        view.setTranslationX(0f);
        view.setTranslationY(0f);
        view.setTranslationZ(0f);
        view.setScaleX(1f);
        view.setScaleY(1f);
        view.setAlpha(1f);
    }

    @Override
    public void transformPage(@NonNull View page, float position) {
        // Only a page whose parent is a RecyclerView has an adapter position to compare with
        // activePosition.
        if (!(page.getParent() instanceof RecyclerView)) {
            return;
        }
        RecyclerView recyclerView = (RecyclerView) page.getParent();
        int index = recyclerView.getChildAdapterPosition(page);
        transformItem(page, position, index);
    }

    /**
     * 按进度变换当前页与相邻页：0 复位，1 完成翻页。
     */
    public void transformPair(@NonNull View current,
            @Nullable View next,
            float progress,
            boolean forward) {
        float p = Math.max(0f, Math.min(1f, progress));
        // Near-zero progress restores both views fully instead of applying a tiny fold.
        if (p <= 0.001f) {
            resetView(current);
            if (next != null) {
                resetView(next);
            }
            return;
        }
        // Forward: current is index 0 moving toward -1 and folds; next is index 1 coming in from
        // 1. E.g. p = 0.25 puts current at -0.25 and next at 0.75.
        if (forward) {
            scrollDirection = 1;
            activePosition = 0;
            transformItem(current, -p, 0);
            if (next != null) {
                transformItem(next, 1f - p, 1);
            }
        } else {
            // Backward mirrors this: current is index 1 folding at +p, and the incoming view is
            // index 0 at p - 1.
            scrollDirection = -1;
            activePosition = 1;
            transformItem(current, p, 1);
            if (next != null) {
                transformItem(next, p - 1f, 0);
            }
        }
    }

    public void onPageScrollStateChanged(int state) {
        if (state == ViewPager2.SCROLL_STATE_IDLE) {
            scrollDirection = 0;
            activePosition = -1;
        }
    }

    public void onPageScrolled(int position, float positionOffset) {
        // Direction is picked once per gesture, only while it is still unknown and the pager is
        // off a page boundary.
        if (scrollDirection == 0 && positionOffset > 0.001f) {
            int direction = 0;
            // On the same page as last time, offsets are compared with a 0.01 dead band so jitter
            // picks no direction.
            if (position == previousPosition) {
                float offsetDelta = positionOffset - previousOffset;
                if (offsetDelta > 0.01f) {
                    direction = 1;
                } else if (offsetDelta < -0.01f) {
                    direction = -1;
                }
            } else if (position > previousPosition) {
                direction = 1;
            } else {
                direction = -1;
            }
            if (direction != 0) {
                scrollDirection = direction;
            }
        }
        // Forward turns fold the page at position; backward turns fold position + 1, the page to
        // its right.
        if (scrollDirection > 0) {
            activePosition = position;
        } else if (scrollDirection < 0) {
            activePosition = position + 1;
        } else if (positionOffset <= 0.001f) {
            activePosition = -1;
        }
        previousPosition = position;
        previousOffset = positionOffset;
    }

    public void transformItem(@NonNull View page, float position, int pagePosition) {
        // An unmeasured page can't be pivoted or translated by its width.
        if (page.getWidth() == 0) {
            return;
        }
        resetView(page);
        // Pages one full page or more away are hidden.
        if (Math.abs(position) >= 1f) {
            page.setAlpha(0f);
            return;
        }

        float density = page.getResources().getDisplayMetrics().density;
        // Scaling by density keeps the perspective depth alike across screen densities.
        page.setCameraDistance(14000f * density);
        page.setPivotY(page.getHeight() / 2f);
        // Cancels the pager's own slide so all pages stay stacked in place; the motion comes only
        // from the fold and the fades.
        page.setTranslationX(-position * page.getWidth());

        if (pagePosition == activePosition) {
            float foldProgress = Math.min(1f, Math.abs(position));
            // Moving left, the page hinges on its left edge; moving right, on its right edge. E.g.
            // position -0.5 rotates 44° about x = 0.
            if (position < 0f) {
                page.setPivotX(0f);
                page.setRotationY(FOLD_MAX_ROTATION * foldProgress);
            } else {
                page.setPivotX(page.getWidth());
                page.setRotationY(-FOLD_MAX_ROTATION * foldProgress);
            }
            // Raises the folding page so it draws above its neighbour.
            page.setTranslationZ(12f * density);
            if (foldProgress >= FOLD_FADE_THRESHOLD) {
                float alpha = (1f - foldProgress) / (1f - FOLD_FADE_THRESHOLD);
                page.setAlpha(alpha);
            } else {
                page.setAlpha(1f);
            }
        } else {
            // E.g. position 0.5 gives visibility 0.5, scale 0.98 and alpha 0.96.
            float visibility = 1f - Math.min(1f, Math.abs(position));
            float scale = 1f - ADJACENT_SCALE_RANGE * (1f - visibility);
            page.setScaleX(scale);
            page.setScaleY(scale);
            page.setAlpha(ADJACENT_MIN_ALPHA + (1f - ADJACENT_MIN_ALPHA) * visibility);
        }
    }
}
