/*
 * Static helpers that rewrite the layout params of views already placed in a share template, so
 * one inflated layout can be arranged in different ways at runtime. Each method reads a view's
 * current params and acts only when they belong to the expected parent type. It edits them in
 * place and hands them back with setLayoutParams so the next layout pass uses them. Conflicting
 * RelativeLayout rules are removed before new ones are added, so a method can run again on params
 * that the XML or an earlier call already set. Callers run the float constants through toPx before
 * passing them in.
 */
package com.daltetec.com.xichuangzhu.vip.shareviews;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

public final class ShareQuoteLayoutHelper {
    /**
     * Spacing sizes shared by the templates; nothing here reads them, and callers convert each one
     * with toPx and pass the pixel result as an argument.
     */
    public static final float BOTTOM_MARGIN = 21f;
    public static final float CONTENT_MARGIN = 18f;
    public static final float GAP = 8f;
    public static final float IMAGE_MARGIN = 18f;
    public static final float IMAGE_SIZE = 19f;
    public static final float SPACING_LARGE = 35f;
    public static final float TOP_MARGIN = 25f;

    private ShareQuoteLayoutHelper() {
    }

    /**
     * Places contentLayout centred or at the end of its parent, then sets up the scroll view's
     * single child the same way and resets its scroll position. Any align other than CENTER, null
     * included, takes the end branch. A null contentLayout returns before the scroll view is
     * touched, and a null scrollView stops once the content's own params are set.
     */
    public static void alignContent(HorizontalScrollView scrollView, LinearLayout contentLayout, ContentAlign align, boolean scrollToEnd) {
        if (contentLayout == null) {
            return;
        }
        ViewGroup.LayoutParams layoutParams = contentLayout.getLayoutParams();
        // In a LinearLayout parent, both the layout gravity (where the block sits) and the
        // content's own gravity (where its children sit) are set, so the block and its rows line
        // up the same way.
        if (layoutParams instanceof LinearLayout.LayoutParams) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) layoutParams;
            if (align == ContentAlign.CENTER) {
                params.gravity = Gravity.CENTER_HORIZONTAL;
                contentLayout.setGravity(Gravity.CENTER_HORIZONTAL);
            } else {
                params.gravity = Gravity.END;
                contentLayout.setGravity(Gravity.END);
            }
            contentLayout.setLayoutParams(params);
        } else if (layoutParams instanceof RelativeLayout.LayoutParams) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) layoutParams;
            // All three horizontal rules are cleared first so that switching from CENTER to RIGHT
            // cannot leave both a centre rule and an end rule on the params.
            params.removeRule(RelativeLayout.CENTER_HORIZONTAL);
            params.removeRule(RelativeLayout.ALIGN_PARENT_END);
            params.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            if (align == ContentAlign.CENTER) {
                params.addRule(RelativeLayout.CENTER_HORIZONTAL);
            } else {
                params.addRule(RelativeLayout.ALIGN_PARENT_END);
            }
            contentLayout.setLayoutParams(params);
        }

        if (scrollView == null) {
            return;
        }
        // With fillViewport off, the child keeps its WRAP_CONTENT width instead of being stretched
        // to the viewport, so the gravity set below decides where a narrow child sits.
        scrollView.setFillViewport(false);
        View child = scrollView.getChildAt(0);
        if (child != null) {
            ViewGroup.LayoutParams childParams = child.getLayoutParams();
            if (childParams instanceof LinearLayout.LayoutParams) {
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) childParams;
                params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                params.gravity = align == ContentAlign.CENTER ? Gravity.CENTER_HORIZONTAL : Gravity.END;
                child.setLayoutParams(params);
            } else if (childParams instanceof FrameLayout.LayoutParams) {
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) childParams;
                params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                params.gravity = align == ContentAlign.CENTER ? Gravity.CENTER_HORIZONTAL : Gravity.END;
                child.setLayoutParams(params);
            }
            if (child instanceof LinearLayout) {
                ((LinearLayout) child).setGravity(align == ContentAlign.CENTER ? Gravity.CENTER_HORIZONTAL : Gravity.END);
            }
        }
        // Posted so it runs after the pending layout pass, when both widths are measured. The end
        // offset is the overflow clamped at zero: a 900px child in a 600px view scrolls to 300,
        // and a 400px child scrolls to 0.
        scrollView.post(() -> {
            View innerChild = scrollView.getChildAt(0);
            if (innerChild == null) {
                return;
            }
            if (scrollToEnd) {
                int maxScroll = Math.max(0, innerChild.getWidth() - scrollView.getWidth());
                scrollView.scrollTo(maxScroll, 0);
            } else {
                scrollView.scrollTo(0, 0);
            }
        });
    }

    /**
     * Makes the view take the leftover height of a LinearLayout parent: with height 0 and weight
     * 1, the weight alone sizes it. Views under other parents are left unchanged.
     */
    public static void stretchToWeight(View view) {
        if (view == null) {
            return;
        }
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        if (layoutParams instanceof LinearLayout.LayoutParams) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) layoutParams;
            params.height = 0;
            params.weight = 1f;
            view.setLayoutParams(params);
        }
    }

    /**
     * Pins the image to the parent's bottom-start corner at the given size, then stacks content
     * just above it, gap pixels higher. Content is aligned to both the image's start and end, so
     * its horizontal span matches the image's. The content step is skipped when the image is null
     * or content is not in a RelativeLayout. It still runs when only the image's params are of
     * another type.
     */
    public static void positionQuoteWithImage(View content, ImageView image, int imageSize, int horizontalMargin, int verticalMargin, int gap) {
        if (image != null && image.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) image.getLayoutParams();
            params.width = imageSize;
            params.height = imageSize;
            params.addRule(RelativeLayout.ALIGN_PARENT_START);
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            params.removeRule(RelativeLayout.ALIGN_PARENT_END);
            params.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            params.removeRule(RelativeLayout.BELOW);
            params.removeRule(RelativeLayout.CENTER_HORIZONTAL);
            // Both the relative (start/end) and absolute (left/right) margins are written, so the
            // result is the same whichever pair gets resolved.
            params.setMarginStart(horizontalMargin);
            params.leftMargin = horizontalMargin;
            params.bottomMargin = verticalMargin;
            params.topMargin = 0;
            params.setMarginEnd(0);
            params.rightMargin = 0;
            image.setLayoutParams(params);
        }

        if (content == null || !(content.getLayoutParams() instanceof RelativeLayout.LayoutParams) || image == null) {
            return;
        }
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) content.getLayoutParams();
        params.removeRule(RelativeLayout.CENTER_HORIZONTAL);
        params.removeRule(RelativeLayout.ALIGN_PARENT_END);
        params.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params.addRule(RelativeLayout.ABOVE, image.getId());
        params.addRule(RelativeLayout.ALIGN_START, image.getId());
        params.addRule(RelativeLayout.ALIGN_LEFT, image.getId());
        params.addRule(RelativeLayout.ALIGN_END, image.getId());
        params.addRule(RelativeLayout.ALIGN_RIGHT, image.getId());
        params.bottomMargin = gap;
        content.setLayoutParams(params);
    }

    /**
     * Stretches the view from the parent's top down to just above the image, leaving gap pixels
     * between them. With a null image it only pins the view to the top at match-parent height.
     * Rules already on the params are kept.
     */
    public static void layoutAboveImage(View scrollView, ImageView image, int gap) {
        if (scrollView == null || !(scrollView.getLayoutParams() instanceof RelativeLayout.LayoutParams)) {
            return;
        }
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) scrollView.getLayoutParams();
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        if (image != null) {
            params.addRule(RelativeLayout.ABOVE, image.getId());
            params.bottomMargin = gap;
        }
        scrollView.setLayoutParams(params);
    }

    /**
     * Sizes the image as a square and pins it to the parent's bottom-end corner. BELOW,
     * ALIGN_PARENT_TOP and the start-side rules are removed, so params left by alignImageBelow or
     * positionQuoteWithImage cannot stretch it between two edges.
     */
    public static void alignImageBottomRight(ImageView image, int imageSize, int rightMargin, int bottomMargin) {
        if (image == null) {
            return;
        }
        ViewGroup.LayoutParams layoutParams = image.getLayoutParams();
        if (!(layoutParams instanceof RelativeLayout.LayoutParams)) {
            return;
        }
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) layoutParams;
        params.width = imageSize;
        params.height = imageSize;
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params.addRule(RelativeLayout.ALIGN_PARENT_END);
        params.removeRule(RelativeLayout.BELOW);
        params.removeRule(RelativeLayout.ALIGN_PARENT_TOP);
        params.removeRule(RelativeLayout.ALIGN_PARENT_LEFT);
        params.removeRule(RelativeLayout.ALIGN_PARENT_START);
        params.removeRule(RelativeLayout.CENTER_HORIZONTAL);
        params.topMargin = 0;
        params.leftMargin = 0;
        params.setMarginStart(0);
        params.rightMargin = rightMargin;
        params.setMarginEnd(rightMargin);
        params.bottomMargin = bottomMargin;
        image.setLayoutParams(params);
    }

    /**
     * Right-aligns the square image under the view with anchorId, or only at the parent's right
     * and end edges when anchorId is 0. Unlike alignImageBottomRight it drops the bottom pin, so
     * the image follows the anchor rather than the parent's bottom edge.
     */
    public static void alignImageBelow(ImageView image, int anchorId, int imageSize, int rightMargin, int topMargin, int bottomMargin) {
        if (image == null) {
            return;
        }
        ViewGroup.LayoutParams layoutParams = image.getLayoutParams();
        if (!(layoutParams instanceof RelativeLayout.LayoutParams)) {
            return;
        }
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) layoutParams;
        params.width = imageSize;
        params.height = imageSize;
        params.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params.removeRule(RelativeLayout.ALIGN_PARENT_LEFT);
        params.removeRule(RelativeLayout.ALIGN_PARENT_START);
        params.removeRule(RelativeLayout.BELOW);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params.addRule(RelativeLayout.ALIGN_PARENT_END);
        if (anchorId != 0) {
            params.addRule(RelativeLayout.BELOW, anchorId);
        }
        params.topMargin = topMargin;
        params.bottomMargin = bottomMargin;
        params.rightMargin = rightMargin;
        params.setMarginEnd(rightMargin);
        params.leftMargin = 0;
        params.setMarginStart(0);
        image.setLayoutParams(params);

        // Clearing the parent's minimum height lets it shrink to wrap the anchor and the image
        // instead of holding a larger earlier height.
        View parent = (View) image.getParent();
        if (parent != null) {
            parent.setMinimumHeight(0);
        }
    }

    /**
     * Plain int addition; a sum beyond Integer.MAX_VALUE wraps around to a negative number.
     */
    public static int sumOfThree(int a, int b, int c) {
        return a + b + c;
    }

    /**
     * RIGHT maps to END gravity and ALIGN_PARENT_END, so under a right-to-left layout direction it
     * places content on the left.
     */
    public enum ContentAlign {
        RIGHT,
        CENTER
    }
}
