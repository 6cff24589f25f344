/*
 * Builds the RemoteViews for the legacy poem home-screen widget. buildRemoteViews picks the layout
 * and config by style and paints the card, passing the collected flag along. It also shows or
 * hides the share row. When works is present, it binds the title, attribution and body and stores
 * the poem selection for this widget id. bindClickActions then wires the card tap, two activity
 * stacks, a collect broadcast and refresh. Click actions are bound even when works is null.
 */
package com.daltetec.com.xichuangzhu.glance.config

import android.app.PendingIntent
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
import com.daltetec.com.xichuangzhu.poetry.ExcerptSubscribeActivity
import com.daltetec.com.xichuangzhu.poetry.model.Works
import com.daltetec.com.xichuangzhu.widget.WidgetPendingIntents
import com.daltetec.com.xichuangzhu.utils.ThemeHelper

/** 旧版诗词 widget 的 RemoteViews 绑定。 */
internal object LegacyWidgetPoemBinder {

    /**
     * When works is null, the text views keep whatever the layout provides, and the card click
     * still gets localWorkId 0.
     */
    @JvmStatic
    fun buildRemoteViews(
        context: Context,
        appId: Int,
        works: Works?,
        collected: Boolean,
        style: WidgetStyleId,
        refreshAction: String,
        collectAction: String,
        providerClass: Class<*>,
    ): RemoteViews {
        val layoutId = LegacyWidgetChrome.getPoemLayoutForStyle(context, style)
        val views = RemoteViews(context.packageName, layoutId)
        val config = LegacyWidgetChrome.getPConfigForStyle(context, style)
        val theme = LegacyWidgetLayout.themeFor(config)
        LegacyWidgetRemoteCard.applyCardBackground(
            context,
            views,
            R.id.w_cardview,
            collected,
            style,
            config,
            theme,
        )
        // The white style follows the per-config shortcut setting; every other style follows the
        // global legacy-P switch.
        val showShare = if (style == WidgetStyleId.LEGACY_P_WHITE) {
            config.showShortcutSettings
        } else {
            LegacyWidgetChrome.isLegacyPEnabled(context)
        }
        views.setViewVisibility(
            R.id.share_layout,
            if (showShare) View.VISIBLE else View.GONE,
        )
        if (works != null) {
            val body = works.content ?: ""
            val dynasty = works.dynasty?.takeIf { it.isNotBlank() }
            val author = works.author?.takeIf { it.isNotBlank() }
            // listOfNotNull drops blank parts: with only an author this yields just the author
            // with no separator, and with neither part it yields an empty string.
            val attribution = listOfNotNull(dynasty, author).joinToString(" · ")
            val ink = LegacyWidgetInk.textColor(theme, config, style)
            val subInk = LegacyWidgetInk.inkColor(theme, config, style)
            // A single width is shared by the title/author block and the body text.
            val bodyW = LegacyWidgetRemoteText.widthPx(context)
            val titleSize = LegacyWidgetPoemTypography.getTitleSize(config)
            val subSize = LegacyWidgetPoemTypography.getSubtitleSize(config)
            LegacyWidgetRemoteText.bindTitleAuthor(
                context,
                views,
                config,
                works.title ?: "",
                attribution,
                titleSize,
                subSize,
                ink,
                subInk,
                bodyW,
            )
            val resolvedBody = body.replace("\r", "")
            views.setTextColor(R.id.w_tip, ink)
            // The remaining-lines indicator is cleared and hidden on every bind.
            views.setTextViewText(R.id.w_remaining, "")
            views.setViewVisibility(R.id.w_remaining, View.GONE)
            val kindCode = PoetryTextStyler.resolveKindCode(works.kind, works.kind_cn)
            val isIndented = PoetryTextStyler.isIndentedKind(kindCode)
            // Centering is used only when the kind is centered and not indented, so indentation
            // takes priority when both apply.
            val isQuatrain = PoetryTextStyler.isCenteredKind(kindCode)
            LegacyWidgetRemoteText.bindBodyText(
                context,
                views,
                config,
                resolvedBody,
                LegacyWidgetPoemTypography.getBodySize(config),
                ink,
                bodyW,
                !isIndented && isQuatrain,
                isIndented,
            )
            // Stores works.localWorkId under appId; this line is skipped when works is null, so no
            // selection is written in that case.
            WidgetPoetryClickResolver.savePoemSelection(context, appId, works.localWorkId)
        }
        bindClickActions(
            context,
            appId,
            views,
            works,
            style,
            refreshAction,
            collectAction,
            providerClass,
        )
        return views
    }

    private fun bindClickActions(
        context: Context,
        appId: Int,
        views: RemoteViews,
        works: Works?,
        style: WidgetStyleId,
        refreshAction: String,
        collectAction: String,
        providerClass: Class<*>,
    ) {
        // All five views share the same poem click, carrying localWorkId 0 when works is null.
        WidgetPendingIntents.setPoemClick(
            views,
            context,
            appId,
            works?.localWorkId ?: 0,
            R.id.w_cardview,
            R.id.w_title,
            R.id.w_dynasty,
            R.id.w_body,
            R.id.w_remaining,
        )

        // In each activity stack the main intent comes first, so it sits beneath the target
        // activity in the back stack created by getActivities.
        val gateShare = ActivityRouter.newMainIntent(context)
        val gateWidgetSetting = Intent(context, WidgetSettingActivity::class.java)
        // The settings intent carries refreshAction as its action, plus the widget id and style
        // key; the white style also sets legacy_poem_tab.
        gateWidgetSetting.action = refreshAction
        gateWidgetSetting.putExtra("id", appId)
        gateWidgetSetting.putExtra("style_key", style.key)
        if (style == WidgetStyleId.LEGACY_P_WHITE) {
            gateWidgetSetting.putExtra("legacy_poem_tab", true)
        }
        // The two activity PendingIntents use gateRequestCode and gateRequestCode + 1 so that
        // FLAG_UPDATE_CURRENT does not merge them; a base of 100 gives 100 and 101.
        val gateRequestCode = WidgetPendingIntents.gateRequestCode(appId)
        views.setOnClickPendingIntent(
            R.id.w_share,
            PendingIntent.getActivities(
                context,
                gateRequestCode,
                arrayOf(gateShare, gateWidgetSetting),
                ThemeHelper.pendingFlags(PendingIntent.FLAG_UPDATE_CURRENT),
            ),
        )
        val gateDailySub = Intent(context, ExcerptSubscribeActivity::class.java)
        gateDailySub.putExtra("from", 1)
        views.setOnClickPendingIntent(
            R.id.w_yinyong,
            PendingIntent.getActivities(
                context,
                gateRequestCode + 1,
                arrayOf(gateShare, gateDailySub),
                ThemeHelper.pendingFlags(PendingIntent.FLAG_UPDATE_CURRENT),
            ),
        )
        // The collect broadcast always carries appWidgetId. The poem ids are added only when works
        // exists, and localWorkId is sent as a string.
        val collectIntent = Intent(collectAction)
        collectIntent.putExtra("appWidgetId", appId)
        if (works != null) {
            collectIntent.putExtra("localWorkId", works.localWorkId.toString())
            collectIntent.putExtra("workId", works.objectId)
        }
        // An explicit component sends the broadcast straight to providerClass, whatever
        // collectAction is.
        collectIntent.setComponent(ComponentName(context, providerClass))
        val collectPI = PendingIntent.getBroadcast(
            context,
            WidgetPendingIntents.quoteRequestCode(appId),
            collectIntent,
            ThemeHelper.pendingFlags(PendingIntent.FLAG_UPDATE_CURRENT),
        )
        views.setOnClickPendingIntent(R.id.w_collect, collectPI)
        // Refresh is bound to both the refresh area and its icon.
        WidgetPendingIntents.setRefreshClick(
            views,
            context,
            providerClass,
            appId,
            refreshAction,
            R.id.w_refresh,
            R.id.w_icon_refresh,
        )
    }
}
