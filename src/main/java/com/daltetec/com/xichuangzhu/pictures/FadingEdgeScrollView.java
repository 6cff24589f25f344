/*
 * A ScrollView that keeps the default top fading edge but never draws a bottom one, because the
 * bottom strength is always zero.
 */
package com.daltetec.com.xichuangzhu.pictures;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class FadingEdgeScrollView extends ScrollView {
    public FadingEdgeScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected float getTopFadingEdgeStrength() {
        return super.getTopFadingEdgeStrength();
    }

    @Override
    protected float getBottomFadingEdgeStrength() {
        return 0.0f;
    }
}
