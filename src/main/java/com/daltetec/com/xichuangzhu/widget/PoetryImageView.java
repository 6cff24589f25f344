/*
 * Draws a circular badge showing the first character of an author's name in white, on an oval
 * background whose fill changes with selection. The constructor builds the background once, and
 * setPoSelect only recolors that drawable.
 */
package com.daltetec.com.xichuangzhu.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.widget.TextView;

@SuppressLint("AppCompatCustomView")
public class PoetryImageView extends TextView {

    private GradientDrawable shapeBackground;

    public PoetryImageView(Context context, String author) {
        super(context);
        // The author string must be non-empty; an empty string makes substring throw.
        setText(author.substring(0, 1));
        setIncludeFontPadding(false);
        setGravity(Gravity.CENTER);
        setTextColor(0xFFFFFFFF);
        setTextSize(18);
        initBackground();
    }

    private void initBackground() {
        shapeBackground = new GradientDrawable();
        shapeBackground.setShape(GradientDrawable.OVAL);
        setBackgroundDrawable(shapeBackground);
        shapeBackground.setColor(0xFFDBDBDB);
    }

    /**
     * Recolors the existing oval in place rather than creating a new drawable.
     */
    public void setPoSelect(boolean isSelected) {
        if (isSelected) {
            shapeBackground.setColor(0xFF8C1818);
        } else {
            shapeBackground.setColor(0xFFCCCCCC);
        }
    }
}
