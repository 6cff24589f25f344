/*
 * Draws a home-screen quote widget with Glance from a per-widget QuoteWidgetSnapshot.
 * provideGlance loads the stored snapshot or fetches one through QuoteWidgetRefresher, then
 * composes QuoteGlanceContent. The content picks colors and font size from snapshot fields and the
 * widget size. Tapping the body opens the poem or the settings screen, and two text buttons either
 * run QuoteRefreshAction or open settings for this widget id. QuoteRefreshAction refreshes and
 * then calls update, which makes provideGlance run again.
 */
package com.daltetec.com.xichuangzhu.glance.quote

import android.content.Context
import android.content.Intent
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.glance.GlanceId
import androidx.glance.GlanceModifier
import androidx.glance.GlanceTheme
import androidx.glance.LocalContext
import androidx.glance.LocalSize
import androidx.glance.action.ActionParameters
import androidx.glance.action.clickable
import androidx.glance.appwidget.GlanceAppWidget
import androidx.glance.appwidget.GlanceAppWidgetManager
import androidx.glance.appwidget.SizeMode
import androidx.glance.appwidget.action.ActionCallback
import androidx.glance.appwidget.action.actionRunCallback
import androidx.glance.appwidget.action.actionStartActivity
import androidx.glance.appwidget.provideContent
import androidx.glance.background
import androidx.glance.layout.Alignment
import androidx.glance.layout.Column
import androidx.glance.layout.Row
import androidx.glance.layout.Spacer
import androidx.glance.layout.fillMaxSize
import androidx.glance.layout.fillMaxWidth
import androidx.glance.layout.height
import androidx.glance.layout.padding
import androidx.glance.layout.width
import androidx.glance.text.FontWeight
import androidx.glance.text.Text
import androidx.glance.text.TextStyle
import androidx.glance.unit.ColorProvider
import com.daltetec.com.xichuangzhu.glance.core.QuoteWidgetRefresher
import com.daltetec.com.xichuangzhu.glance.core.QuoteWidgetSnapshot
import com.daltetec.com.xichuangzhu.glance.core.QuoteWidgetSnapshotStore
import com.daltetec.com.xichuangzhu.me.WidgetSettingActivity
import com.daltetec.com.xichuangzhu.poetry.PoetryDetailAct

class QuoteGlanceAppWidget : GlanceAppWidget() {
    /**
     * With Single, one layout is produced and LocalSize reports the widget's minimum size rather
     * than its current size.
     */
    override val sizeMode: SizeMode = SizeMode.Single

    override suspend fun provideGlance(context: Context, id: GlanceId) {
        // The integer id keys the snapshot store and is passed to the settings intent.
        val appWidgetId = GlanceAppWidgetManager(context).getAppWidgetId(id)
        // A stored snapshot whose source is "placeholder" is treated as missing. The widget
        // is then refreshed and drawn from fresh data, loaded once before provideContent.
        val snapshot = QuoteWidgetSnapshotStore.load(context, appWidgetId)
            ?.takeIf { it.source != "placeholder" }
            ?: QuoteWidgetRefresher.refreshOne(context, appWidgetId)
        // The snapshot is captured once here. New data shows only after another update re-runs
        // provideGlance.
        provideContent {
            GlanceTheme {
                QuoteGlanceContent(snapshot, appWidgetId)
            }
        }
    }
}

@Composable
private fun QuoteGlanceContent(snapshot: QuoteWidgetSnapshot, appWidgetId: Int) {
    val size = LocalSize.current
    // Small widgets show fewer lines and hide the author line
    val isCompact = size.width < 120.dp || size.height < 180.dp

    // Mode 1 gives a fully transparent background, mode 2 opaque light gray, and any other value
    // white at 0xCC alpha.
    val background = when (snapshot.bgMode) {
        1 -> Color(0)
        2 -> Color(0xFFF7F7F7)
        else -> Color(0xCCFFFFFF)
    }

    // 0 means no color is set, so transparent black can never be selected and falls back to the
    // dark default.
    val textColor = if (snapshot.textColor != 0) {
        Color(snapshot.textColor)
    } else {
        Color(0xFF1C1B1F)
    }
    // This muted color is used only for the two button labels.
    val muted = textColor.copy(alpha = 0.7f)

    val contentSize = when {
        // Compact is checked first, so a wide but short widget still shrinks. With textSizeSp 16,
        // compact gives 14, capped to 12. A width of 200dp or more gives 18.
        isCompact -> (snapshot.textSizeSp - 2f).coerceAtMost(12f)
        size.width >= 200.dp -> snapshot.textSizeSp + 2f
        else -> snapshot.textSizeSp
    }

    val context = LocalContext.current

    // A workId of 0 or less means there is no poem to open, so the tap opens settings without a
    // widget id. NEW_TASK is needed because the start comes from outside an activity.
    val openPoetryIntent = if (snapshot.workId > 0) {
        Intent(context, PoetryDetailAct::class.java).apply {
            putExtra("workId", snapshot.workId)
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
        }
    } else {
        Intent(context, WidgetSettingActivity::class.java).apply {
            flags = Intent.FLAG_ACTIVITY_NEW_TASK
        }
    }

    // Carries the widget id and the glance marker so settings can target this widget.
    val openSettingsIntent = Intent(context, WidgetSettingActivity::class.java).apply {
        putExtra("id", appWidgetId)
        putExtra("glance", true)
        flags = Intent.FLAG_ACTIVITY_NEW_TASK
    }

    Column(
        modifier = GlanceModifier
            .fillMaxSize()
            .background(background)
            .padding(horizontal = 14.dp, vertical = 12.dp)
            .clickable(actionStartActivity(openPoetryIntent)),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(
            text = snapshot.quote,
            style = TextStyle(
                color = ColorProvider(textColor),
                fontSize = contentSize.sp,
                fontWeight = FontWeight.Medium
            ),
            maxLines = if (isCompact) 3 else 8
        )
        // The author line is omitted when it is blank or when the widget is compact.
        if (snapshot.authorLine.isNotBlank() && !isCompact) {
            Spacer(modifier = GlanceModifier.height(8.dp))
            Text(
                text = snapshot.authorLine,
                style = TextStyle(
                    color = ColorProvider(textColor.copy(alpha = 0.75f)),
                    fontSize = (contentSize - 3f).coerceAtMost(11f).sp
                ),
                maxLines = 1
            )
        }
        Spacer(modifier = GlanceModifier.height(8.dp))
        Row(
            modifier = GlanceModifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The refresh label runs QuoteRefreshAction in place instead of opening an activity.
            Text(
                text = "刷新",
                style = TextStyle(color = ColorProvider(muted), fontSize = 12.sp),
                modifier = GlanceModifier
                    .padding(4.dp)
                    .clickable(actionRunCallback<QuoteRefreshAction>())
            )
            Spacer(modifier = GlanceModifier.width(12.dp))
            Text(
                text = "设置",
                style = TextStyle(color = ColorProvider(muted), fontSize = 12.sp),
                modifier = GlanceModifier
                    .padding(4.dp)
                    .clickable(actionStartActivity(openSettingsIntent))
            )
        }
    }
}

/** Fetches a fresh quote for the tapped widget and redraws it. */
class QuoteRefreshAction : ActionCallback {
    override suspend fun onAction(context: Context, glanceId: GlanceId, parameters: ActionParameters) {
        val appWidgetId = GlanceAppWidgetManager(context).getAppWidgetId(glanceId)
        // The returned snapshot is discarded. The update below re-runs provideGlance on a fresh
        // instance, which targets the widget by glanceId and reads the store first.
        QuoteWidgetRefresher.refreshOne(context, appWidgetId)
        QuoteGlanceAppWidget().update(context, glanceId)
    }
}
