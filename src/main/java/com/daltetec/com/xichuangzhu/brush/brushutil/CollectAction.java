/*
 * A touch drives one stroke group. DOWN starts a fresh pathList. MOVE and UP append points whose
 * width comes from the subclass's widthFor, using the speed since the previous event. UP draws the
 * group, files it in mPdList and empties pathList. lastX, lastY and lastTime carry that previous
 * event between calls.
 */
package com.daltetec.com.xichuangzhu.brush.brushutil;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

/**
 * 收集触摸轨迹的笔：按下到抬起的点记为一组（pathList），抬起时画进画布并存入 mPdList；
 * 撤销的组放在 undoList。子类按速度决定每个点的笔宽。
 */
public abstract class CollectAction extends StrokeStyle {

    public ArrayList<ArrayList<DrawStroke>> mPdList = new ArrayList<>();
    public ArrayList<ArrayList<DrawStroke>> undoList = new ArrayList<>();
    public ArrayList<DrawStroke> pathList = new ArrayList<>();

    protected final Context context;
    protected Paint paint;
    protected float factor = 1f;
    private float lastX, lastY;
    private long lastTime;

    protected CollectAction(Context context) {
        this.context = context;
    }

    /** 该点的笔宽；velocity 为像素/毫秒。 */
    protected abstract float widthFor(float baseWidth, float velocity);

    protected int colorNow() {
        return paint == null ? 0xff000000 : paint.getColor();
    }

    @Override
    public boolean onTouch(MotionEvent event, Canvas canvas, View v) {
        float x = event.getX();
        float y = event.getY();
        long time = event.getEventTime();
        // The base width is the paint's stroke width, or 10 before setPaint.
        float base = paint == null ? 10f : paint.getStrokeWidth();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                pathList = new ArrayList<>();
                pathList.add(new DrawStroke(x, y, widthFor(base, 0f), colorNow()));
                break;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP: {
                // At least 1 ms, so equal timestamps cannot divide by zero. For example, 30 px in
                // 10 ms gives 3 px/ms.
                long dt = Math.max(1, time - lastTime);
                float velocity = (float) Math.hypot(x - lastX, y - lastY) / dt;
                pathList.add(new DrawStroke(x, y, widthFor(base, velocity), colorNow()));
                if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                    if (canvas != null) {
                        draw(canvas);
                    }
                    mPdList.add(pathList);
                    // A new stroke empties undoList, so undone groups cannot come back after it.
                    undoList.clear();
                    pathList = new ArrayList<>();
                }
                break;
            }
            default:
                // Other actions return false and leave the last point unchanged.
                return false;
        }
        lastX = x;
        lastY = y;
        lastTime = time;
        return true;
    }

    @Override
    public void draw(Canvas canvas) {
        if (canvas == null || pathList == null || pathList.isEmpty()) {
            return;
        }
        // Draws with a copy, so the style, cap and colour changes below don't alter the stored
        // paint.
        Paint p = paint == null ? new Paint(Paint.ANTI_ALIAS_FLAG) : new Paint(paint);
        p.setStyle(Paint.Style.STROKE);
        p.setStrokeCap(Paint.Cap.ROUND);
        DrawStroke prev = pathList.get(0);
        // A single tap leaves one point, which is drawn as a dot as wide as that point's width.
        if (pathList.size() == 1) {
            p.setStyle(Paint.Style.FILL);
            p.setColor(prev.color);
            canvas.drawCircle(prev.x, prev.y, prev.width / 2f, p);
            return;
        }
        for (int i = 1; i < pathList.size(); i++) {
            DrawStroke cur = pathList.get(i);
            p.setColor(cur.color);
            // Each segment uses the mean width of its two ends, so width changes blend along the
            // line. Ends of 12 and 8 give 10.
            p.setStrokeWidth((prev.width + cur.width) / 2f);
            canvas.drawLine(prev.x, prev.y, cur.x, cur.y, p);
            prev = cur;
        }
    }

    public void clearData() {
        mPdList.clear();
        undoList.clear();
        pathList = new ArrayList<>();
    }

    public void reset() {
        // Drops only the in-progress points; finished groups and undoList stay.
        pathList = new ArrayList<>();
    }

    public int getFactor() {
        return Math.round(factor);
    }

    public void setFactor(float factor) {
        this.factor = factor;
    }

    public boolean hasPaint() {
        return true;
    }

    public void setPaint(Paint paint) {
        // Stores a copy, so later changes to the caller's Paint don't reach this pen.
        this.paint = paint == null ? null : new Paint(paint);
    }
}
