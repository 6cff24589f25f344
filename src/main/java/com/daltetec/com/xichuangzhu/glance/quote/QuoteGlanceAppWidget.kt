package com.daltetec.com.xichuangzhu.glance.quote

import android.content.Context
import androidx.glance.GlanceId
import androidx.glance.GlanceTheme
import androidx.glance.appwidget.GlanceAppWidget
import androidx.glance.appwidget.GlanceAppWidgetManager
import androidx.glance.appwidget.c0_2
import androidx.glance.appwidget.provideContent
import com.daltetec.com.xichuangzhu.glance.core.QuoteWidgetRefresher
import com.daltetec.com.xichuangzhu.glance.core.QuoteWidgetSnapshotStore

class QuoteGlanceAppWidget : GlanceAppWidget() {
    override val sizeMode: c0_2 = c0_2.a_2.a

    override suspend fun provideGlance(context: Context, id: GlanceId) {
        val appWidgetId = GlanceAppWidgetManager(context).getAppWidgetId(id)
        // A stored snapshot whose sourceValue is "placeholder" is treated as missing. The widget
        // is then refreshed and drawn from fresh data, loaded once before provideContent.
        val snapshot = QuoteWidgetSnapshotStore.load(context, appWidgetId)
            ?.takeIf { it.sourceValue != "placeholder" }
            ?: QuoteWidgetRefresher.refreshOne(context, appWidgetId)
        provideContent {
            GlanceTheme {
                renderQuoteGlance(snapshot, appWidgetId)
            }
        }
    }
}
