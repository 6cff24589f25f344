/*
 * A plain mutable holder. CollectAction creates one per touch point, and its draw reads width and
 * color to render each segment.
 */
package com.daltetec.com.xichuangzhu.brush.brushutil;

/**
 * 笔迹中的一个点：位置、该点的笔宽与颜色。一次落笔到抬笔的点组成一组笔迹。
 */
public class DrawStroke {
    public float x;
    public float y;
    public float width;
    public int color;

    public DrawStroke(float x, float y, float width, int color) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.color = color;
    }
}
