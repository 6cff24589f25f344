/*
 * Frame layout that clips its children to a rounded rectangle of the given radius, rebuilt from
 * the current size on every draw.
 */
package com.daltetec.com.xichuangzhu.glance.config

import android.content.Context
import android.graphics.Canvas
import android.graphics.Path
import android.widget.FrameLayout

internal class ThemedFrameLayout(
    context: Context,
    private val radius: Float,
) : FrameLayout(context) {
    private val path = Path()

    /**
     * Only the children are clipped, because the layout's own background is drawn before
     * dispatchDraw; save and restoreToCount keep the clip from affecting drawing after this call.
     */
    override fun dispatchDraw(canvas: Canvas) {
        path.reset()
        val w = width.toFloat()
        val h = height.toFloat()
        path.addRoundRect(0f, 0f, w, h, radius, radius, Path.Direction.CW)
        val save = canvas.save()
        canvas.clipPath(path)
        super.dispatchDraw(canvas)
        canvas.restoreToCount(save)
    }
}
