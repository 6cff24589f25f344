/*
 * Shows its first child at the child's declared layout width, scaled down evenly when the
 * available width is smaller and never scaled up. onMeasure works out the scale and reports the
 * scaled height. onLayout then lays the child out at full size, scales it from its top-left corner
 * with that same stored scale and centers it horizontally.
 */
package com.daltetec.com.xichuangzhu.vip.shareviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class PreviewScaleLayout extends FrameLayout {

    private float scale = 1f;

    public PreviewScaleLayout(Context context) {
        super(context);
        disableClipping();
    }

    public PreviewScaleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        disableClipping();
    }

    public PreviewScaleLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        disableClipping();
    }

    /**
     * Clipping is off because the child is laid out at full size, which can reach past this view's
     * bounds before the scale shrinks it.
     */
    private void disableClipping() {
        setClipChildren(false);
        setClipToPadding(false);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (getChildCount() == 0) {
            return;
        }

        View child = getChildAt(0);
        int childWidth = child.getMeasuredWidth();
        child.layout(0, 0, childWidth, child.getMeasuredHeight());
        child.setPivotX(0f);
        child.setPivotY(0f);
        child.setScaleX(scale);
        child.setScaleY(scale);
        // Shifts the child by half of the unused width; at scale 1/3, a 1080 px child in 360 px
        // gets an offset of 0.
        child.setTranslationX((getWidth() - childWidth * scale) / 2f);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int availableWidth = MeasureSpec.getSize(widthMeasureSpec);
        if (getChildCount() == 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            scale = 1f;
            return;
        }

        View child = getChildAt(0);
        int childWidth = child.getLayoutParams() == null ? 0
                : child.getLayoutParams().width;
        // MATCH_PARENT and WRAP_CONTENT are negative, so only a fixed pixel width turns on
        // scaling; otherwise the view measures as a plain FrameLayout at scale 1.
        if (childWidth <= 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            scale = 1f;
            return;
        }

        child.measure(MeasureSpec.makeMeasureSpec(childWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        int childHeight = child.getMeasuredHeight();
        // For example, a 1080 px wide child in 360 px gives a scale of 1/3, so a 1500 px tall
        // child reports 500 px.
        scale = availableWidth > 0 ? Math.min(1f, availableWidth / (float) childWidth) : 1f;
        int scaledHeight = Math.max(0, Math.round(childHeight * scale));
        int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? Math.round(childWidth * scale) : availableWidth;
        setMeasuredDimension(width, scaledHeight);
    }
}
