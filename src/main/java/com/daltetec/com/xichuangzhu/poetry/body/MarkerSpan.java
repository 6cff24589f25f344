/*
 * A character style that changes nothing on screen and only carries an int tag, so a text range
 * can be marked and later found through getSpans.
 */
package com.daltetec.com.xichuangzhu.poetry.body;

import android.text.TextPaint;
import android.text.style.CharacterStyle;
import android.text.style.UpdateAppearance;

public final class MarkerSpan extends CharacterStyle implements UpdateAppearance {
    public final int tag;

    public MarkerSpan(int tag) {
        this.tag = tag;
    }

    @Override
    public void updateDrawState(TextPaint tp) {
        // 不改变绘制效果。
    }
}
