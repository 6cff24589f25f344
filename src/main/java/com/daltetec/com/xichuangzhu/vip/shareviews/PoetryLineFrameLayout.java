/*
 * Measures like a LinearLayout, then stretches the divider_view_v child to the full content height
 * whenever the row is taller than the divider.
 */
package com.daltetec.com.xichuangzhu.vip.shareviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.daltetec.com.xichuangzhu.R;

public class PoetryLineFrameLayout extends LinearLayout {

    public PoetryLineFrameLayout(Context context) {
        this(context, null);
    }

    public PoetryLineFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PoetryLineFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        View divider = findViewById(R.id.divider_view_v);
        if (divider == null || divider.getVisibility() == GONE) {
            return;
        }
        // Content height leaves out padding; for example, a measured height of 500 with 20 px top
        // and bottom padding gives 460, so a 300 px divider is re-measured to 460 at its current
        // width.
        int contentHeight = Math.max(0, getMeasuredHeight()
                - getPaddingTop() - getPaddingBottom());
        // No stretch happens when the divider already fills the height or has no width yet.
        if (contentHeight <= divider.getMeasuredHeight()
                || divider.getMeasuredWidth() <= 0) {
            return;
        }
        divider.measure(
                MeasureSpec.makeMeasureSpec(divider.getMeasuredWidth(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(contentHeight, MeasureSpec.EXACTLY));
    }
}
