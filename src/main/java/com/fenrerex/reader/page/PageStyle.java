/*
 * Each paper style pairs a text colour resource with a background colour resource. ReaderConfig
 * saves a style by its ordinal, so the order of these constants is part of the stored setting.
 */
package com.fenrerex.reader.page;

import androidx.annotation.ColorRes;

import com.daltetec.com.xichuangzhu.R;

/**
 * Paper colours of the text reader: white, cream, green, and night.
 */
public enum PageStyle {
    BG_0(R.color.reader_page_text, R.color.reader_page_bg_0),
    BG_1(R.color.reader_page_text, R.color.reader_page_bg_1),
    BG_2(R.color.reader_page_text, R.color.reader_page_bg_2),
    /**
     * NIGHT is the only style that takes its text colour from the night resources.
     */
    NIGHT(R.color.night_text, R.color.night_bg);

    private final int textColorRes;
    private final int bgColorRes;

    PageStyle(@ColorRes int textColorRes, @ColorRes int bgColorRes) {
        this.textColorRes = textColorRes;
        this.bgColorRes = bgColorRes;
    }

    public int getTextColorRes() {
        return textColorRes;
    }

    public int getBgColorRes() {
        return bgColorRes;
    }
}
