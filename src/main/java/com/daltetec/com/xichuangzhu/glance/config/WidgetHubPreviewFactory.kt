package com.daltetec.com.xichuangzhu.glance.config

import android.graphics.Outline
import android.view.View
import android.view.ViewOutlineProvider

object WidgetHubPreviewFactory {

    internal class RoundRectOutline(
        private val fallbackSize: Int,
        private val radius: Float,
    ) : ViewOutlineProvider() {

        override fun getOutline(view: View, outline: Outline) {
            // Before layout the view has no size, so a square of fallbackSize is used.
            val w = if (view.width > 0) view.width else fallbackSize
            val h = if (view.height > 0) view.height else fallbackSize
            outline.setRoundRect(0, 0, w, h, radius)
        }
    }
}
