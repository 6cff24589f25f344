/*
 * Connects the shortcut widget to the system's widget broadcasts. It starts periodic refresh
 * scheduling when the first instance is added, and it removes stored data for instances that are
 * deleted.
 */
package com.daltetec.com.xichuangzhu.glance.shortcut

import android.appwidget.AppWidgetManager
import android.content.Context
import androidx.glance.appwidget.GlanceAppWidget
import androidx.glance.appwidget.GlanceAppWidgetReceiver
import com.daltetec.com.xichuangzhu.glance.config.WidgetStartupGate
import com.daltetec.com.xichuangzhu.glance.refresh.WidgetRefreshScheduler

class LibraryShortcutGlanceWidgetReceiver : GlanceAppWidgetReceiver() {
    override val glanceAppWidget: GlanceAppWidget = LibraryShortcutGlanceAppWidget()

    override fun onEnabled(context: Context) {
        super.onEnabled(context)
        // Scheduling runs through WidgetStartupGate under the "ensure_periodic" key rather than
        // running directly.
        WidgetStartupGate.scheduleDelayed(context, "ensure_periodic") {
            WidgetRefreshScheduler.schedulePeriodicRefresh(context)
        }
    }

    /**
     * Adds nothing; the base receiver handles the update.
     */
    override fun onUpdate(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray) {
        super.onUpdate(context, appWidgetManager, appWidgetIds)
    }

    override fun onDeleted(context: Context, appWidgetIds: IntArray) {
        super.onDeleted(context, appWidgetIds)
        // Clears each deleted widget's four stored fields, so no entries remain for ids that no
        // longer exist.
        appWidgetIds.forEach { appWidgetId ->
            LibraryShortcutStore.clear(context, appWidgetId)
        }
    }
}
