/*
 * A single-line EditText that shows a search icon at the left and, while focused and holding text,
 * a clear icon at the right; a tap released over that right icon empties the field. The focus
 * listener records focus, and the text watcher reads that flag to decide whether to show the clear
 * icon. A static helper builds a horizontal shake animation.
 */
package com.daltetec.com.xichuangzhu.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.utils.VipUtil;

@SuppressLint("AppCompatCustomView")
public class AutoClearEditText extends EditText implements View.OnFocusChangeListener, TextWatcher {
    private Drawable clearIcon;
    /**
     * Updated only by onFocusChange, so the clear icon is not recomputed when focus is lost.
     */
    private boolean hasFocus;

    public AutoClearEditText(Context context) {
        this(context, null);
    }

    public AutoClearEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public AutoClearEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    private void initView() {
        clearIcon = getResources().getDrawable(android.R.drawable.ic_menu_close_clear_cancel);
        // Both icons are 20 dp square; the search icon's bounds (5 to 25 dp wide) shift it 5 dp to
        // the right.
        clearIcon.setBounds(0, 0, VipUtil.dipToPx(getContext(), 20), VipUtil.dipToPx(getContext(), 20));
        Drawable drawable = getResources().getDrawable(R.drawable.search);
        drawable.setBounds(VipUtil.dipToPx(getContext(), 5), VipUtil.dipToPx(getContext(), 0),
                VipUtil.dipToPx(getContext(), 25), VipUtil.dipToPx(getContext(), 20));
        this.setCompoundDrawables(drawable, null, null, null);
        // The field starts with the clear icon hidden.
        setClearIconVisible(false);
        setOnFocusChangeListener(this);
        addTextChangedListener(this);

        this.setMaxLines(1);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        this.hasFocus = hasFocus;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int count, int after) {
        // Typing while focused shows the right drawable while there is text.
        if (hasFocus) {
            setClearIconVisible(s.length() > 0);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Index 2 is the right drawable, which is non-null only while the clear icon is shown.
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null) {
            // The hit zone is the right padding area minus the plain padding. For example, with
            // width 300, total right padding 40 and right padding 10, x must lie between 260 and
            // 290.
            boolean touchable = event.getX() > (getWidth() - getTotalPaddingRight())
                    && (event.getX() < ((getWidth() - getPaddingRight())));
            if (touchable) {
                this.setText("");
            }
        }
        // The event still reaches the superclass, so normal cursor and focus handling runs after
        // clearing.
        return super.onTouchEvent(event);
    }

    protected void setClearIconVisible(boolean visible) {
        Drawable right = visible ? clearIcon : null;
        // Only the right drawable changes; the left, top and bottom drawables are passed back
        // unchanged.
        this.setCompoundDrawables(getCompoundDrawables()[0], getCompoundDrawables()[1], right, getCompoundDrawables()[3]);
    }

    public void setShakeAnimation() {
        this.setAnimation(shakeAnimation(5));
    }

    public static Animation shakeAnimation(int counts) {
        TranslateAnimation translateAnimation = new TranslateAnimation(0, 10, 0, 0);
        // CycleInterpolator swings the 10-pixel offset back and forth across zero, completing
        // counts cycles in 1000 ms.
        translateAnimation.setInterpolator(new CycleInterpolator(counts));
        translateAnimation.setDuration(1000);
        return translateAnimation;
    }
}
