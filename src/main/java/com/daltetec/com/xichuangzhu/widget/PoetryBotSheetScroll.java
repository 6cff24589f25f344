/*
 * A NestedScrollView whose setNestedScrollingEnabled tolerates a NullPointerException from the
 * superclass while the view is detached and has no parent, and otherwise behaves like the base
 * class.
 */
package com.daltetec.com.xichuangzhu.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;

public final class PoetryBotSheetScroll extends NestedScrollView {

    public PoetryBotSheetScroll(@NonNull Context context) {
        super(context);
    }

    public PoetryBotSheetScroll(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public PoetryBotSheetScroll(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setNestedScrollingEnabled(boolean enabled) {
        try {
            super.setNestedScrollingEnabled(enabled);
        } catch (NullPointerException pointerException) {
            // The exception is swallowed only for a detached, parentless view; once the view has a
            // parent or is attached, it propagates unchanged.
            if (getParent() != null || isAttachedToWindow()) {
                throw pointerException;
            }
        }
    }
}
