/*
 * Character span that marks a text range while leaving the paint untouched, so drawing stays
 * unchanged.
 */
package com.daltetec.com.xichuangzhu.poetry.body;

import android.text.TextPaint;
import android.text.style.CharacterStyle;
import android.text.style.UpdateAppearance;

/**
 * 不改变绘制效果的空标记 span。
 */
public final class PlainCharacterStyle extends CharacterStyle
        implements UpdateAppearance {
    @Override public void updateDrawState(TextPaint tp) { /* no-op */ }
}
