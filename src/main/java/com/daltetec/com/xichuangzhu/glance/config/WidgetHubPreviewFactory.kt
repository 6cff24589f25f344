/*
 * Supplies the hub card's subtitle text and an immediate preview view for a style. buildPreview
 * sizes the view from the style's family scaled to the available width, and fills
 * StyleWidgetContent from the face, using default colors wherever the face has no override. It
 * then draws the card once through WidgetBitmapRenderer into an ImageView.
 */
package com.daltetec.com.xichuangzhu.glance.config

import android.content.Context
import android.graphics.Outline
import android.graphics.Color
import android.view.View
import android.view.ViewOutlineProvider
import android.widget.FrameLayout
import android.widget.ImageView
import com.daltetec.com.xichuangzhu.glance.catalog.StyleWidgetContent
import com.daltetec.com.xichuangzhu.glance.catalog.WidgetStyleId

object WidgetHubPreviewFactory {

    /**
     * Outline with rounded corners; while a side of the view is still 0 before layout,
     * fallbackSize is used for that side.
     */
    internal class RoundRectOutline(
        private val fallbackSize: Int,
        private val radius: Float,
    ) : ViewOutlineProvider() {

        override fun getOutline(view: View, outline: Outline) {
            val w = if (view.width > 0) view.width else fallbackSize
            val h = if (view.height > 0) view.height else fallbackSize
            outline.setRoundRect(0, 0, w, h, radius)
        }
    }

    /** 样式预览没有指定主题时用的配色：天气类用霜蓝，其余用纯白。 */
    fun paletteName(style: WidgetStyleId): String =
        if (style.category == "weather" || style.category == "pw") "frostBlue" else "pureWhite"

    /** 小组件中心卡片的尺寸说明（桌面格数）。 */
    fun sizeLabel(style: WidgetStyleId): String = when (WidgetHubFamily.familyOf(style)) {
        WidgetHubFamily.SMALL -> "2×2"
        WidgetHubFamily.COMPACT -> "2×1"
        WidgetHubFamily.MEDIUM -> "4×2"
        WidgetHubFamily.LARGE -> "4×4"
    }

    /** 卡片副标题：样式名中「·」后的部分与尺寸。 */
    fun describeStyle(style: WidgetStyleId): String =
        style.labelRes.substringAfter(" · ", style.labelRes) + " · " + sizeLabel(style)

    /** 位图缓存未命中时的即时预览：按界面数据画出卡片。 */
    fun buildPreview(context: Context, style: WidgetStyleId, maxWidthPx: Int, face: WidgetHubFace): View {
        val density = context.resources.displayMetrics.density
        val (w, h) = WidgetHubFamily.familyOf(style).scaledPixelSize(maxWidthPx, density)
        // Colors the face does not override fall back to dark text, a translucent secondary color
        // and a white background; the text size is 16sp times the face scale, so a scale of 1.25
        // gives 20sp.
        val content = StyleWidgetContent(
            title = face.title,
            body = face.quote,
            meta = face.formatLine(),
            textColor = face.overrideText ?: 0xFF1C1B1F.toInt(),
            secondaryColor = face.overrideSecondary ?: 0x993C3C43.toInt(),
            bgColor = face.overrideBg ?: Color.WHITE,
            accent = face.accent,
            showLogo = face.showLogo,
            attribution = face.attribution,
            fontRaw = face.fontRaw,
            textSizeSp = 16f * face.textSizeScale,
            galleryBitmap = face.galleryImage,
        )
        // The bitmap is rendered once, when the view is built; if renderBitmap returns null, the
        // ImageView has no image, and FIT_CENTER keeps the rendered aspect ratio inside the given
        // size.
        return ImageView(context).apply {
            layoutParams = FrameLayout.LayoutParams(w, h)
            scaleType = ImageView.ScaleType.FIT_CENTER
            WidgetBitmapRenderer.renderBitmap(context, style, content, w, maxWidthPx, h, 0, 0, true)
                ?.let { setImageBitmap(it) }
        }
    }
}
