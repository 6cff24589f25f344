/*
 * Caps a bitmap's longer side at 1280 px while keeping its aspect ratio; null, recycled or
 * small-enough bitmaps come back as the same instance.
 */
package com.daltetec.com.xichuangzhu.glance.config

import android.graphics.Bitmap

object BitmapScaler {
    private const val MAX_SIZE = 1280

    @JvmStatic
    fun scaleDown(src: Bitmap?): Bitmap? {
        if (src == null || src.isRecycled) return src
        val largest = maxOf(src.width, src.height)
        if (largest <= MAX_SIZE) return src
        // For example, 2560x1440 gives a scale of 0.5 and a new 1280x720 bitmap.
        val scale = MAX_SIZE.toFloat() / largest
        val newW = (src.width * scale).toInt().coerceAtLeast(1)
        val newH = (src.height * scale).toInt().coerceAtLeast(1)
        return Bitmap.createScaledBitmap(src, newW, newH, true)
    }
}
