/*
 * Renders widget text (title, author line, quote or poem body) into bitmaps with StaticLayout and
 * puts them into image views, either through RemoteViews for the home-screen widget or directly on
 * an inflated View tree. The public bind* and fill* methods resolve a typeface from the config's
 * font key, then go through bindTextAsBitmap or fillTextBitmapView, which call renderTextBitmap
 * and then buildLayout. The fit* methods subtract an estimated chrome height from the widget's dp
 * height and binary-search how many body lines fit, using the same buildLayout so measured and
 * drawn heights come from one code path. Every text slot is a pair of ids, a TextView and an
 * ImageView, and the TextView is hidden whenever the bitmap is shown.
 */
package com.daltetec.com.xichuangzhu.glance.config

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Typeface
import android.os.Build
import android.text.Layout
import android.text.StaticLayout
import android.text.TextPaint
import android.text.TextUtils
import android.util.TypedValue
import android.view.View
import android.widget.ImageView
import android.widget.RemoteViews
import android.widget.TextView
import com.daltetec.com.xichuangzhu.R
import com.daltetec.com.xichuangzhu.utils.CommonUtils2
import kotlin.math.max

/**
 * Poetry widgets: measure layouts locally, render RemoteViews content as ImageView bitmaps.
 */
object LegacyWidgetRemoteText {

    /**
     * Text width in pixels: the widget width in dp minus both sides and 4dp more, or 300dp when
     * the widget is not wider than 120dp plus both sides, then clamped to 160..360dp. Example:
     * widthDp 250 and sideDp 15 give 250 - 30 - 4 = 216dp; the default widthDp 0 falls back to
     * 300dp.
     */
    @JvmStatic
    @JvmOverloads
    fun widthPx(context: Context, widthDp: Int = 0, sideDp: Float = 15f): Int {
        val width = widthDp.toFloat()
        val sides = sideDp * 2
        return CommonUtils2.dpToPx(
            context,
            (if (width > 120f + sides) width - sides - 4f else 300f).coerceIn(160f, 360f)
        )
    }

    @JvmStatic
    fun widgetMinWidthPx(context: Context): Int = CommonUtils2.dpToPx(context, 248f)

    /**
     * Counts the body lines that fit a poem widget. Chrome is a sum of fixed dp amounts, the title
     * and author text heights, and 48dp more when LegacyWidgetChrome reports the option as
     * enabled; the remaining pixels go to maxFittingLines. Missing height, size or body returns
     * the 15-line cap.
     */
    @JvmStatic
    fun fitBodyLines(
        context: Context,
        heightDp: Int,
        titleSp: Float,
        authorSp: Float,
        bodySp: Float,
        fontRaw: String?,
        body: String?,
        maxWidthPx: Int,
        paragraphIndent: Boolean,
        center: Boolean
    ): Int {
        if (heightDp <= 0 || bodySp <= 0f || body.isNullOrBlank()) return 15
        val pFlags = if (LegacyWidgetChrome.isLegacyPEnabled(context)) 48f else 0f
        // Example without the extra 48dp: title 18sp and author 14sp give at least 40 + 20 + 18 +
        // 10 + 14 + 10 + 8 = 120dp, because measureTextHeightDp never returns less than the sp
        // size.
        val chromeDp = 40f + 20f +
            measureTextHeightDp(context, titleSp, fontRaw) + 10f +
            measureTextHeightDp(context, authorSp, fontRaw) + 10f +
            8f + pFlags
        val availablePx = availableHeightPx(context, heightDp, chromeDp)
        // Centering is dropped under paragraphIndent, and paragraph line spacing is not applied.
        // bindBodyText and fillBodyView make the same choices, so the count matches what they
        // draw.
        return maxFittingLines(
            context, body, bodySp, fontRaw, maxWidthPx, availablePx, paragraphIndent,
            center && !paragraphIndent, false
        )
    }

    /**
     * Same approach for the compact layouts. Padding is 44 or 50dp and each gap 8 or 12dp,
     * depending on compact, and the author row counts as at least 20dp. Example, compact, title
     * 16sp, author 12sp: at least 44 + 26 + 16 + 8 + 20 + 8 + 8 = 130dp. Empty input returns 3 or
     * 4 lines, and the body is always measured left-aligned.
     */
    @JvmStatic
    fun fitCompactBodyLines(
        context: Context,
        heightDp: Int,
        titleSp: Float,
        authorSp: Float,
        bodySp: Float,
        compact: Boolean,
        fontRaw: String?,
        body: String?,
        maxWidthPx: Int,
        paragraphIndent: Boolean
    ): Int {
        if (heightDp <= 0 || bodySp <= 0f || body.isNullOrBlank()) {
            return if (compact) 3 else 4
        }
        val padding = if (compact) 44f else 50f
        val gap = if (compact) 8f else 12f
        val chromeDp = padding + 26f +
            measureTextHeightDp(context, titleSp, fontRaw) + gap +
            max(20f, measureTextHeightDp(context, authorSp, fontRaw)) + gap + 8f
        val availablePx = availableHeightPx(context, heightDp, chromeDp)
        return maxFittingLines(context, body, bodySp, fontRaw, maxWidthPx, availablePx, paragraphIndent, false, false)
    }

    /**
     * Draws the poem body into the content image slot. maxLines is clamped to 1..15, and text past
     * the last line is cut off instead of ellipsized. The image view is pinned to the bitmap size,
     * which only takes effect on API 31 and later.
     */
    @JvmStatic
    @JvmOverloads
    fun bindBodyText(
        context: Context,
        views: RemoteViews,
        config: WidgetConfig,
        body: String,
        bodySp: Float,
        primary: Int,
        maxWidthPx: Int,
        center: Boolean,
        paragraphIndent: Boolean = false,
        maxLines: Int = 15
    ) {
        // A blank font key falls back to the "system" key before WidgetFontFace resolves the
        // typeface. Every entry point repeats this.
        val typeface = WidgetFontFace.getTypeface(context, config.fontRaw.ifBlank { "system" })
        bindTextAsBitmap(
            context, views,
            R.id.widget_content, R.id.widget_content_bitmap,
            body, typeface, bodySp, primary, maxWidthPx, maxLines.coerceIn(1, 15),
            if (center && !paragraphIndent) Layout.Alignment.ALIGN_CENTER else Layout.Alignment.ALIGN_NORMAL,
            usesPoetryTypography(config.fontRaw),
            paragraphIndent = paragraphIndent,
            lockBitmapSize = true,
            ellipsize = false,
            applyParagraphLineSpacing = false
        )
    }

    /**
     * Title and author are each one centered line, ellipsized at the end. A blank value hides both
     * views of its slot.
     */
    @JvmStatic
    fun bindTitleAuthor(
        context: Context,
        views: RemoteViews,
        config: WidgetConfig,
        title: String,
        authorLine: String,
        titleSp: Float,
        authorSp: Float,
        primary: Int,
        secondary: Int,
        maxWidthPx: Int
    ) {
        val typeface = WidgetFontFace.getTypeface(context, config.fontRaw.ifBlank { "system" })
        bindTextAsBitmap(
            context, views, R.id.widget_title, R.id.widget_title_bitmap,
            title, typeface, titleSp, primary, maxWidthPx, 1, Layout.Alignment.ALIGN_CENTER
        )
        bindTextAsBitmap(
            context, views, R.id.widget_author, R.id.widget_author_bitmap,
            authorLine, typeface, authorSp, secondary, maxWidthPx, 1, Layout.Alignment.ALIGN_CENTER
        )
    }

    /**
     * The quote is limited to two left-aligned lines. The author slot is only touched when
     * authorLine is non-blank, so a blank author leaves that slot's views as they already were.
     */
    @JvmStatic
    fun bindQuote(
        context: Context,
        views: RemoteViews,
        config: WidgetConfig,
        quote: String,
        authorLine: String,
        contentSp: Float,
        authorSp: Float,
        primary: Int,
        secondary: Int,
        maxWidthPx: Int
    ) {
        val typeface = WidgetFontFace.getTypeface(context, config.fontRaw.ifBlank { "system" })
        bindTextAsBitmap(
            context, views, R.id.widget_content, R.id.widget_content_bitmap,
            quote, typeface, contentSp, primary, maxWidthPx, 2, Layout.Alignment.ALIGN_NORMAL,
            usesPoetryTypography(config.fontRaw)
        )
        if (authorLine.isNotBlank()) {
            bindTextAsBitmap(
                context, views, R.id.widget_author, R.id.widget_author_bitmap,
                authorLine, typeface, authorSp, secondary, maxWidthPx, 1, Layout.Alignment.ALIGN_NORMAL
            )
        }
    }

    /**
     * View-tree counterpart of bindQuote, with the same line limits and the same skip for a blank
     * author.
     */
    @JvmStatic
    fun fillQuoteView(
        root: View,
        context: Context,
        config: WidgetConfig,
        quote: String,
        authorLine: String,
        contentSp: Float,
        authorSp: Float,
        primary: Int,
        secondary: Int,
        maxWidthPx: Int
    ) {
        val typeface = WidgetFontFace.getTypeface(context, config.fontRaw.ifBlank { "system" })
        fillTextBitmapView(
            root, context, R.id.widget_content, R.id.widget_content_bitmap,
            quote, typeface, contentSp, primary, maxWidthPx, 2, Layout.Alignment.ALIGN_NORMAL,
            usesPoetryTypography(config.fontRaw)
        )
        if (authorLine.isNotBlank()) {
            fillTextBitmapView(
                root, context, R.id.widget_author, R.id.widget_author_bitmap,
                authorLine, typeface, authorSp, secondary, maxWidthPx, 1, Layout.Alignment.ALIGN_NORMAL
            )
        }
    }

    /**
     * General binder for any id pair. Poetry typography applies only when the caller asks for it
     * and the font key qualifies. paragraphBreaks is passed as applyParagraphLineSpacing, so it
     * only changes anything when paragraphIndent is true.
     */
    @JvmStatic
    fun bindTextBitmap(
        context: Context,
        views: RemoteViews,
        config: WidgetConfig,
        textId: Int,
        imageId: Int,
        text: String,
        sp: Float,
        color: Int,
        maxWidthPx: Int,
        maxLines: Int,
        alignment: Layout.Alignment,
        poetryTypography: Boolean = false,
        lockBitmapSize: Boolean = false,
        paragraphIndent: Boolean = false,
        paragraphBreaks: Boolean = true,
        ellipsize: Boolean = true
    ) {
        val typeface = WidgetFontFace.getTypeface(context, config.fontRaw.ifBlank { "system" })
        bindTextAsBitmap(
            context, views, textId, imageId, text, typeface, sp, color,
            maxWidthPx, maxLines, alignment,
            poetryTypography && usesPoetryTypography(config.fontRaw),
            paragraphIndent, lockBitmapSize, ellipsize, paragraphBreaks
        )
    }

    /**
     * View-tree counterpart of bindTitleAuthor.
     */
    @JvmStatic
    fun fillTitleAuthor(
        root: View,
        context: Context,
        config: WidgetConfig,
        title: String,
        authorLine: String,
        titleSp: Float,
        authorSp: Float,
        primary: Int,
        secondary: Int,
        maxWidthPx: Int
    ) {
        val typeface = WidgetFontFace.getTypeface(context, config.fontRaw.ifBlank { "system" })
        fillTextBitmapView(
            root, context, R.id.widget_title, R.id.widget_title_bitmap,
            title, typeface, titleSp, primary, maxWidthPx, 1, Layout.Alignment.ALIGN_CENTER
        )
        fillTextBitmapView(
            root, context, R.id.widget_author, R.id.widget_author_bitmap,
            authorLine, typeface, authorSp, secondary, maxWidthPx, 1, Layout.Alignment.ALIGN_CENTER
        )
    }

    /**
     * Fills title and author, then the body, which allows up to 15 lines and has no paragraph
     * indent.
     */
    @JvmStatic
    fun fillPoemView(
        root: View,
        context: Context,
        config: WidgetConfig,
        title: String,
        authorLine: String,
        body: String,
        titleSp: Float,
        authorSp: Float,
        bodySp: Float,
        primary: Int,
        secondary: Int,
        maxWidthPx: Int,
        centerBody: Boolean
    ) {
        fillTitleAuthor(
            root, context, config, title, authorLine,
            titleSp, authorSp, primary, secondary, maxWidthPx
        )
        fillBodyView(root, context, config, body, bodySp, primary, maxWidthPx, centerBody)
    }

    /**
     * View-tree counterpart of bindBodyText with a fixed 15-line cap. Alignment is centered only
     * when center is set and paragraphIndent is not.
     */
    @JvmStatic
    fun fillBodyView(
        root: View,
        context: Context,
        config: WidgetConfig,
        body: String,
        bodySp: Float,
        primary: Int,
        maxWidthPx: Int,
        center: Boolean,
        paragraphIndent: Boolean = false
    ) {
        val typeface = WidgetFontFace.getTypeface(context, config.fontRaw.ifBlank { "system" })
        fillTextBitmapView(
            root, context, R.id.widget_content, R.id.widget_content_bitmap,
            body, typeface, bodySp, primary, maxWidthPx, 15,
            if (center && !paragraphIndent) Layout.Alignment.ALIGN_CENTER else Layout.Alignment.ALIGN_NORMAL,
            usesPoetryTypography(config.fontRaw),
            paragraphIndent = paragraphIndent,
            lockBitmapSize = true,
            ellipsize = false,
            applyParagraphLineSpacing = false
        )
    }

    /**
     * Blank text hides both views and stops there. Otherwise the text is rendered and the text
     * view is emptied and hidden, so only the image shows. The width is forced to at least 1
     * because Bitmap.createBitmap rejects a zero width.
     */
    private fun bindTextAsBitmap(
        context: Context,
        views: RemoteViews,
        textId: Int,
        bitmapId: Int,
        text: String,
        typeface: Typeface,
        textSizeSp: Float,
        textColor: Int,
        maxWidthPx: Int,
        maxLines: Int,
        alignment: Layout.Alignment,
        poetryTypography: Boolean = false,
        paragraphIndent: Boolean = false,
        lockBitmapSize: Boolean = false,
        ellipsize: Boolean = true,
        applyParagraphLineSpacing: Boolean = true
    ) {
        if (text.isBlank()) {
            views.setViewVisibility(textId, View.GONE)
            views.setViewVisibility(bitmapId, View.GONE)
            return
        }
        val bitmap = renderTextBitmap(
            context, text, typeface, textSizeSp, textColor, maxWidthPx.coerceAtLeast(1),
            maxLines, alignment, poetryTypography,
            paragraphIndent = paragraphIndent,
            ellipsize = ellipsize,
            applyParagraphLineSpacing = applyParagraphLineSpacing
        )
        views.setTextViewText(textId, "")
        views.setViewVisibility(textId, View.GONE)
        views.setViewVisibility(bitmapId, View.VISIBLE)
        // Pin the image view to the bitmap's pixel size.
        if (lockBitmapSize && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // setViewLayoutWidth and setViewLayoutHeight exist only from API 31, hence the version
            // check; on older versions the image view keeps the size from its layout.
            views.setViewLayoutWidth(bitmapId, bitmap.width.toFloat(), TypedValue.COMPLEX_UNIT_PX)
            views.setViewLayoutHeight(bitmapId, bitmap.height.toFloat(), TypedValue.COMPLEX_UNIT_PX)
        }
        views.setImageViewBitmap(bitmapId, bitmap)
    }

    /**
     * Missing views are handled like blank text: whichever of the two exists is hidden. Unlocked
     * bitmaps use adjustViewBounds with FIT_CENTER so they can scale inside the view. Locked ones
     * use MATRIX, which draws at native pixels, and the view's layout params are set to the
     * bitmap's exact size.
     */
    private fun fillTextBitmapView(
        root: View,
        context: Context,
        textId: Int,
        bitmapId: Int,
        text: String,
        typeface: Typeface,
        textSizeSp: Float,
        textColor: Int,
        maxWidthPx: Int,
        maxLines: Int,
        alignment: Layout.Alignment,
        poetryTypography: Boolean = false,
        paragraphIndent: Boolean = false,
        lockBitmapSize: Boolean = false,
        ellipsize: Boolean = true,
        applyParagraphLineSpacing: Boolean = true
    ) {
        val textView = root.findViewById<TextView?>(textId)
        val bitmapView = root.findViewById<ImageView?>(bitmapId)
        if (text.isBlank() || textView == null || bitmapView == null) {
            textView?.visibility = View.GONE
            bitmapView?.visibility = View.GONE
            return
        }
        val bitmap = renderTextBitmap(
            context, text, typeface, textSizeSp, textColor, maxWidthPx.coerceAtLeast(1),
            maxLines, alignment, poetryTypography,
            paragraphIndent = paragraphIndent,
            ellipsize = ellipsize,
            applyParagraphLineSpacing = applyParagraphLineSpacing
        )
        textView.visibility = View.GONE
        bitmapView.visibility = View.VISIBLE
        bitmapView.setImageBitmap(bitmap)
        if (!lockBitmapSize) {
            bitmapView.adjustViewBounds = true
            bitmapView.scaleType = ImageView.ScaleType.FIT_CENTER
            return
        }
        bitmapView.adjustViewBounds = false
        bitmapView.scaleType = ImageView.ScaleType.MATRIX
        val layoutParams = bitmapView.layoutParams
        // Without layout params the view is not resized, and only the MATRIX scale type applies.
        if (layoutParams != null) {
            layoutParams.width = bitmap.width
            layoutParams.height = bitmap.height
            bitmapView.layoutParams = layoutParams
        }
    }

    /**
     * The bitmap is always maxWidthPx wide rather than as wide as its longest line, so the
     * layout's alignment decides horizontal placement. Its height is the layout height, at least
     * 1px. A new ARGB_8888 bitmap starts transparent, so only the glyphs are drawn.
     */
    private fun renderTextBitmap(
        context: Context,
        text: String,
        typeface: Typeface,
        textSizeSp: Float,
        textColor: Int,
        maxWidthPx: Int,
        maxLines: Int,
        alignment: Layout.Alignment,
        poetryTypography: Boolean,
        paragraphIndent: Boolean = false,
        ellipsize: Boolean = true,
        applyParagraphLineSpacing: Boolean = true
    ): Bitmap {
        val layout = buildLayout(
            context, text, typeface, textSizeSp, textColor, maxWidthPx, maxLines, alignment,
            poetryTypography, paragraphIndent = paragraphIndent,
            ellipsize = ellipsize,
            applyParagraphLineSpacing = applyParagraphLineSpacing
        )
        val height = layout.height.coerceAtLeast(1)
        val bitmap = Bitmap.createBitmap(maxWidthPx, height, Bitmap.Config.ARGB_8888)
        Canvas(bitmap).let { canvas ->
            layout.draw(canvas)
        }
        return bitmap
    }

    /**
     * Binary search over limits 1..15 for the largest line limit whose layout height is at most
     * availablePx. It relies on height never shrinking as the limit grows. Example with 50px lines
     * and 320px available: mid 8 gives 400 (too tall), 4 gives 200 (best 4), 6 gives 300 (best 6),
     * 7 gives 350 (too tall), so the result is 6. A body with fewer lines stops growing in height,
     * so it returns 15.
     */
    private fun maxFittingLines(
        context: Context,
        body: String,
        bodySp: Float,
        fontRaw: String?,
        maxWidthPx: Int,
        availablePx: Int,
        paragraphIndent: Boolean,
        center: Boolean,
        applyParagraphLineSpacing: Boolean = true
    ): Int {
        // No room at all, and a single line that is too tall, both still return 1, so the widget
        // always shows some body.
        if (availablePx <= 0) return 1
        val typeface = WidgetFontFace.getTypeface(context, fontRaw.orEmpty().ifBlank { "system" })
        val poetry = usesPoetryTypography(fontRaw.orEmpty())
        val alignment = if (center) Layout.Alignment.ALIGN_CENTER else Layout.Alignment.ALIGN_NORMAL

        // The layout is built only to measure it, so the colour 0 has no effect. It uses
        // buildLayout's default of ellipsizing.
        fun heightAt(lines: Int): Int =
            buildLayout(
                context, body, typeface, bodySp, 0, maxWidthPx, lines, alignment,
                poetry, paragraphIndent = paragraphIndent,
                applyParagraphLineSpacing = applyParagraphLineSpacing
            ).height

        if (heightAt(1) > availablePx) return 1

        var low = 1
        var high = 15
        var best = 1
        while (low <= high) {
            val mid = (low + high) ushr 1
            if (heightAt(mid) <= availablePx) {
                best = mid
                low = mid + 1
            } else {
                high = mid - 1
            }
        }
        return best
    }

    /**
     * Builds the StaticLayout that is both measured and drawn. Text size is sp times
     * scaledDensity, so the user's font scale applies. Poetry typography adds letter spacing and
     * 8dp of extra line spacing. Indented text is styled by PoetryTextStyler. With ellipsize the
     * layout is truncated with "…"; without it, the text is cut after the last allowed line.
     */
    private fun buildLayout(
        context: Context,
        text: String,
        typeface: Typeface,
        textSizeSp: Float,
        textColor: Int,
        maxWidthPx: Int,
        maxLines: Int,
        alignment: Layout.Alignment,
        poetryTypography: Boolean,
        paragraphIndent: Boolean,
        ellipsize: Boolean = true,
        applyParagraphLineSpacing: Boolean = true
    ): StaticLayout {
        val paint = TextPaint(Paint.ANTI_ALIAS_FLAG).apply {
            this.typeface = typeface
            this.textSize = textSizeSp * context.resources.displayMetrics.scaledDensity
            this.color = textColor
            if (poetryTypography) {
                // letterSpacing is measured in ems, so 2 / textSizeSp gives a constant gap of
                // about 2sp; at 18sp that is 0.111em.
                letterSpacing = 2f / textSizeSp
            }
        }
        val extraSpacing = if (poetryTypography) 8f * context.resources.displayMetrics.density else 0f
        val paddedText: CharSequence = if (paragraphIndent) {
            val builder = PoetryTextStyler.buildIndentedText(text, 90)
            if (applyParagraphLineSpacing) {
                PoetryTextStyler.applyLineSpacing(builder, PoetryTextStyler.getLineSpacingPx(context, extraSpacing))
            }
            builder
        } else {
            text
        }
        val width = maxWidthPx.coerceAtLeast(1)
        val lineLimit = maxLines.coerceAtLeast(1)

        // With includePad false the height is just the line boxes plus the extra spacing, so the
        // bitmap has no blank band at the top or bottom.
        fun staticLayout(source: CharSequence, limit: Int, useEllipsize: Boolean): StaticLayout =
            StaticLayout.Builder.obtain(source, 0, source.length, paint, width)
                .setAlignment(alignment)
                .setIncludePad(false)
                .setLineSpacing(extraSpacing, 1f)
                .setMaxLines(limit)
                .setEllipsize(if (useEllipsize) TextUtils.TruncateAt.END else null)
                .build()

        if (ellipsize) {
            return staticLayout(paddedText, lineLimit, true)
        }

        // Without ellipsis: cut the text after the last allowed line.
        val natural = staticLayout(paddedText, Int.MAX_VALUE, false)
        if (natural.lineCount <= lineLimit) return natural
        // Character offset just past line lineLimit, clamped into 1..length. Example: "AB\nCD\nEF"
        // with lineLimit 2 gives 6, the end of "CD\n".
        val cutEnd = natural.getLineEnd(lineLimit - 1).coerceIn(1, paddedText.length)
        // A newline at the cut is dropped, so the example keeps "AB\nCD" and the kept text ends on
        // a visible character.
        val safeEnd = if (cutEnd > 1 && paddedText[cutEnd - 1] == '\n') cutEnd - 1 else cutEnd
        val clamped = paddedText.subSequence(0, safeEnd)
        // Laying out the shortened text again gives a layout whose height covers only the kept
        // lines, with no ellipsis.
        return staticLayout(clamped, lineLimit, false)
    }

    /**
     * True only when the font key, with blank treated as "system", equals this one value.
     */
    private fun usesPoetryTypography(fontRaw: String): Boolean =
        fontRaw.ifBlank { "system" } == "wygtfs"

    /**
     * The result can be zero or negative when chrome is taller than the widget; maxFittingLines
     * turns that into 1. Example: 250dp height, 120dp chrome and density 2.75 give 130 × 2.75 =
     * 357px.
     */
    private fun availableHeightPx(context: Context, heightDp: Int, chromeDp: Float): Int {
        val density = context.resources.displayMetrics.density
        return ((heightDp - chromeDp) * density).toInt()
    }

    /**
     * Height from ascent to descent of the chosen font at textSizeSp, converted to dp and never
     * below textSizeSp itself. A non-positive size gives 0, and a zero density returns the sp
     * value to avoid dividing by zero.
     */
    private fun measureTextHeightDp(context: Context, textSizeSp: Float, fontRaw: String?): Float {
        if (textSizeSp <= 0f) return 0f
        val density = context.resources.displayMetrics.density
        if (density <= 0f) return textSizeSp
        val paint = TextPaint(Paint.ANTI_ALIAS_FLAG).apply {
            typeface = WidgetFontFace.getTypeface(context, fontRaw.orEmpty().ifBlank { "system" })
            textSize = textSizeSp * context.resources.displayMetrics.scaledDensity
        }
        val fm = paint.fontMetrics
        val heightPx = fm.descent - fm.ascent
        // The pixel height uses scaledDensity but is divided by density, so a larger system font
        // scale also makes the chrome estimate taller.
        return (heightPx / density).coerceAtLeast(textSizeSp)
    }

    private const val SPACING_A = 8f
    private const val SPACING_B = 8f
    private const val SPACING_C = 8f
    private const val SPACING_D = 10f
    private const val SPACING_E = 10f
    private const val HEIGHT_BASE_UNUSED = 40f
    private const val SPACING_F = 8f
    private const val MIN_AUTHOR_HEIGHT = 20f

    private const val DEFAULT_MAX_LINES = 15
    private const val POETRY_SPACING_NUMERATOR = 2f
}
