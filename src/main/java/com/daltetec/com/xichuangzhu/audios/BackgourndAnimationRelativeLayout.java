/*
 * A RelativeLayout whose background is a two-layer LayerDrawable that cross-fades between images.
 * A caller puts a new drawable on the top layer with setForeground, then calls startFade, which
 * raises that layer's alpha from 0 to 255 over 500 ms. When the fade ends, the top drawable is
 * copied into the bottom layer, so the next fade starts from it. differsFrom reports whether an id
 * differs from the last one passed. Layer replacement only happens on API 23 (M) and up.
 */
package com.daltetec.com.xichuangzhu.audios;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.animation.AccelerateInterpolator;
import android.widget.RelativeLayout;

import com.daltetec.com.xichuangzhu.R;

public class BackgourndAnimationRelativeLayout extends RelativeLayout {


    private final int duration = 500;

    private LayerDrawable layers;

    private final int firstLayer = 0;
    private final int secondLayer = 1;
    private int currentId=-1;
    private ValueAnimator fadeAnimator;
    public BackgourndAnimationRelativeLayout(Context context) {
        this(context, null);
    }

    /**
     * The first call returns true. Later calls compare with the stored id and always store the new
     * one, e.g. 5, 5, 7 gives true, false, true; passing -1 makes the next call count as first
     * again.
     */
    public boolean differsFrom(int id) {
        if (currentId == -1) {
            currentId = id;
            return true;
        }
        boolean differs = id != currentId;
        currentId = id;
        return differs;
    }
    private void initLayers() {
        Drawable[] drawables = new Drawable[2];
        // Both layers start as the same drawable, so a fade before any setForeground shows no
        // change.
        Drawable drawableDefault = getContext().getResources().getDrawable(R.drawable.audio_bg);
        drawables[0] = drawableDefault;
        drawables[1]=drawableDefault;
        layers = new LayerDrawable(drawables);
    }

    private void initFadeAnimator() {
        fadeAnimator = ValueAnimator.ofFloat(0,1);
        fadeAnimator.setDuration(duration);
        fadeAnimator.setInterpolator(new AccelerateInterpolator());
        fadeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float progress = (Float) animation.getAnimatedValue();
                // Progress 0 to 1 maps to alpha 0 to 255, e.g. 0.5 gives 127 after truncation.
                int alpha = (int) (progress * 255);

                Drawable secondLayerDrawable = layers.getDrawable(secondLayer);
                secondLayerDrawable.setAlpha(alpha);
                // The constructor never sets the background, so the view keeps its original
                // background until the first fade frame.
                BackgourndAnimationRelativeLayout.this.setBackground(layers);
            }
        });
        fadeAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    layers.setDrawable(firstLayer, layers.getDrawable(secondLayer));
                }

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    @Override
    public void setForeground(Drawable foreground) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // This replaces the top layer rather than drawing a View foreground.
            layers.setDrawable(secondLayer, foreground);
        }
    }

    public BackgourndAnimationRelativeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public void startFade() {
        fadeAnimator.start();
    }

    public BackgourndAnimationRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Layers must exist before the animator, whose update listener reads them.
        initLayers();
        initFadeAnimator();
    }
}
