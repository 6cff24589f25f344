/*
 * A MaterialCardView that applies its day/night colours from resources in every constructor, and
 * again whenever the skin system calls applyDayNight. It always reports itself as skinnable, and
 * setSkinnable has no effect.
 */
package com.daltetec.com.xichuangzhu.search;

import xyz.lorvavo.skinsprite.skin.DayNightSkinnable;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.google.android.material.card.MaterialCardView;
import com.daltetec.com.xichuangzhu.R;

public class SkinnableSearchCardView extends MaterialCardView implements DayNightSkinnable {

    public SkinnableSearchCardView(@NonNull Context context) {
        super(context);
        applyDayNight();
    }

    public SkinnableSearchCardView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        applyDayNight();
    }

    public SkinnableSearchCardView(@NonNull Context context, @Nullable AttributeSet attrs,
                                   int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyDayNight();
    }

    @Override
    public void applyDayNight() {
        // Colours are re-read from the context on each call, so a theme switch picks up the
        // current cv_bg and ripple selector. The stroke width is reset to zero each time.
        setCardBackgroundColor(ContextCompat.getColor(getContext(), R.color.cv_bg));
        setStrokeWidth(0);
        setRippleColor(ContextCompat.getColorStateList(getContext(), R.color.selector_point_bg));
    }

    @Override
    public boolean isSkinnable() {
        return true;
    }

    @Override
    public void setSkinnable(boolean skinnable) {
    }
}
