/*
 * An ImageSpan that centres its drawable on the text's glyph height instead of sitting it on the
 * baseline. draw finds the middle of the font's ascent-to-descent band, lifts the drawable by half
 * its height, and paints it there.
 */
package com.daltetec.com.xichuangzhu.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

import io.reactivex.annotations.NonNull;

public class CenteredImageSpan extends ImageSpan{

    public CenteredImageSpan(Drawable d) {
        super(d);
    }

    public CenteredImageSpan(Context context, Bitmap b) {
        super(context, b);
    }

    @Override
    public void draw(@NonNull Canvas canvas,
                     CharSequence text,
                     int start,
                     int end,
                     float x,
                     int top,
                     int y,
                     int bottom,
                     @NonNull Paint paint) {

        // 获取 Drawable
        Drawable drawable = getDrawable();
        // Ascent is negative, so y+ascent is the glyph top. With y=100, ascent=-40, descent=10 and
        // bounds bottom 20, transY is 85-10=75.
        Paint.FontMetricsInt fm = paint.getFontMetricsInt();

        // 计算居中后的 y 轴位置
        int transY = (y + fm.descent + y + fm.ascent) / 2 - (drawable.getBounds().bottom / 2);
        // Saving lets restore undo the translate, so later drawing on this canvas is not shifted.
        canvas.save();

        // 将画布进行居中偏移后绘制 Drawable
        canvas.translate(x, transY);
        drawable.draw(canvas);

        // 恢复画布
        canvas.restore();
    }
}
