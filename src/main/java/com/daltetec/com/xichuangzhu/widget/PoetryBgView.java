/*
 * A selectable background thumbnail: it holds a drawable resource id, shows it in an inflated
 * cover image, and resizes and tints its container when the selection changes.
 */
package com.daltetec.com.xichuangzhu.widget;

import android.content.Context;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.utils.CommonUtils2;

/**
 * 记录背景图片和尺寸
 */

public class PoetryBgView extends LinearLayout {
    /**
     * Drawable resource id; 0 means none, and the cover then shows a white background instead.
     */
    private int bgSrc;
    private Context context;
    private LinearLayout container;
    private ImageView coverView;

    public int getBgSrc() {
        return bgSrc;
    }

    public PoetryBgView(Context context, int bgSrc) {
        super(context);
        this.context = context;
        this.bgSrc = bgSrc;
        initViews();
    }

    private void initViews() {
        inflate(context, R.layout.poetry_bg_view, this);
        container = findViewById(R.id.poetry_bg_container);
        coverView = findViewById(R.id.poetry_bg_cover);
        if (bgSrc != 0) {
            coverView.setImageResource(bgSrc);
        } else {
            coverView.setBackgroundColor(context.getResources().getColor(R.color.white));
        }

    }

    /**
     * Selected gives 60×110 dp with the accent color behind it; unselected gives 50×90 dp with no
     * background. The container's existing layout params are changed in place, so it must already
     * have them from inflation.
     */
    public void setPoSelect(boolean isSelect) {
        if (isSelect) {
            container.getLayoutParams().height = CommonUtils2.dpToPx(context, 110);
            container.getLayoutParams().width = CommonUtils2.dpToPx(context, 60);
            container.setBackgroundColor(context.getResources().getColor(R.color.colorAccent));
        } else {
            container.getLayoutParams().height = CommonUtils2.dpToPx(context, 90);
            container.getLayoutParams().width = CommonUtils2.dpToPx(context, 50);
            container.setBackground(null);
        }
    }
}
