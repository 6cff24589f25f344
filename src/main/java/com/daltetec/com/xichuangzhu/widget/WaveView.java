/*
 * Animates a water line across the view's width: each onDraw builds two cosine-shaped filled paths
 * from the current phase, draws them and schedules the next frame 20 ms later, so the wave keeps
 * moving while the view is drawn. The white back path sits lower by VipUtil.dipToPx(getContext(),
 * 1) and is painted over the theme-colored front, leaving only a thin colored wave band visible.
 * An optional listener receives each sampled front height.
 */
package com.daltetec.com.xichuangzhu.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DrawFilter;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.utils.VipUtil;

public class WaveView extends View {
    private Path pathFront = new Path();
    private Path pathBack = new Path();
    private Paint frontPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint backPaint;
    private DrawFilter drawFilter;

    /**
     * y方向的振幅
     */
    private static int rangeY = 8;
    private float phase;
    private WaveListener waveListener;

    public WaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        frontPaint.setAntiAlias(true);
        frontPaint.setStyle(Paint.Style.FILL);
        frontPaint.setColor(getResources().getColor(R.color.app_theme_color));
        backPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        backPaint.setAntiAlias(true);
        backPaint.setStyle(Paint.Style.FILL);
        backPaint.setColor(Color.WHITE);
        drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG |
                Paint.FILTER_BITMAP_FLAG);
    }

    /**
     * Static, so it changes the amplitude of every WaveView from its next frame on.
     */
    public static void setRangeY(int rangeY) {
        WaveView.rangeY = rangeY;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.setDrawFilter(drawFilter);
        pathFront.reset();
        pathBack.reset();
        phase -= 0.1f;
        // One full cosine period spans the width; for a 360 px width, w is about 0.0175 radians
        // per px.
        double w = 2 * Math.PI / getWidth();

        float y;
        pathFront.moveTo(0, getHeight());
        pathBack.moveTo(0, getHeight());
        // Samples every 20 px. The last sample can fall short of the right edge, which the lineTo
        // to getWidth() closes.
        for (float x = 0; x <= getWidth(); x = x + 20) {
            // Heights stay within 8 plus or minus rangeY; with the default 8 that is 0 to 16 px
            // from the top.
            y = (float) (rangeY * Math.cos(w * x + phase) + 8);
            float y2 = (float) (rangeY * Math.cos(w * x + phase) + VipUtil.dipToPx(getContext(), 1) + 8);
            pathFront.lineTo(x, y);
            pathBack.lineTo(x, y2);
            // The listener runs once per sample on every frame.
            if (waveListener != null)
                waveListener.onWave(y);
        }
        pathFront.lineTo(getWidth(), getHeight());
        pathBack.lineTo(getWidth(), getHeight());
        canvas.drawPath(pathFront, frontPaint);
        canvas.drawPath(pathBack, backPaint);
        postInvalidateDelayed(20);
    }


    public interface WaveListener {
        /**
         * Called with the y position of each wave point of the front path.
         */
        void onWave(float y);
    }

    public void setOnWaveAnimationListener(WaveListener listener) {
        waveListener = listener;
    }
}
