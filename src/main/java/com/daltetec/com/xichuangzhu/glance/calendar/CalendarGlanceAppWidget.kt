/*
 * Renders the home-screen calendar widget from a stored snapshot kept per app widget id. Before
 * drawing, a missing or placeholder snapshot is replaced by fetching fresh content through
 * CalendarWidgetRefresher. The refresh action runs the same refresher and then asks the widget to
 * update, which calls provideGlance again.
 */
package com.daltetec.com.xichuangzhu.glance.calendar

import android.content.Context
import androidx.glance.GlanceId
import androidx.glance.GlanceTheme
import androidx.glance.action.ActionParameters
import androidx.glance.appwidget.GlanceAppWidget
import androidx.glance.appwidget.GlanceAppWidgetManager
import androidx.glance.appwidget.SizeMode
import androidx.glance.appwidget.action.ActionCallback
import androidx.glance.appwidget.provideContent

class CalendarGlanceAppWidget : GlanceAppWidget() {
    /**
     * Exact mode composes at the widget's real size, so LocalSize in CalendarGlanceContent gives
     * the true height for its compact check.
     */
    override val sizeMode: SizeMode = SizeMode.Exact

    override suspend fun provideGlance(context: Context, id: GlanceId) {
        val appWidgetId = GlanceAppWidgetManager(context).getAppWidgetId(id)
        var snapshot = CalendarWidgetSnapshotStore.loadSnapshot(context, appWidgetId)
        // No stored snapshot yet (or only the placeholder one): fetch fresh content first.
        if (snapshot == null || snapshot.source == "placeholder") {
            snapshot = CalendarWidgetRefresher.refreshOne(context, appWidgetId)
        }
        // The lambda captures this fixed val instead of the reassignable var.
        val finalSnapshot = snapshot
        provideContent {
            GlanceTheme {
                CalendarGlanceContent(snapshot = finalSnapshot)
            }
        }
    }
}

/** Fetches today's verse again for the tapped widget and redraws it. */
class CalendarRefreshAction : ActionCallback {
    override suspend fun onAction(context: Context, glanceId: GlanceId, parameters: ActionParameters) {
        val appWidgetId = GlanceAppWidgetManager(context).getAppWidgetId(glanceId)
        CalendarWidgetRefresher.refreshOne(context, appWidgetId)
        // update re-runs provideGlance, which reads the snapshot store again. Calling it only
        // after refreshOne returns lets that read see what the refresh produced.
        CalendarGlanceAppWidget().update(context, glanceId)
    }
}
