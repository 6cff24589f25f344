/*
 * Keeps a running byte total for bitmaps put into RemoteViews, and shrinks or hides images so one
 * batch stays within the total budget. initBudget resets usedBytes and sets both limits, so it
 * belongs before the bitmaps of one update are set. Each setBudgetedBitmap then shrinks the source
 * to the single-image limit, then to what is left of the total, and adds the result's size to
 * usedBytes. boundedSize is a separate helper that caps a size at 128 px per edge.
 */
package com.daltetec.com.xichuangzhu.glance.config

import android.content.Context
import android.graphics.Bitmap
import android.os.Build
import android.view.View
import android.widget.RemoteViews

/**
 * 为 RemoteViews 中的位图分配字节预算：单图有上限，所有图累计不超过总预算。
 */
object BitmapBudget {
    /**
     * Shared by all callers until the next initBudget; these defaults apply if initBudget was
     * never called.
     */
    private var usedBytes = 0
    private var totalBudget = 12 * 1024 * 1024
    private var singleBitmapLimit = 4 * 1024 * 1024

    /** 单图边长上限 */
    private const val MAX_EDGE_PX: Int = 128

    @JvmStatic
    fun initBudget(context: Context) {
        usedBytes = 0
        totalBudget = computeBudget(context)
        // Android 12+ 单图上限固定 4MB；更低版本取总预算的一半。
        singleBitmapLimit = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            4 * 1024 * 1024
        } else {
            totalBudget / 2
        }
    }

    /** Android 12+ 的单图上限 */
    private const val DEFAULT_BUDGET_BYTES: Int = 4 * 1024 * 1024
    /** 总预算上限，Android 12+ 直接使用 */
    private const val MAX_BUDGET_BYTES: Int = 12 * 1024 * 1024

    /** 等比缩放到最长边不超过 [MAX_EDGE_PX]，宽高至少为 1 */
    @JvmStatic
    fun boundedSize(width: Int, height: Int): Pair<Int, Int> {
        val w = width.coerceAtLeast(1)
        val h = height.coerceAtLeast(1)
        return fitWithin(w, h, MAX_EDGE_PX)
    }

    private fun fitWithin(w: Int, h: Int, maxEdge: Int): Pair<Int, Int> {
        val edge = maxOf(w, h)
        // Example: 300x150 has edge 300, so scale is 128/300, about 0.4267, giving 128x64.
        if (edge <= maxEdge) return w to h
        val scale = maxEdge.toFloat() / edge
        return (w * scale).toInt().coerceAtLeast(1) to (h * scale).toInt().coerceAtLeast(1)
    }

    private fun computeBudget(context: Context): Int {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            return MAX_BUDGET_BYTES
        }
        val dm = context.resources.displayMetrics
        // Six bytes per screen pixel, then three quarters: a 1080x2400 screen gives 15,552,000,
        // then 11,664,000.
        val screenBytes = (dm.widthPixels.toLong() * dm.heightPixels.toLong() * 6L).toInt()
        val dynamic = (screenBytes * 3L / 4).toInt()
        // The result is clamped between 512 KB and 12 MB.
        return dynamic.coerceIn(512 * 1024, 12 * 1024 * 1024)
    }

    private fun shrinkToFit(bitmap: Bitmap, maxBytes: Long): Bitmap {
        if (bitmap.byteCount <= maxBytes) {
            return bitmap
        }
        // byteCount grows with the square of the scale, so the square root of the byte ratio gives
        // the linear scale, and 0.92 leaves a margin. Example: an 8 MB source with a 4 MB limit
        // gives sqrt(0.5) × 0.92, about 0.65.
        var scale = (kotlin.math.sqrt(maxBytes.toDouble() / bitmap.byteCount)).toFloat() * 0.92f
        var current = bitmap
        // Each retry lowers the scale by a further 0.85 and rescales the source. Below 0.08 the last
        // result is returned even if it is still too large.
        while (scale > 0.08f) {
            val w = (bitmap.width * scale).toInt().coerceAtLeast(1)
            val h = (bitmap.height * scale).toInt().coerceAtLeast(1)
            // Every attempt scales from the original source, not from the previous attempt.
            val next = Bitmap.createScaledBitmap(bitmap, w, h, true)
            // Recycles only the previous attempt, never the caller's source.
            if (next !== current && current !== bitmap && !current.isRecycled) {
                current.recycle()
            }
            if (next.byteCount <= maxBytes) {
                return next
            }
            scale *= 0.85f
            current = next
        }
        return current
    }

    @JvmStatic
    fun setBudgetedBitmap(views: RemoteViews, viewId: Int, source: Bitmap) {
        var bitmap = shrinkToFit(source, singleBitmapLimit.toLong())
        val remaining = totalBudget - usedBytes
        // Once the total is used up, the image view is hidden rather than given a bitmap.
        if (remaining <= 0) {
            views.setViewVisibility(viewId, View.GONE)
            return
        }
        if (bitmap.byteCount > remaining) {
            bitmap = shrinkToFit(bitmap, remaining.toLong())
        }
        // Counts the actual size, which can still exceed the limit when shrinkToFit stopped below
        // scale 0.08.
        usedBytes += bitmap.byteCount
        views.setImageViewBitmap(viewId, bitmap)
    }

    @JvmStatic
    fun setBitmap(views: RemoteViews, viewId: Int, source: Bitmap) {
        setBudgetedBitmap(views, viewId, source)
    }
}
