/*
 * An image view whose measured height follows its width constraint, making it square.
 */
package com.daltetec.com.xichuangzhu.search;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

public class SquareImageView extends AppCompatImageView {
    public SquareImageView(Context context) {
        super(context);
    }

    public SquareImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Passing the width spec as the height spec ties the height to the width, so an exact 100
        // px width measures as 100 × 100.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }
}
