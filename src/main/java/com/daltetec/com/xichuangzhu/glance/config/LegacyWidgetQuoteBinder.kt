/*
 * Builds the RemoteViews for one placed quote widget. It picks a layout and config for the style,
 * applies the chrome colors, and shows or hides the shortcut buttons. When a review is given, it
 * binds the quote text and author line and saves the shown work and review per appId. Click
 * actions are bound whether or not review is null. With a null review, the text stays as the
 * layout has it and no selection is saved.
 */
package com.daltetec.com.xichuangzhu.glance.config

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.RemoteViews
import com.daltetec.com.xichuangzhu.ActivityRouter
import com.daltetec.com.xichuangzhu.R
import com.daltetec.com.xichuangzhu.glance.catalog.WidgetPoetryClickResolver
import com.daltetec.com.xichuangzhu.glance.catalog.WidgetStyleId
import com.daltetec.com.xichuangzhu.me.WidgetSettingActivity
import com.daltetec.com.xichuangzhu.model.Review
import com.daltetec.com.xichuangzhu.widget.WidgetPendingIntents
import com.daltetec.com.xichuangzhu.utils.ThemeHelper

/**
 * 传统 AppWidgetProvider（RemoteViews）版古诗词 Widget 内容绑定。
 */
object LegacyWidgetQuoteBinder {

    @JvmStatic
    fun buildViews(
        context: Context,
        appId: Int,
        review: Review?,
        collected: Boolean,
        style: WidgetStyleId,
        refreshAction: String,
        collectAction: String,
        providerClass: Class<*>,
    ): RemoteViews {
        val layoutId = LegacyWidgetChrome.getFullOrOneLayoutForStyle(context, style)
        val views = RemoteViews(context.packageName, layoutId)
        val config = LegacyWidgetChrome.configFor(context, style)
        val colorTheme = LegacyWidgetLayout.resolveColorTheme(config)

        WidgetChromeStyler2.applyCompactStyle(
            context, views, R.id.one_left_image_bg, collected, style, config, colorTheme,
        )

        // Each style reads its flag from a different source: the white style from its config, and
        // Q1 and the remaining styles from separate enabled checks.
        val showShortcutButtons = when (style) {
            WidgetStyleId.LEGACY_Q_WHITE -> config.showShortcutSettings
            WidgetStyleId.LEGACY_Q_1 -> LegacyWidgetChrome.isLegacyQ1Enabled(context)
            else -> LegacyWidgetChrome.isLegacyQEnabled(context)
        }
        // The setting and collect buttons share one flag, so they appear or hide together.
        views.setViewVisibility(R.id.btn_setting, if (showShortcutButtons) View.VISIBLE else View.GONE)
        views.setViewVisibility(R.id.collected_btn, if (showShortcutButtons) View.VISIBLE else View.GONE)

        if (review != null) {
            val dynasty = review.dynasty?.takeIf { it.isNotBlank() }
            val author = review.author?.takeIf { it.isNotBlank() }
            val authorLineParts = listOfNotNull(dynasty, author)
            // Blank or null parts are dropped: dynasty "Tang" and author "Li Bai" give "Tang · Li
            // Bai", and an author alone gives just the name with no separator.
            val authorLine = authorLineParts.joinToString(" · ")

            val baseSp = LegacyWidgetQuoteTypography.getConfiguredQuoteSize(config)
            val fontSize = LegacyWidgetQuoteTypography.getQuoteSize(config)
            val primaryColor = LegacyWidgetInk.textColor(colorTheme, config, style)
            val secondaryColor = LegacyWidgetInk.inkColor(colorTheme, config, style)
            val quoteText = review.quote.orEmpty()
            val widgetWidthPx = LegacyWidgetRemoteText.widgetMinWidthPx(context)
            LegacyWidgetRemoteText.bindQuote(
                context,
                views,
                config,
                quoteText,
                authorLine,
                baseSp,
                fontSize,
                primaryColor,
                secondaryColor,
                widgetWidthPx,
            )

            // Missing ids are saved as 0.
            val reviewId = review.id ?: 0
            val workId = review.work_id ?: 0
            WidgetPoetryClickResolver.saveQuoteSelection(context, appId, workId, reviewId)
        }

        bindClickActions(context, appId, views, review, style, refreshAction, collectAction, providerClass)
        return views
    }

    private fun bindClickActions(
        context: Context,
        appId: Int,
        views: RemoteViews,
        review: Review?,
        style: WidgetStyleId,
        refreshAction: String,
        collectAction: String,
        providerClass: Class<*>,
    ) {
        WidgetPendingIntents.setQuoteClick(
            views, context, appId,
            R.id.one_left_image_bg,
            R.id.re_fresh_btn,
            R.id.quote_collect_btn,
            R.id.quote_setting_btn,
        )

        // getActivities starts the settings activity on top of the main activity, so going back
        // from settings lands on the main screen.
        val startIntent = PendingIntent.getActivities(
            context,
            WidgetPendingIntents.gateRequestCode(appId),
            arrayOf(
                ActivityRouter.newMainIntent(context),
                Intent(context, WidgetSettingActivity::class.java).apply {
                    // The settings activity receives the refresh action string, the widget id and
                    // the style key.
                    action = refreshAction
                    putExtra("id", appId)
                    putExtra("style_key", style.key)
                },
            ),
            ThemeHelper.pendingFlags(PendingIntent.FLAG_UPDATE_CURRENT),
        )
        views.setOnClickPendingIntent(R.id.btn_setting, startIntent)
        views.setOnClickPendingIntent(R.id.btn_poem_settings, startIntent)

        val collectedIntent = Intent(collectAction).apply {
            putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appId)
            // reviewId is added only when both the review and its id exist; otherwise the
            // broadcast carries just the widget id.
            if (review != null) review.id?.let { putExtra("reviewId", it) }
            // The explicit component delivers the collect action to the provider that built these
            // views.
            component = ComponentName(context, providerClass)
        }
        views.setOnClickPendingIntent(
            R.id.collected_btn,
            PendingIntent.getBroadcast(
                context,
                WidgetPendingIntents.quoteRequestCode(appId),
                collectedIntent,
                ThemeHelper.pendingFlags(PendingIntent.FLAG_UPDATE_CURRENT),
            ),
        )

        // The refresh and collect icons get their intents from refreshAction and providerClass.
        WidgetPendingIntents.setRefreshClick(
            views, context, providerClass, appId, refreshAction,
            R.id.refresh_icon,
            R.id.collect_icon,
        )
    }
}
