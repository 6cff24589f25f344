/*
 * Base for screens shown over the keyguard. It applies the theme and locale, lets the window show
 * when locked, and finishes an earlier screen listed in ScreenService.activityStack. It also
 * provides a swipe-right-to-dismiss gesture, a date line and a random background image. Subclasses
 * call setContentView with a layout holding screen_bg, screen_bg2, screen_ll and m_date, then call
 * initBaseViews; touch handling and background loading read the fields it sets. Touches on the
 * overlay move the content with the finger and fade the overlay; on release the content either
 * slides off and the activity finishes, or it springs back.
 */
package com.daltetec.com.xichuangzhu.screen;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import cn.leancloud.LCException;
import cn.leancloud.LCObject;
import cn.leancloud.callback.FunctionCallback;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.utils.CommonUtils2;
import com.daltetec.com.xichuangzhu.utils.ImageLoadUtils;
import com.daltetec.com.xichuangzhu.utils.StatusBarDarkMode;
import com.valdafen.commonlib.api.CloudApi;

import java.util.Calendar;

import com.daltetec.com.xichuangzhu.utils.LocaleHelper;
import com.daltetec.com.xichuangzhu.utils.ThemeHelper;

public class ScreenBaseActivity extends AppCompatActivity implements View.OnTouchListener {
    private TextView dateView;
    private ImageView backgroundImage;
    /**
     * True while a background fetch is pending, so overlapping requests in loadBackgroundImage are
     * dropped.
     */
    private boolean loading = false;
    /**
     * Raw screen X of the last ACTION_DOWN; move and release distances are measured from it.
     */
    private float touchDownX;
    private int screenWidth;
    /**
     * overlayView takes the touches and its background alpha follows the swipe; contentView is the
     * view that is translated.
     */
    private View overlayView, contentView;

    /**
     * Dismisses when the finger ends more than 40% of the screen width to the right of where it
     * went down, e.g. more than 432 px on a 1080 px screen. Otherwise the content springs back.
     * The targets are translationX values that put the content's left edge at screenWidth, off
     * screen, or back at x 0.
     */
    private void onSwipeRelease(float ex) {
        double dx = ex - touchDownX;

        if (dx > screenWidth * 0.4) {
            animateContentTo(screenWidth - contentView.getLeft(), true);
        } else {
            animateContentTo(-contentView.getLeft(), false);
        }
    }

    /**
     * Leftward drags clamp to 0, so the content only moves right. Overlay alpha falls linearly
     * from 200 at rest toward 0 at a full-width drag: with width 1080 and translation 540, alpha
     * is (540/1080)*200 = 100.
     */
    private void onSwipeMove(float ex) {
        float dx = ex - touchDownX;
        // 设置内容的偏移
        if (dx < 0) {
            dx = 0;
        }
        contentView.setTranslationX(dx); // 设置content跟手滑动
        float mScreenWidth = CommonUtils2.getScreenWidth(this);
        if (overlayView.getBackground() != null)
            overlayView.getBackground().setAlpha((int) (((mScreenWidth - contentView.getTranslationX()) / mScreenWidth) * 200));
    }

    /**
     * Runs for 250 ms and updates the overlay alpha each frame with the same formula as
     * onSwipeMove; when finish is true, the activity finishes at animation end.
     */
    private void animateContentTo(float offset, final boolean finish) {
        ObjectAnimator oa = ObjectAnimator.ofFloat(contentView, "translationX", offset);
        oa.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (overlayView.getBackground() != null)
                    overlayView.getBackground().setAlpha((int) (((screenWidth - contentView.getTranslationX()) / screenWidth) * 200));
            }
        });
        oa.setDuration(250).start();
        if (finish) {
            oa.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    finish();
                    super.onAnimationEnd(animation);
                }
            });

        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Locale handling goes through LocaleHelper at three points: when the context is attached,
        // on every getResources call, and on configuration changes.
        super.attachBaseContext(LocaleHelper.wrap(newBase));
    }

    @Override
    public Resources getResources() {
        Resources resources = super.getResources();
        LocaleHelper.updateResources(resources);
        return resources;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        LocaleHelper.applyConfiguration(newConfig);
        super.onConfigurationChanged(newConfig);
        LocaleHelper.updateResources(super.getResources());
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The theme is applied before super.onCreate so that views inflated afterwards use it.
        ThemeHelper.applyTheme(this);
        super.onCreate(savedInstanceState);
        // Lets the window appear over the lock screen and asks the system to dismiss a non-secure
        // keyguard.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        StatusBarDarkMode.makeStatusBarTransparent(this);

        // Finishes and drops the entry at index 0 before adding this activity, so a new screen
        // replaces one from an earlier screen-off; only one entry is removed per creation.
        if (ScreenService.activityStack != null && ScreenService.activityStack.size() > 0) {
            ScreenService.activityStack.get(0).finish();
            ScreenService.activityStack.remove(0);
        }
        ScreenService.activityStack.add(this);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        float ex = event.getRawX();
        // DOWN records the start point and then reaches onSwipeMove with zero distance. MOVE also
        // reaches onSwipeMove. UP and CANCEL settle the swipe. Every event is consumed.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchDownX = ex;
                break;
            case MotionEvent.ACTION_MOVE:
                break;
            case MotionEvent.ACTION_UP:
                onSwipeRelease(ex);
                return true;
            case MotionEvent.ACTION_CANCEL:
                onSwipeRelease(ex);
                return true;
            default:
                return true;
        }
        onSwipeMove(ex);
        return true;
    }

    /**
     * The flag is cleared in the callback whether or not an image came back, so a failed fetch
     * does not block the next call.
     */
    protected void loadBackgroundImage() {
        if (loading)
            return;
        loading = true;
        CloudApi.callFunctionForObject("getRandomNarrowShareImage", null, new FunctionCallback<LCObject>() {
            @Override
            public void done(LCObject object, LCException e) {
                if (object != null) {
                    String xUrl = object.getLCFile("image").getUrl();
                    String screenPicUrl = CommonUtils2.resizeImageUrl(xUrl, 1080);
                    ImageLoadUtils.loadImageSimple(screenPicUrl, backgroundImage);

                }
                loading = false;
            }
        });
    }

    /**
     * Maps Calendar.DAY_OF_WEEK values, 1 for Sunday through 7 for Saturday, to Chinese weekday
     * names; any other value gives an empty string.
     */
    protected String getWeekdayName( int index){
        String weekday = "";
        switch (index) {
            case 1:
                weekday = "星期日";
                break;
            case 2:
                weekday = "星期一";
                break;
            case 3:
                weekday = "星期二";
                break;
            case 4:
                weekday = "星期三";
                break;
            case 5:
                weekday = "星期四";
                break;
            case 6:
                weekday = "星期五";
                break;
            case 7:
                weekday = "星期六";
                break;
        }
        return weekday;
    }
    /**
     * Must follow setContentView. Calendar.MONTH counts from 0, hence the +1 before 月.
     */
    protected void initBaseViews(){
        screenWidth = CommonUtils2.getScreenWidth(this);
        backgroundImage = findViewById(R.id.screen_bg);
        overlayView = findViewById(R.id.screen_bg2);
        contentView = findViewById(R.id.screen_ll);
        overlayView.setOnTouchListener(this);
        dateView = findViewById(R.id.m_date);
        // 设置日期
        Calendar calendar = Calendar.getInstance();
        dateView.setText((calendar.get(Calendar.MONTH) + 1) + "月" + calendar.get(Calendar.DAY_OF_MONTH) + "日  " + getWeekdayName(calendar.get(Calendar.DAY_OF_WEEK)));
        loadBackgroundImage();
    }
}
