/*
 * TextPager calls these for swatch taps and for every character loadNextPage processes.
 */
package com.daltetec.com.xichuangzhu.handpractice;

public interface OnWordSelectListener {
    void onDarkColorSelected(ColorItem value);

    void onLightColorSelected(ColorItem value);

    void onTextChanged();
}
