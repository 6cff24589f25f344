/*
 * Builds the RemoteViews for two light-style home-screen widgets, one showing a poem work and one
 * showing a review quote. Each build picks a layout from the size options, prepares the bitmap
 * budget, resolves a style config with its colors and paints the background. It then binds each
 * text through LegacyWidgetRemoteText with both a text view id and an image view id, tints and
 * shows or hides the refresh button, and attaches the refresh and open-detail click intents. The
 * finished views are returned to the caller, which publishes them.
 */
package com.daltetec.com.xichuangzhu.glance.config

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.os.Build
import android.os.Bundle
import android.text.Layout
import android.view.View
import android.widget.RemoteViews
import com.daltetec.com.xichuangzhu.ActivityRouter
import com.daltetec.com.xichuangzhu.AppPrefs
import com.daltetec.com.xichuangzhu.R
import com.daltetec.com.xichuangzhu.glance.catalog.WidgetStyleId
import com.daltetec.com.xichuangzhu.model.Review
import com.daltetec.com.xichuangzhu.poetry.PoetryDetSecActivity
import com.daltetec.com.xichuangzhu.poetry.PoetryDetailAct
import com.daltetec.com.xichuangzhu.poetry.model.Works
import com.daltetec.com.xichuangzhu.utils.CommonUtils2
import com.valdafen.commonlib.utils.AppUtils
import com.daltetec.com.xichuangzhu.utils.ThemeHelper

object LegacyWidgetMiuiWhiteBinder {

    private fun applyWorkBackground(views: RemoteViews, cfg: WidgetConfig) {
        applyBackground(views, cfg)
    }

    private fun applyReviewBackground(views: RemoteViews, cfg: WidgetConfig) {
        applyBackground(views, cfg)
    }

    /**
     * Work and review widgets share this path: the color theme derived from cfg, plus cfg itself,
     * feed LegacyWidgetInk.backgroundColor, and the result is applied through the root view's
     * setBackgroundColor method.
     */
    private fun applyBackground(views: RemoteViews, cfg: WidgetConfig) {
        views.setInt(
            R.id.legacy_widget_root,
            "setBackgroundColor",
            LegacyWidgetInk.backgroundColor(LegacyWidgetLayout.colorThemeFor(cfg), cfg)
        )
    }

    @JvmStatic
    fun buildWorkWidget(
        context: Context,
        appId: Int,
        works: Works?,
        style: WidgetStyleId,
        refreshAction: String,
        providerClass: Class<*>,
        options: Bundle?
    ): RemoteViews {
        // A short height picks the minimal poem layout, and the same flag shrinks the title from
        // 23 to 19 sp and widens the title side margin from 20 to 28 dp.
        val minimal = WidgetSizes.isShortHeight(options)
        val views = RemoteViews(
            context.packageName,
            if (minimal) R.layout.widget_poetry_minimal else R.layout.widget_poetry_miui_white
        )
        // Initialised before any of the three bindTextBitmap calls below, so they all run after
        // this build has set the budget.
        BitmapBudget.initBudget(context)

        val cfg = LegacyWidgetChrome.getPConfigForStyle(context, style)
        val colorTheme = LegacyWidgetLayout.colorThemeFor(cfg)
        val textColor = LegacyWidgetInk.textColor(colorTheme, cfg, style)
        applyWorkBackground(views, cfg)

        // A blank textSizeKey falls back to "small". The resulting scale only multiplies the title
        // size; the subtitle and body sizes come from LegacyWidgetPoemTypography.
        val textSizeScale = WidgetFontFace.getTextSizeScale(cfg.textSizeKey.ifBlank { "small" }, false)
        val titleSp = if (minimal) 19f else 23f
        val dynastySp = LegacyWidgetPoemTypography.getSubtitleSize(cfg)
        val fontSp = LegacyWidgetPoemTypography.getBodySize(cfg)
        val title = works?.title ?: ""
        var dynasty = works?.dynasty?.takeIf { it.isNotBlank() } ?: ""
        var author = works?.author?.takeIf { it.isNotBlank() } ?: ""
        var shiInfo = author
        // With dynasty D and author A the subtitle is "D · A", with only D it is "D", and
        // otherwise it stays the author, which may be empty.
        if (dynasty.isNotBlank() && author.isNotBlank()) shiInfo = "$dynasty · $author"
        else if (dynasty.isNotBlank()) shiInfo = dynasty
        // Carriage returns are removed so CRLF content measures and renders with plain line feeds.
        val rawContent = works?.content?.replace("\r", "") ?: ""
        val first = works?.kind
        val second = works?.kind_cn
        // kind and kind_cn resolve to one code deciding indentation, and the same flag goes to
        // both line fitting and body rendering so measured and drawn text match.
        val indent = PoetryTextStyler.isIndentedKind(PoetryTextStyler.resolveKindCode(first, second))

        val appW = WidgetSizes.getMinDimension(options, false)
        val appH = WidgetSizes.getMinDimension(options, true)
        val pxW = LegacyWidgetRemoteText.widthPx(context, appW, 16f)
        // The title width is the content width minus the side margin, clamped to at least 1 px;
        // e.g. pxW 300 with a 28 dp margin at density 3 (84 px) leaves 216 px.
        val titleMaxW = (pxW - CommonUtils2.dpToPx(context, if (minimal) 28f else 20f)).coerceAtLeast(1)

        val titlePx = titleSp * textSizeScale
        // The body line count is fitted from the widget height and the title, subtitle and body
        // sizes, using the same font, content, width and indent that the body binding below
        // receives.
        val lines = LegacyWidgetRemoteText.fitCompactBodyLines(
            context, appH, titlePx, dynastySp, fontSp, minimal, cfg.fontRaw, rawContent, pxW, indent
        )

        LegacyWidgetRemoteText.bindTextBitmap(
            context, views, cfg, R.id.legacy_title_text, R.id.legacy_title_image, title, titlePx,
            textColor, titleMaxW, 1, Layout.Alignment.ALIGN_NORMAL, false, false, false, false, false
        )
        LegacyWidgetRemoteText.bindTextBitmap(
            context, views, cfg, R.id.legacy_dynasty_text, R.id.legacy_dynasty_image, shiInfo, dynastySp,
            textColor, pxW, 1, Layout.Alignment.ALIGN_NORMAL, false, false, false, false, false
        )
        // The body is the only poem text given the fitted line count instead of a single line,
        // with indentation passed through.
        LegacyWidgetRemoteText.bindTextBitmap(
            context, views, cfg, R.id.legacy_content_text, R.id.legacy_content_image, rawContent, fontSp,
            textColor, pxW, lines, Layout.Alignment.ALIGN_NORMAL, true, true, indent, false, false
        )

        val countRaw = works?.authorWorksCount
        // A null or blank author works count shows "0", and a null post count also shows "0".
        val countFallback = if (countRaw?.isNotBlank() == true) countRaw else "0"
        views.setTextViewText(R.id.legacy_author_count, countFallback)
        views.setTextColor(R.id.legacy_author_count, textColor)
        views.setTextViewText(R.id.legacy_post_count, (works?.postCount ?: 0).toString())
        views.setTextColor(R.id.legacy_post_count, textColor)

        applyTint(views, LegacyWidgetInk.inkColor(colorTheme, cfg))
        applyOptionalVisibility(context, views)
        bindWorkClickActions(context, appId, views, works, refreshAction, providerClass)
        return views
    }

    private fun bindWorkClickActions(
        context: Context,
        appWidgetId: Int,
        views: RemoteViews,
        poetry: Works?,
        updateAction: String,
        widgetClass: Class<*>
    ) {
        // The intent is explicit, so the broadcast reaches only providerClass. The widget id
        // doubles as the request code, because extras do not make PendingIntents distinct and
        // FLAG_UPDATE_CURRENT would otherwise overwrite one widget's id with another's.
        val refreshIntent = Intent(updateAction).also {
            it.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)
            it.component = ComponentName(context, widgetClass)
        }
        views.setOnClickPendingIntent(
            R.id.legacy_widget_refresh_btn,
            PendingIntent.getBroadcast(context, appWidgetId, refreshIntent, ThemeHelper.withImmutableFlag(PendingIntent.FLAG_UPDATE_CURRENT))
        )

        // A missing work opens the detail screen with id 0.
        val workId = poetry?.localWorkId ?: 0
        val mainIntent = ActivityRouter.newMainIntent(context)
        // A stored TRANS_LAYOUT of 2 selects PoetryDetSecActivity; every other value selects
        // PoetryDetailAct.
        val detailIntent = if (AppPrefs.getDefaultedInt(context, "TRANS_LAYOUT") == 2) {
            Intent(context, PoetryDetSecActivity::class.java)
        } else {
            Intent(context, PoetryDetailAct::class.java)
        }.also {
            it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            it.putExtra("workId", workId)
        }
        // getActivities starts the main screen and then the detail screen on top, so going back
        // from the detail lands on the main screen. Here only the text stack is clickable.
        views.setOnClickPendingIntent(
            R.id.legacy_text_stack,
            PendingIntent.getActivities(
                context,
                appWidgetId,
                arrayOf(mainIntent, detailIntent),
                ThemeHelper.withImmutableFlag(PendingIntent.FLAG_UPDATE_CURRENT)
            )
        )
    }

    @JvmStatic
    fun buildReviewWidget(
        context: Context,
        appId: Int,
        review: Review?,
        style: WidgetStyleId,
        refreshAction: String,
        providerClass: Class<*>,
        options: Bundle?
    ): RemoteViews {
        // Unlike the poem widget, the review widget uses the miui_white layout only when the
        // height is tiny and falls back to the horizontal layout otherwise.
        val tiny = WidgetSizes.isTinyHeight(options)
        val views = RemoteViews(
            context.packageName,
            if (tiny) R.layout.widget_review_miui_white else R.layout.widget_review_horizontal
        )
        BitmapBudget.initBudget(context)

        // The review config comes from configFor, a different lookup from the getPConfigForStyle
        // call used for works.
        val cfg = LegacyWidgetChrome.configFor(context, style)
        val colorTheme = LegacyWidgetLayout.colorThemeFor(cfg)
        val textColor = LegacyWidgetInk.textColor(colorTheme, cfg, style)
        applyReviewBackground(views, cfg)

        val quote = review?.quote ?: ""
        var dynasty = review?.dynasty?.takeIf { it.isNotBlank() } ?: ""
        val name = review?.author?.takeIf { it.isNotBlank() } ?: ""
        // With dynasty D and name N this gives "D • N" (a bullet, not the poem's middle dot).
        // Dynasty alone stays as is, and a blank dynasty takes the name, which may also be empty.
        dynasty = if (dynasty.isNotBlank() && name.isNotBlank()) "$dynasty • $name" else if (dynasty.isBlank()) name else dynasty

        // The width comes from widgetMinWidthPx rather than from the options bundle, so it does
        // not follow this widget's reported size.
        val widthPx = LegacyWidgetRemoteText.widgetMinWidthPx(context)
        val quoteLines = if (WidgetSizes.isTinyHeight(options)) 1 else 2
        val quoteSize = LegacyWidgetQuoteTypography.getConfiguredQuoteSize(cfg)
        // The quote uses the configured quote size, and the dynasty and author line uses
        // getQuoteSize.
        val authorSize = LegacyWidgetQuoteTypography.getQuoteSize(cfg)

        LegacyWidgetRemoteText.bindTextBitmap(
            context, views, cfg, R.id.legacy_content_text, R.id.legacy_content_image, quote, quoteSize,
            textColor, widthPx, quoteLines, Layout.Alignment.ALIGN_NORMAL, true, false, false, false, false
        )
        LegacyWidgetRemoteText.bindTextBitmap(
            context, views, cfg, R.id.legacy_dynasty_text, R.id.legacy_dynasty_image, dynasty, authorSize,
            textColor, widthPx, 1, Layout.Alignment.ALIGN_NORMAL, false, false, false, false, false
        )

        applyTint(views, LegacyWidgetInk.inkColor(colorTheme, cfg))
        applyOptionalVisibility(context, views)
        bindReviewClickActions(context, appId, views, review, refreshAction, providerClass)
        return views
    }

    private fun bindReviewClickActions(
        context: Context,
        appWidgetId: Int,
        views: RemoteViews,
        review: Review?,
        updateAction: String,
        widgetClass: Class<*>
    ) {
        // A missing review or work_id opens the detail screen with id 0.
        val workId = review?.work_id ?: 0
        val refreshIntent = Intent(updateAction).also {
            it.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)
            it.component = ComponentName(context, widgetClass)
        }
        views.setOnClickPendingIntent(
            R.id.legacy_widget_refresh_btn,
            PendingIntent.getBroadcast(context, appWidgetId, refreshIntent, ThemeHelper.withImmutableFlag(PendingIntent.FLAG_UPDATE_CURRENT))
        )

        val mainIntent = ActivityRouter.newMainIntent(context)
        val detailIntent = if (AppPrefs.getDefaultedInt(context, "TRANS_LAYOUT") == 2) {
            Intent(context, PoetryDetSecActivity::class.java)
        } else {
            Intent(context, PoetryDetailAct::class.java)
        }.also {
            it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            it.putExtra("workId", workId)
        }
        // The whole root is clickable here, whereas the poem widget attaches the detail intent to
        // the text stack only.
        views.setOnClickPendingIntent(
            R.id.legacy_widget_root,
            PendingIntent.getActivities(
                context,
                appWidgetId,
                arrayOf(mainIntent, detailIntent),
                ThemeHelper.withImmutableFlag(PendingIntent.FLAG_UPDATE_CURRENT)
            )
        )
    }

    /**
     * The refresh button is hidden when isMiuiWidgetSupported returns true and shown otherwise.
     */
    private fun applyOptionalVisibility(context: Context, views: RemoteViews) {
        views.setViewVisibility(
            R.id.legacy_widget_refresh_btn,
            if (AppUtils.isMiuiWidgetSupported(context)) View.GONE else View.VISIBLE
        )
    }

    private fun applyTint(views: RemoteViews, color: Int) {
        // On API 31 and later the button's image tint list is set. Earlier versions get a plain
        // color filter with the same color.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            views.setColorStateList(
                R.id.legacy_widget_refresh_btn,
                "setImageTintList",
                ColorStateList.valueOf(color)
            )
        } else {
            views.setInt(R.id.legacy_widget_refresh_btn, "setColorFilter", color)
        }
    }
}
