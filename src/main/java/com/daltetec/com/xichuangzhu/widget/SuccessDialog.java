/*
 * Centered dialog that confirms success with a title and animations. The constructor loads two
 * animation resources, inflates the caller's layout and immediately starts a tick animation, a
 * container animation and a background animation. onCreate only centers the window and allows
 * dismissal by touching outside.
 */
package com.daltetec.com.xichuangzhu.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

public class SuccessDialog extends Dialog {
    private Context context;
    private int layoutId;
    private int tickViewId;
    private int backgroundViewId;
    private int iconViewId;
    private Animation fadeAnimation;
    private AnimationSet tickAnimation;
    private int titleViewId;
    private String title;

    /**
     * The IDs must exist in layoutId, with tickViewId pointing to a SuccessTickView and the title
     * ID to a TextView, or the casts and calls in setupViews fail.
     */
    public SuccessDialog(Context context, int layoutId, int tickViewId, int backgroundViewId, int iconViewId, int titleViewId, String title) {
        super(context, 2132018558);
        this.context = context;
        this.layoutId = layoutId;
        this.tickViewId = tickViewId;
        this.backgroundViewId = backgroundViewId;
        this.iconViewId = iconViewId;
        fadeAnimation = (Animation) AnimationUtils.loadAnimation(context, com.daltetec.com.xichuangzhu.R.anim.success_bow_roate);
        // This resource must load as an AnimationSet for the cast to hold, and only its first
        // child animation is used.
        tickAnimation = (AnimationSet) AnimationUtils.loadAnimation(context, com.daltetec.com.xichuangzhu.R.anim.success_mask_layout);
        this.titleViewId = titleViewId;
        this.title = title;
        setupViews();
    }

    private void setupViews() {
        setContentView(layoutId);
        TextView textView = findViewById(titleViewId);
        textView.setText(title);
        SuccessTickView successTickView = findViewById(tickViewId);
        View successBgView = findViewById(backgroundViewId);
        View successTickViewContainer = findViewById(iconViewId);
        // All three animations start during construction, before show is called.
        successTickView.startTickAnim();
        successTickViewContainer.startAnimation(tickAnimation.getAnimations().get(0));
        successBgView.startAnimation(fadeAnimation);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setGravity(Gravity.CENTER);
        setCanceledOnTouchOutside(true);
    }
}
