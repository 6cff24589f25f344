/*
 * Package-private LinearLayout base that stores the work passed to setData and a text size for
 * subclasses in this package to read; neither setter redraws anything.
 */
package com.daltetec.com.xichuangzhu.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.daltetec.com.xichuangzhu.model.AppreciationTab;
import com.daltetec.com.xichuangzhu.poetry.model.Works;

class AppreciationView extends LinearLayout {
    protected Works work;
    protected int textSize;

    public AppreciationView(Context context) {
        super(context);
    }

    public AppreciationView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The tab argument is accepted but not stored; only the work is kept.
     */
    public void setData(Works work, AppreciationTab tab) {
        this.work = work;
    }


    public void setTextSize(int textSize) {
        this.textSize = textSize;
        Log.i("setTextSize", "setTextSize:" + textSize);
    }
}
