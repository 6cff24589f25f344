/*
 * An empty View subclass holding only the two-argument constructor that XML layout inflation uses.
 */
package com.daltetec.com.xichuangzhu.handpractice;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

public class TabletVerticalView extends View {
    public TabletVerticalView(Context context, @Nullable AttributeSet attributeSet) {
        super(context, attributeSet);
    }
}
