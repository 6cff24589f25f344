/*
 * Draws an ImageSpan's drawable centred on the vertical middle of the text line, not sitting on
 * its baseline.
 */
package com.daltetec.com.xichuangzhu.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

import io.reactivex.annotations.NonNull;

public class VerticalCenterImageSpan  extends ImageSpan {
	public VerticalCenterImageSpan(Drawable drawable) {
		super(drawable);
	}

	@Override
	public void draw(@NonNull Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, @NonNull Paint paint) {
		Drawable b = getDrawable();
		Paint.FontMetricsInt fm = paint.getFontMetricsInt();
		// center the drawable vertically on the text line
		int transY = (y + y + fm.descent + fm.ascent) / 2 - b.getBounds().bottom / 2;
		// For example, baseline y 100 with ascent -40 and descent 10 gives a line middle of 85; a
		// drawable 30 tall then gives transY 70, so it spans 70 to 100.
		canvas.save();
		canvas.translate(x, transY);
		b.draw(canvas);
		// Restoring the saved canvas keeps the translation from shifting later drawing.
		canvas.restore();
	}

	public VerticalCenterImageSpan(Context context, Bitmap bitmap) {
		super(context, bitmap);
	}
}
