/*
 * Limits a text field to integers between min and max by checking the full text that each edit
 * would produce, and rejects edits that fail.
 */
package com.daltetec.com.xichuangzhu.utils;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * 数字输入范围限制  setFilters(new InputFilter[]{new IntRangeInputFilter(10,100)});
 */
public class IntRangeInputFilter implements InputFilter {
    private int min;
    private int max;

    public IntRangeInputFilter(int min, int max) {
        this.min = min;
        this.max = max;
    }
    //source:新增内容 start:本次录入内容的开始位置 end:本次录入内容的结束位置 dest:改变前的内容  dstart,dend:在原内容中的起始和结束位置
    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        try {
            // Splices the incoming characters into the old text at dstart..dend to get the text
            // the field would hold. Returning null keeps the edit, while returning an empty string
            // drops the inserted characters.
            String newVal = dest.toString().substring(0, dstart) + source.toString().substring(start, end) + dest.toString().substring(dend);
            if (newVal.isEmpty())
                return null;
            int input = Integer.parseInt(newVal);
            // A value shorter than min's digit count passes even when below min, so partial
            // numbers can be typed. With min 10 and max 100, typing 5 is accepted as the start of
            // 50, but 101 or anything unparseable, including too many digits for an int, is
            // rejected.
            if (input <= max && (input >= min || newVal.length() < String.valueOf(min).length()))
                return null;
        } catch (NumberFormatException nfe) {}
        return "";
    }
}
