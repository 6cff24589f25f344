/*
 * Dialog that sizes its window as a fraction of the default display once it is showing. show()
 * picks half the display width on tablets and three quarters elsewhere, and leaves the height from
 * the theme.
 */
package com.daltetec.com.xichuangzhu.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.WindowManager;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.utils.ScreenUtils2;

public class ScreenRatioDialog extends Dialog {

    private static final float PORTRAIT_WIDTH_RATIO = 0.75F;
    private static final float MIN_RATIO=0.0f;
    protected LayoutInflater layoutInflater;
    private Display display;
    private WindowManager windowManager;


    public ScreenRatioDialog(Context context) {
        super(context, R.style.DialogTheme);
        windowManager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        display = windowManager.getDefaultDisplay();
        layoutInflater = LayoutInflater.from(context);
    }


    /**
     * 按百分比分配高度和宽度，如果height为零，则不设置高度。
     *
     * @param height 高度百分比
     * @param width  宽度百分比
     */
    public void showWithRatio(float height, float width) {
        // The dialog is shown first, so the window exists and the size written next applies to the
        // visible dialog.
        super.show();
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // For example, a display 1080 pixels wide with width 0.75 gives 810 pixels; the cast
        // truncates any fraction.
        params.width = (int) (display.getWidth() * width);
        // A height ratio of exactly 0 leaves the window's current height untouched.
        if (height != MIN_RATIO) {
            params.height = (int) (display.getHeight() * height);
        }
        getWindow().setAttributes(params);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning false without calling super skips Dialog's own key handling, so no key press
        // is consumed here.
        return false;
    }

    @Override
    public void show() {
        //大屏幕宽度占一半，其余占四分之三
        if (ScreenUtils2.isTablet(getContext())) {
            showWithRatio(MIN_RATIO, 0.5f);
        } else {
            showWithRatio(MIN_RATIO, PORTRAIT_WIDTH_RATIO);
        }
    }
}
