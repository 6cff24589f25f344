/*
 * Clips drawing to a circle on every onDraw, then lets the normal ImageView drawing run inside
 * that clip.
 */
package com.daltetec.com.xichuangzhu.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * ImageView whose content is drawn inside the largest circle that fits its bounds (avatars,
 * album covers).
 */
public class CircleImageView extends AppCompatImageView {
    private final Path clipPath = new Path();

    public CircleImageView(Context context) {
        this(context, null);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The radius is the smaller half-side; for example, 200×120 gives centre (100, 60) and
        // radius 60.
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // One path is reused and rebuilt each draw, so a size change is picked up with no new
        // allocation.
        clipPath.reset();
        clipPath.addCircle(cx, cy, Math.min(cx, cy), Path.Direction.CW);
        // Save and restore keep the clip from reaching drawing done after this view's content.
        int save = canvas.save();
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
        canvas.restoreToCount(save);
    }
}
