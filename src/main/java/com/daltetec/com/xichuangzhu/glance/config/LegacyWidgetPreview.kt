/*
 * Builds an in-app preview View for the legacy poem and quote widget styles, sized to a given
 * width. createPreview sends the white variants to LegacyWidgetMiuiWhitePreview and builds the
 * others here. Each builder loads content through WidgetDataLoader, inflates the layout for the
 * config, resolves colors from the theme, fills the text and tints the chrome with
 * WidgetChromeStyler. It then hands the root to a sizing helper, which must run last because it
 * sets the root's layout params and pushes the final width and height into the outer frame.
 */
package com.daltetec.com.xichuangzhu.glance.config

import android.appwidget.AppWidgetManager
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import com.daltetec.com.xichuangzhu.R
import com.daltetec.com.xichuangzhu.glance.catalog.WidgetStyleId
import com.daltetec.com.xichuangzhu.utils.CommonUtils2

/** 预览构建 */
object LegacyWidgetPreview {

    /**
     * Dispatches by style. Any style outside the five legacy ones throws IllegalArgumentException,
     * so callers must pass only legacy styles. LEGACY_Q and LEGACY_Q_1 share one builder and
     * differ only in fourByOne, which picks the fixed height.
     */
    fun createPreview(
        context: Context,
        style: WidgetStyleId,
        config: WidgetConfig,
        maxWidthPx: Int,
        appWidgetId: Int = AppWidgetManager.INVALID_APPWIDGET_ID
    ): View = when (style) {
        WidgetStyleId.LEGACY_P_WHITE ->
            LegacyWidgetMiuiWhitePreview.buildPoemView(context, style, config, maxWidthPx, appWidgetId)
        WidgetStyleId.LEGACY_Q_WHITE ->
            LegacyWidgetMiuiWhitePreview.buildReviewView(context, style, config, maxWidthPx, appWidgetId)
        WidgetStyleId.LEGACY_Q ->
            buildReviewView(context, config, maxWidthPx, fourByOne = false, style, appWidgetId)
        WidgetStyleId.LEGACY_Q_1 ->
            buildReviewView(context, config, maxWidthPx, fourByOne = true, style, appWidgetId)
        WidgetStyleId.LEGACY_P ->
            buildPoemView(context, config, maxWidthPx, style, appWidgetId)
        else -> throw IllegalArgumentException("not legacy style: ${style.key}")
    }

    private fun buildPoemView(
        context: Context,
        config: WidgetConfig,
        maxWidthPx: Int,
        style: WidgetStyleId,
        appWidgetId: Int,
    ): View {
        val works = WidgetDataLoader.loadWorks(context, style, config, appWidgetId)
        val layout = WidgetDataLoader.getPoemLayoutId(config)
        val root = LayoutInflater.from(context).inflate(layout, null)
        val theme = LegacyWidgetLayout.themeFor(config)
        val primary = LegacyWidgetInk.textColor(theme, config, style)
        val secondary = LegacyWidgetInk.inkColor(theme, config, style)

        // Blank or missing fields fall back to fixed sample text, so the title, subtitle and body
        // of the preview are never empty.
        val title = works?.title?.takeIf { it.isNotBlank() } ?: "夜雨寄北"
        val dynasty = works?.dynasty?.takeIf { it.isNotBlank() }
        val author = works?.author?.takeIf { it.isNotBlank() }
        // Dynasty and author are joined with " · " when both exist. If only one exists it stands
        // alone, and if neither exists the fixed subtitle is used.
        val subtitle = listOfNotNull(dynasty, author).joinToString(" · ").ifBlank { "唐 · 李商隐" }
        // Carriage returns are stripped, so only \n line breaks reach the body view.
        val body = works?.content?.replace("\r", "")?.takeIf { it.isNotBlank() }
            ?: "君问归期未有期，巴山夜雨涨秋池。"

        WidgetDataLoader.bindPoemViews(
            root, context, config, works, body, title, subtitle,
            LegacyWidgetPoemTypography.getTitleSize(config),
            LegacyWidgetPoemTypography.getSubtitleSize(config),
            LegacyWidgetPoemTypography.getBodySize(config),
            primary, secondary,
            LegacyWidgetRemoteText.widthPx(context),
        )
        WidgetChromeStyler.applyPoemTheme(root, style, config)
        // This reads config.showShortcutSettings for every style.
        root.findViewById<android.view.View>(R.id.legacy_shortcut_panel)?.visibility =
            if (config.showShortcutSettings) android.view.View.VISIBLE else android.view.View.GONE

        return applyWrapHeight(root, maxWidthPx, config)
    }

    private fun buildReviewView(
        context: Context,
        config: WidgetConfig,
        maxWidthPx: Int,
        fourByOne: Boolean,
        style: WidgetStyleId,
        appWidgetId: Int,
    ): View {
        val review = WidgetDataLoader.loadReview(context, style, config, appWidgetId)
        val layout = WidgetDataLoader.getReviewLayoutId(style, config)
        val root = LayoutInflater.from(context).inflate(layout, null)
        val theme = LegacyWidgetLayout.themeFor(config)
        val primary = LegacyWidgetInk.textColor(theme, config, style)
        val secondary = LegacyWidgetInk.inkColor(theme, config, style)

        val quote = review?.quote?.takeIf { it.isNotBlank() }
            ?: "何当共剪西窗烛，却话巴山夜雨时。"
        val subtitle = listOfNotNull(review?.dynasty?.takeIf { it.isNotBlank() }, review?.author?.takeIf { it.isNotBlank() })
            .joinToString(" · ").ifBlank { "唐 · 李商隐" }

        LegacyWidgetRemoteText.fillQuoteView(
            root, context, config, quote, subtitle,
            LegacyWidgetQuoteTypography.getConfiguredQuoteSize(config),
            LegacyWidgetQuoteTypography.getQuoteSize(config),
            primary, secondary,
            LegacyWidgetRemoteText.widgetMinWidthPx(context),
        )
        WidgetChromeStyler.applyQuoteTheme(root, style, config)
        // The share and shortcut bars are shown or hidden together from isQuoteCollected, which
        // reads config.showShortcutSettings. applyQuoteTheme is called without collected, so the
        // bookmark icon stays the outline one.
        val collected = WidgetDataLoader.isQuoteCollected(style, config)
        root.findViewById<android.view.View>(R.id.legacy_right_share_bar)?.visibility =
            if (collected) android.view.View.VISIBLE else android.view.View.GONE
        root.findViewById<android.view.View>(R.id.legacy_right_shortcut_bar)?.visibility =
            if (collected) android.view.View.VISIBLE else android.view.View.GONE

        // Quote previews get a fixed height at the full maxWidthPx width: 72 dp for the 4x1
        // LEGACY_Q_1 and 148 dp for LEGACY_Q.
        return if (fourByOne) applyFixedHeight(root, maxWidthPx, 72f, config)
        else applyFixedHeight(root, maxWidthPx, 148f, config)
    }

    private fun applyFixedHeight(
        root: View,
        maxWidthPx: Int,
        heightDp: Float,
        config: WidgetConfig
    ): View {
        // The height is converted to pixels for this view's context. It is then used both for the
        // root's layout params and for the frame size, so the two agree.
        val h = CommonUtils2.dpToPx(root.context, heightDp)
        root.layoutParams = FrameLayout.LayoutParams(maxWidthPx, h)
        WidgetChromeStyler.applyFrameSize(root, config, maxWidthPx, h)
        return root
    }

    private fun applyWrapHeight(
        root: View,
        maxWidthPx: Int,
        config: WidgetConfig
    ): View {
        // Measures with the width fixed to maxWidthPx and the height unbounded, so measuredHeight
        // is the height the content wants at that width.
        val spec = View.MeasureSpec.makeMeasureSpec(maxWidthPx, View.MeasureSpec.EXACTLY)
        val unspec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        root.measure(spec, unspec)
        // The wanted height is capped at 120 dp. If 120 dp converts to 240 px and the content
        // measures 400 px, h is 240; a 180 px measurement stays 180.
        val h = root.measuredHeight.coerceAtMost(CommonUtils2.dpToPx(root.context, 120f))
        root.layoutParams = FrameLayout.LayoutParams(maxWidthPx, h)
        WidgetChromeStyler.applyFrameSize(root, config, maxWidthPx, h)
        return root
    }
}
