/*
 * Centered dialog that fills a caller-supplied layout, puts the given title into one TextView and
 * plays a tick animation. The animation is the SuccessTickView's own tick plus one loaded
 * animation on each of two mask views. All view ids come from the constructor, and the animations
 * start from the constructor, before show is called.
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

import com.daltetec.com.xichuangzhu.R;

public class CenterDialog extends Dialog {
    private Context context;
    private int layoutResID;
    private int viewId;
    private int viewIdR;
    private int viewIdL;
    private int titleId;
    private String title;

    private Animation mSuccessBowAnim;
    private AnimationSet mSuccessLayoutAnimSet;
    public CenterDialog(Context context,int layoutResID,int viewId,int viewIdR,int viewIdL,int titleId,String title) {
        super(context, R.style.WinDialog);
        this.context=context;
        this.layoutResID=layoutResID;
        this.viewId=viewId;
        this.viewIdR=viewIdR;
        this.viewIdL=viewIdL;
        mSuccessBowAnim = AnimationUtils.loadAnimation(context, R.anim.success_bow_roate);
        mSuccessLayoutAnimSet = (AnimationSet) AnimationUtils.loadAnimation(context,R.anim.success_mask_layout);
        this.titleId=titleId;
        this.title=title;
        // Called last, because initView reads the layout id, the title fields and both animations
        // assigned above.
        initView();
    }

    private void initView() {
         setContentView(layoutResID);
         TextView textView=findViewById(titleId);
         textView.setText(title);
         SuccessTickView stv=findViewById(viewId);
         View mSuccessRightMask = findViewById(viewIdR);
         View mSuccessLeftMask = findViewById(viewIdL);

          stv.startTickAnim();
          // Only the first child animation of the loaded set is applied to the left mask.
          mSuccessLeftMask.startAnimation(mSuccessLayoutAnimSet.getAnimations().get(0));
          mSuccessRightMask.startAnimation(mSuccessBowAnim);

    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A tap outside the centered window cancels it.
        getWindow().setGravity(Gravity.CENTER);
        setCanceledOnTouchOutside(true);

    }
}
