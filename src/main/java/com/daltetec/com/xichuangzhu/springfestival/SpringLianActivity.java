/*
 * Displays one couplet in three lines that fade in one after another. The horizontal line fades
 * over 1000 ms, then the top over 500 ms, then the bottom over 500 ms, and each step starts from
 * the end callback of the one before it. The author, matched by object id against the logged-in
 * user, also gets edit and delete buttons. Edit opens AddCoupletActivity with request code 101,
 * and onActivityResult parses the returned couplet and replays the display through update. A
 * toggle reverses the characters of the horizontal line, and the share button passes the couplet
 * layout to the base class's share popup.
 */
package com.daltetec.com.xichuangzhu.springfestival;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import cn.leancloud.LCException;
import cn.leancloud.LCUser;
import cn.leancloud.callback.DeleteCallback;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.XCZBaseFragmentActivity;
import com.daltetec.com.xichuangzhu.utils.AppConstants;
import com.daltetec.com.xichuangzhu.widget.FontTextView;
import com.valdafen.commonlib.api.CloudApi;

public class SpringLianActivity extends XCZBaseFragmentActivity {
    private FontTextView top;
    private FontTextView bot;
    private FontTextView hor;
    private ImageView share;
    private TextView edit;
    private TextView delete;
    private LinearLayout shareLian;
    private Couplet couplet;
    private ToggleButton toggleButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_spring_lian);
        // If the extra does not parse to a couplet, initView is skipped, so none of the listeners
        // below are attached.
        couplet = (Couplet) CloudApi.parseObject(getIntent().getStringExtra("couplet"));
        if (couplet == null)
            return;
        initView();
    }

    private void initView() {
        toggleButton = findViewById(R.id.tg);
        share = findViewById(R.id.iv_share);
        shareLian = findViewById(R.id.line_share);
        edit = findViewById(R.id.tv_edit);
        delete = findViewById(R.id.tv_delete);

        top = findViewById(R.id.et_top);
        bot = findViewById(R.id.et_bot);
        hor = findViewById(R.id.et_hor);
        top.setTypeface();
        bot.setTypeface();
        hor.setTypeface();

        // The top and bottom lines start hidden so their fade-ins in topAnim and botAnim begin
        // from nothing.
        top.setVisibility(View.INVISIBLE);
        bot.setVisibility(View.INVISIBLE);
        bot.setVisibility(View.INVISIBLE);
        top.setTextSize(28);
        bot.setTextSize(28);
        hor.setTextSize(28);

        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SpringLianActivity.this.finish();
            }
        });
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // These base-class fields are set just before showSharePopupWindow is called, and
                // the couplet layout is passed as screenShotView.
                screenShotView = shareLian;
                isAdd = 2;
                shType = 4;
                showSharePopupWindow();
            }
        });
        // Only the author may edit or delete the couplet
        if (LCUser.getCurrentUser() != null && LCUser.getCurrentUser().getObjectId().equals(couplet.getUser().getObjectId())) {
            delete.setVisibility(View.VISIBLE);
            edit.setVisibility(View.VISIBLE);
        }

        edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The couplet goes out in the same string form this screen received. Request code
                // 101 is the one onActivityResult accepts.
                startActivityForResult(new Intent(SpringLianActivity.this, AddCoupletActivity.class)
                        .putExtra("couplet", couplet.toString()), 101);
            }
        });
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On success the screen finishes without setting a result.
                CloudApi.delete(couplet, new DeleteCallback() {
                    @Override
                    public void done(LCException e) {
                        if (e == null) {
                            showToastInfo("删除成功");
                            AppConstants.adsEnabled = true;
                            SpringLianActivity.this.finish();
                        } else {
                            showToastInfo("删除失败");
                        }
                    }
                });
            }
        });
        // Switches the horizontal scroll between its normal and reversed reading order
        toggleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // When checked, the line shows in stored order; when unchecked, it shows reversed,
                // so "ABCD" becomes "DCBA". Then only the horizontal line fades in again, and the
                // top and bottom lines stay as they are.
                if (isChecked){
                    hor.setText(couplet.getHorizon());
                }else {
                    hor.setText(new StringBuilder(couplet.getHorizon()).reverse());
                }
                horiAnim(true);
            }
        });
        update();
    }

    /**
     * Sets all three texts and starts the fade chain, about 2000 ms in total (1000 + 500 + 500).
     * It is called from initView and after a successful edit. On a repeat call the top and bottom
     * lines are already visible, so they stay fully shown during the horizontal fade and then each
     * fades again from 0.
     */
    private void update() {
        top.setText(couplet.getUp());
        bot.setText(couplet.getDown());
        hor.setText(couplet.getHorizon());
        horiAnim(false);
    }

    // When isSwich is false the top and bottom lines are faded in afterwards
    private void horiAnim(boolean isSwich) {
        hor.setVisibility(View.VISIBLE);
        ObjectAnimator objectAnimator1 = ObjectAnimator.ofFloat(hor, "alpha", 0.0f, 1.0f);
        objectAnimator1.setDuration(1000);
        objectAnimator1.start();
        objectAnimator1.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!isSwich) {
                    topAnim();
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

    /**
     * Second step of the chain. When its 500 ms fade ends, it starts the bottom line.
     */
    private void topAnim() {
        top.setVisibility(View.VISIBLE);
        ObjectAnimator objectAnimator2 = ObjectAnimator.ofFloat(top, "alpha", 0.0f, 1.0f);
        objectAnimator2.setDuration(500);
        objectAnimator2.start();
        objectAnimator2.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                botAnim();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    /**
     * Last step of the chain, so it has no end listener.
     */
    private void botAnim() {
        bot.setVisibility(View.VISIBLE);
        ObjectAnimator objectAnimator3 = ObjectAnimator.ofFloat(bot, "alpha", 0.0f, 1.0f);
        objectAnimator3.setDuration(500);
        objectAnimator3.start();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // All three conditions must hold. A cancelled edit, which returns without RESULT_OK,
        // leaves the shown couplet unchanged.
        if (requestCode == 101 && resultCode == RESULT_OK && data != null) {
            // The field is replaced, so later edit, delete and toggle actions use the updated
            // object.
            couplet = (Couplet) CloudApi.parseObject(data.getStringExtra("couplet"));
            update();
        }
    }
}
