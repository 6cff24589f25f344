/*
 * A TextView that takes its typeface from one of three typefaces held by the application instance,
 * but only when a caller asks; the constructors pass straight through, so the view keeps its
 * default typeface until a setter runs.
 */
package com.daltetec.com.xichuangzhu.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.daltetec.com.xichuangzhu.XichuangzhuApplication;

@SuppressLint("AppCompatCustomView")
public class FontTextView extends TextView {

    public FontTextView(Context context) {
        super(context);
    }

    public FontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FontTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Replaces the current typeface with the one the application instance returns as its poetry
     * typeface.
     */
    public void setPoetryTypeface() {
        setTypeface(XichuangzhuApplication.getInstance().getPoetryTypeface());
    }

    /** Applies the typeface chosen for share cards. */
    public void setPoetryShareTypeface() {
        setTypeface(XichuangzhuApplication.getInstance().getShareTypeface());
    }

    public void setTypeface() {
        setTypeface(XichuangzhuApplication.getInstance().getTypeface());
    }
}
