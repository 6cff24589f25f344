/*
 * Builds plain Views that mirror the poem and excerpt widget cards for the config screen's live
 * preview. Each public builder first loads data through WidgetDataLoader and inflates the widget
 * layout. It then fills every text field, falling back to built-in sample text when the data or a
 * single field is null or blank, and tints the refresh icon. The root is then passed to
 * layoutWidget, which measures and lays it out at a fixed size and paints the card background.
 * Theme, ink colours, typeface and sizes all come from the same WidgetConfig, so the preview
 * reflects the config passed in.
 */
package com.daltetec.com.xichuangzhu.glance.config

import android.appwidget.AppWidgetManager
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.GradientDrawable
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.core.widget.ImageViewCompat
import com.daltetec.com.xichuangzhu.R
import com.daltetec.com.xichuangzhu.glance.catalog.WidgetStyleId
import com.daltetec.com.xichuangzhu.utils.CommonUtils2

/**
 * 配置页实时预览：将诗词 / 摘录卡片渲染为普通 View。
 */
internal object LegacyWidgetMiuiWhitePreview {

    /**
     * The card is measured at exactly maxWidthPx wide by 250 dp high; on a screen where one dp is
     * two pixels, the height is 500 px.
     */
    fun buildPoemView(
        context: Context,
        style: WidgetStyleId,
        config: WidgetConfig,
        maxWidthPx: Int,
        appWidgetId: Int = AppWidgetManager.INVALID_APPWIDGET_ID,
    ): View = layoutWidget(
        root = buildPoemRootView(context, style, config, appWidgetId),
        config = config,
        maxWidthPx = maxWidthPx,
        widgetHeightPx = CommonUtils2.dpToPx(context, 250f),
    )

    /**
     * Same flow as buildPoemView, but the excerpt card is only 148 dp high, so its text has much
     * less vertical room.
     */
    fun buildReviewView(
        context: Context,
        style: WidgetStyleId,
        config: WidgetConfig,
        maxWidthPx: Int,
        appWidgetId: Int = AppWidgetManager.INVALID_APPWIDGET_ID,
    ): View = layoutWidget(
        root = buildReviewRootView(context, style, config, appWidgetId),
        config = config,
        maxWidthPx = maxWidthPx,
        widgetHeightPx = CommonUtils2.dpToPx(context, 148f),
    )

    private fun buildPoemRootView(
        context: Context,
        style: WidgetStyleId,
        config: WidgetConfig,
        appWidgetId: Int,
    ): View {
        // works may be null, and each field below then falls back to sample content on its own.
        val works = WidgetDataLoader.loadWorks(context, style, config, appWidgetId)
        // Inflating with a null parent drops the layout root's own layout params, so layoutWidget
        // sets them explicitly afterwards.
        val root = LayoutInflater.from(context)
            .inflate(R.layout.widget_poem, null)
        val theme = LegacyWidgetLayout.themeFor(config)
        val ink = LegacyWidgetInk.textColor(theme, config, style)
        val typeface = WidgetFontFace.getTypeface(context, config.fontRaw.ifBlank { "system" })
        // textScale only drives the title here; the body and subtitle sizes come from
        // LegacyWidgetPoemTypography.
        val textScale = WidgetFontFace.getTextSizeScale(
            config.textSizeKey.ifBlank { "small" },
            library = false,
        )
        val baseSize = LegacyWidgetPoemTypography.getBodySize(config)

        // The title stays on one line with no ellipsis, so an over-long title is cut off at the
        // edge rather than ending in dots.
        root.findViewById<TextView>(R.id.w_title)?.apply {
            text = works?.title?.ifBlank { null } ?: "夜雨寄北"
            this.typeface = typeface
            setTextColor(ink)
            // 标题以 dp 为单位，按字号档位缩放
            setTextSize(TypedValue.COMPLEX_UNIT_DIP, textScale * 23f)
            includeFontPadding = false
            ellipsize = null
            maxLines = 1
        }
        val subSp = LegacyWidgetPoemTypography.getSubtitleSize(config)
        root.findViewById<TextView>(R.id.w_dynasty)?.apply {
            // Dynasty and author fall back separately, so a blank dynasty still shows the default
            // dynasty next to a real author.
            text = "${works?.dynasty?.ifBlank { null } ?: "唐"} · ${works?.author?.ifBlank { null } ?: "李商隐"}"
            this.typeface = typeface
            setTextColor(ink)
            textSize = subSp
            includeFontPadding = false
        }
        root.findViewById<TextView>(R.id.w_body)?.apply {
            // Carriage returns are stripped before the blank check, so content made only of "\r"
            // also falls back to the sample line.
            val source = works?.content?.replace("\r", "")?.ifBlank { null }
                ?: "君问归期未有期，巴山夜雨涨秋池。"
            text = source
            this.typeface = typeface
            setTextColor(ink)
            textSize = baseSize
            setLineSpacing(0f, 1.2f)
            includeFontPadding = false
            // The indent depends on the poem kind, which is resolved from both the kind code and
            // its Chinese name.
            PoetryTextStyler.applyIndent(this, PoetryTextStyler.resolveKindCode(works?.kind, works?.kind_cn))
        }
        root.findViewById<TextView>(R.id.w_worksCount)?.apply {
            // authorWorksCount is already text, while postCount is numeric; each shows "0" when
            // missing.
            text = (works?.authorWorksCount?.ifBlank { null } ?: "0")
            setTextColor(ink)
        }
        root.findViewById<TextView>(R.id.w_postCount)?.apply {
            text = (works?.postCount ?: 0).toString()
            setTextColor(ink)
        }
        // The icon uses inkColor, which is computed separately from the text ink and may differ
        // from it.
        tintIcon(root, LegacyWidgetInk.inkColor(theme, config))
        return root
    }

    private fun buildReviewRootView(
        context: Context,
        style: WidgetStyleId,
        config: WidgetConfig,
        appWidgetId: Int,
    ): View {
        val review = WidgetDataLoader.loadReview(context, style, config, appWidgetId)
        val root = LayoutInflater.from(context)
            .inflate(R.layout.widget_review, null)
        val theme = LegacyWidgetLayout.themeFor(config)
        val ink = LegacyWidgetInk.textColor(theme, config, style)
        val typeface = WidgetFontFace.getTypeface(context, config.fontRaw.ifBlank { "system" })
        // The quote body and the attribution line use two different size getters from
        // LegacyWidgetQuoteTypography.
        val quoteSize = LegacyWidgetQuoteTypography.getConfiguredQuoteSize(config)
        val authorSize = LegacyWidgetQuoteTypography.getQuoteSize(config)

        root.findViewById<TextView>(R.id.w_body)?.apply {
            text = review?.quote?.ifBlank { null } ?: "何当共剪西窗烛，却话巴山夜雨时。"
            this.typeface = typeface
            setTextColor(ink)
            textSize = quoteSize
            setLineSpacing(0f, 1.3f)
            includeFontPadding = false
        }
        root.findViewById<TextView>(R.id.w_dynasty)?.apply {
            // The excerpt attribution uses a bullet (U+2022) as separator, while the poem card
            // uses a middle dot.
            text = "${review?.dynasty?.ifBlank { null } ?: "唐"} " +
                "\u2022 ${review?.author?.ifBlank { null } ?: "李商隐"}"
            this.typeface = typeface
            setTextColor(ink)
            textSize = authorSize
            includeFontPadding = false
        }
        tintIcon(root, LegacyWidgetInk.inkColor(theme, config))
        return root
    }

    /**
     * Forces the refresh icon visible even if the layout hides it, then applies a single tint
     * colour to it.
     */
    private fun tintIcon(root: View, iconInk: Int) {
        root.findViewById<ImageView>(R.id.w_icon_refresh)?.apply {
            visibility = View.VISIBLE
            ImageViewCompat
                .setImageTintList(this, ColorStateList.valueOf(iconInk))
        }
    }

    /**
     * Measuring with EXACTLY specs and then laying out at the origin gives the detached view a
     * real size, so it can be drawn without being attached to a window.
     */
    private fun layoutWidget(
        root: View,
        config: WidgetConfig,
        maxWidthPx: Int,
        widgetHeightPx: Int,
    ): View {
        val lp = FrameLayout.LayoutParams(maxWidthPx, widgetHeightPx)
        root.layoutParams = lp
        root.measure(
            View.MeasureSpec.makeMeasureSpec(maxWidthPx, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(widgetHeightPx, View.MeasureSpec.EXACTLY),
        )
        root.layout(0, 0, maxWidthPx, widgetHeightPx)
        // If the layout has no w_cardview, the view is neither painted nor resized.
        root.findViewById<View>(R.id.w_cardview)?.let { card ->
            applyCardBackground(card, config)
            LegacyWidgetLayout.applyLayoutSize(card, maxWidthPx, widgetHeightPx)
        }
        return root
    }

    private fun applyCardBackground(card: View, config: WidgetConfig) {
        val theme = LegacyWidgetLayout.themeFor(config)
        val fill = LegacyWidgetInk.backgroundColor(theme, config)
        // A new rounded GradientDrawable is created on each call, with its radius taken from
        // LegacyWidgetLayout.
        card.background = GradientDrawable().apply {
            cornerRadius = LegacyWidgetLayout.cornerRadiusPx(card.context)
            setColor(fill)
        }
    }
}
