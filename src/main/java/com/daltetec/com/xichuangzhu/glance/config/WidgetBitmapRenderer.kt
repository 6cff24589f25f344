/*
 * Draws widget content onto an ARGB bitmap in a fixed order: a rounded card inside the padding, an
 * optional cover or gallery image at the top, a bold title, the body, and a one-line credit pinned
 * to the card bottom. The body either wraps horizontally or runs in right-to-left columns. Every
 * size is density times a scale comparing the drawn width with the style family's design width, so
 * small previews and desktop panels keep the same proportions. render builds sample content for
 * style previews and calls renderBitmap, which callers also use directly with real content.
 */
package com.daltetec.com.xichuangzhu.glance.config

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Typeface
import android.text.Layout
import android.text.StaticLayout
import android.text.TextPaint
import com.daltetec.com.xichuangzhu.glance.catalog.StyleWidgetContent
import com.daltetec.com.xichuangzhu.glance.catalog.WidgetStyleId

/**
 * 把小组件内容画成一张卡片位图（桌面面板、样式预览、系统预览图共用）：圆角底色、标题、正文
 * （竖排样式逐字成列）、署名行；有封面或图库图时画在卡片上部。
 */
object WidgetBitmapRenderer {

    private const val DEFAULT_MAX_WIDTH_DP = 360

    /** 样式预览：用样式（或给定）配置与示例诗句画出。 */
    fun render(
        context: Context,
        style: WidgetStyleId,
        maxWidthPx: Int = (DEFAULT_MAX_WIDTH_DP * context.resources.displayMetrics.density).toInt(),
        config: WidgetConfig? = null,
    ): Bitmap {
        // An explicit config wins; otherwise the style's saved defaults are read.
        val cfg = config ?: WidgetStyleStore.readStyleConfig(context, style)
        val family = WidgetHubFamily.familyOf(style)
        val (w, h) = family.scaledPixelSize(maxWidthPx, context.resources.displayMetrics.density)
        // A text color of 0 counts as unset and falls back to a fixed dark color. The body is
        // vertical whenever the style key contains "_v".
        val sample = StyleWidgetContent(
            title = WidgetMetrics.POEM_TITLE,
            body = WidgetMetrics.SAMPLE_LINE,
            meta = "${WidgetMetrics.DYNASTY} · ${WidgetMetrics.POET_NAME}",
            plainQuote = WidgetMetrics.SAMPLE_LINE_PLAIN,
            textColor = if (cfg.textColor != 0) cfg.textColor else 0xFF1C1B1F.toInt(),
            textSizeSp = cfg.computeTextSize(style.category == "library"),
            vertical = style.key.contains("_v"),
            showLogo = cfg.showLogo,
            attribution = cfg.attribution,
            fontRaw = cfg.fontRaw,
        )
        // Uses no padding and rounded corners; a null result becomes a 1×1 blank bitmap, so
        // callers always get a bitmap.
        return renderBitmap(context, style, sample, w, maxWidthPx, h, 0, 0, true)
            ?: Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)
    }

    /**
     * 按 [widthPx]×[heightPx]（不超过 [maxWidthPx] 宽）画 [content]；[padXPx]/[padYPx] 是卡片四周留白，
     * [roundCorners] 为 true 时卡片带家族圆角。
     */
    fun renderBitmap(
        context: Context,
        style: WidgetStyleId,
        content: StyleWidgetContent,
        widthPx: Int,
        maxWidthPx: Int,
        heightPx: Int,
        padXPx: Int,
        padYPx: Int,
        roundCorners: Boolean,
    ): Bitmap? {
        // A non-positive maxWidthPx means no cap. A zero or negative size returns null before any
        // bitmap is allocated.
        val w = widthPx.coerceAtMost(if (maxWidthPx > 0) maxWidthPx else widthPx)
        if (w <= 0 || heightPx <= 0) return null
        val density = context.resources.displayMetrics.density
        val family = WidgetHubFamily.familyOf(style)
        // Scale example: for a 360 dp family at density 2, a 540 px bitmap gives 540 / 720 = 0.75.
        // The scale is clamped to 0.3–3.
        val scale = (w / (family.widthDp * density)).coerceIn(0.3f, 3f)
        val bmp = Bitmap.createBitmap(w, heightPx, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bmp)

        val card = RectF(padXPx.toFloat(), padYPx.toFloat(), (w - padXPx).toFloat(), (heightPx - padYPx).toFloat())
        // The radius scales like everything else, so the corners look the same at any preview
        // width.
        val radius = if (roundCorners) family.radiusDp * density * scale else 0f
        canvas.drawRoundRect(card, radius, radius, Paint(Paint.ANTI_ALIAS_FLAG).apply { color = content.bgColor })

        // A 16 dp inset at the scale; text and image are placed inside it, and it also sets the
        // gaps after the image and title.
        val pad = 16f * density * scale
        var top = card.top + pad
        val innerWidth = (card.width() - 2 * pad).toInt().coerceAtLeast(1)

        val image = content.faceBitmap ?: content.galleryBitmap
        if (image != null && !image.isRecycled && image.width > 0) {
            // The image height is the smaller of half the card and the height that keeps the
            // image's aspect at innerWidth. For example, a 400×300 image at innerWidth 600 wants
            // 450, but an 800 px card caps it at 400.
            val imgH = (card.height() * 0.5f).coerceAtMost(innerWidth * image.height / image.width.toFloat())
            val dst = RectF(card.left + pad, top, card.left + pad + innerWidth, top + imgH)
            canvas.drawBitmap(image, null, dst, Paint(Paint.FILTER_BITMAP_FLAG))
            top = dst.bottom + pad / 2
        }

        // Only the value "system" picks the default typeface; any other font value draws in serif.
        val typeface = if (content.fontRaw == "system") Typeface.DEFAULT else Typeface.SERIF
        if (content.title.isNotBlank()) {
            val titlePaint = textPaint(content.textColor, (content.textSizeSp + 2f) * density * scale, Typeface.create(typeface, Typeface.BOLD))
            top = drawBlock(canvas, content.title, titlePaint, card.left + pad, top, innerWidth, 1) + pad / 3
        }

        // A blank body falls back to the lines list, joined one per line.
        val bodyText = content.body.ifBlank { content.lines.joinToString("\n") }
        val bodyPaint = textPaint(content.textColor, content.textSizeSp * density * scale, typeface)
        val metaPaint = textPaint(content.secondaryColor, (content.textSizeSp - 4f).coerceAtLeast(10f) * density * scale, typeface)
        // Space for the credit is reserved whenever meta is non-blank, even if attribution later
        // hides it.
        val metaHeight = if (content.meta.isNotBlank()) metaPaint.fontSpacing + pad / 2 else 0f
        // Body lines that fit between the current top and the reserved credit area, at least 1.
        // For example, 300 px of room at 40 px spacing gives 7 lines.
        val maxLines = ((card.bottom - pad - metaHeight - top) / bodyPaint.fontSpacing).toInt().coerceAtLeast(1)
        if (content.vertical) {
            drawVertical(canvas, bodyText, bodyPaint, card.right - pad, top, card.left + pad, card.bottom - pad - metaHeight)
        } else {
            drawBlock(canvas, bodyText, bodyPaint, card.left + pad, top, innerWidth, maxLines)
        }
        // The credit is drawn unless attribution is "hidden" or "logoOnly".
        if (content.meta.isNotBlank() && content.attribution != "hidden" && content.attribution != "logoOnly") {
            drawBlock(canvas, content.meta, metaPaint, card.left + pad, card.bottom - pad - metaPaint.fontSpacing, innerWidth, 1)
        }
        return bmp
    }

    private fun textPaint(color: Int, sizePx: Float, typeface: Typeface): TextPaint =
        TextPaint(Paint.ANTI_ALIAS_FLAG).apply {
            this.color = color
            textSize = sizePx
            this.typeface = typeface
        }

    /** 画一段横排文字，返回底边位置。 */
    private fun drawBlock(canvas: Canvas, text: String, paint: TextPaint, x: Float, y: Float, width: Int, maxLines: Int): Float {
        // The layout is cut at maxLines with an end ellipsis, so overflowing text never runs past
        // the given line count.
        val layout = StaticLayout.Builder.obtain(text, 0, text.length, paint, width)
            .setAlignment(Layout.Alignment.ALIGN_NORMAL)
            .setMaxLines(maxLines)
            .setEllipsize(android.text.TextUtils.TruncateAt.END)
            .build()
        canvas.save()
        canvas.translate(x, y)
        layout.draw(canvas)
        canvas.restore()
        // Returns the bottom edge so the caller can stack the next block under it.
        return y + layout.height
    }

    /** 竖排：从右向左一列一列排，每列自上而下。 */
    private fun drawVertical(canvas: Canvas, text: String, paint: TextPaint, right: Float, top: Float, left: Float, bottom: Float) {
        val step = paint.fontSpacing
        // x and y are the first glyph's left edge and baseline, one text size in from the right
        // and top edges.
        var x = right - paint.textSize
        var y = top + paint.textSize
        for (c in text) {
            // A newline or running past the bottom starts the next column to the left. The newline
            // itself is not drawn, but an overflowing character is drawn at the top of the new
            // column.
            if (c == '\n' || y > bottom) {
                x -= step
                y = top + paint.textSize
                if (c == '\n') continue
            }
            // Drawing stops for good once a column would start left of the left edge, so the
            // leftover text is dropped.
            if (x < left) return
            if (c.isWhitespace()) continue
            canvas.drawText(c.toString(), x, y, paint)
            y += step
        }
    }
}
