/*
 * Builds one solid-color 3:2 bitmap for the gallery widget's empty state. It keeps that bitmap in
 * the object and reuses it until it is recycled.
 */
package com.daltetec.com.xichuangzhu.glance.config

import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color

/** 图库小组件没有图片时的占位图：一张纸色的横图。 */
object GalleryPlaceholder {

    private var cached: Bitmap? = null

    fun bitmap(resources: Resources): Bitmap {
        cached?.takeIf { !it.isRecycled }?.let { return it }
        // At density 2 the bitmap is 640 px wide, and the height is 640 × 2 / 3 = 426 px.
        val width = (320 * resources.displayMetrics.density).toInt().coerceAtLeast(1)
        val height = (width * 2) / 3
        val bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        Canvas(bmp).drawColor(Color.rgb(0xF3, 0xEF, 0xE7))
        cached = bmp
        return bmp
    }
}
