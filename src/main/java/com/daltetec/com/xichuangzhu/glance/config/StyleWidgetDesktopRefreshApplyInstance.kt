/*
 * Writes a widget instance's refresh tick and, when it can be resolved, its width and height in dp
 * into that instance's Glance preferences.
 */
package com.daltetec.com.xichuangzhu.glance.config

import android.appwidget.AppWidgetManager
import android.content.Context
import androidx.datastore.preferences.core.MutablePreferences
import com.daltetec.com.xichuangzhu.glance.catalog.CatalogGlanceAppWidget
import com.daltetec.com.xichuangzhu.glance.catalog.WidgetStyleId

private fun applyStyleInstance(
    preferences: MutablePreferences,
    now: Long,
    awm: AppWidgetManager,
    appWidgetId: Int,
    context: Context,
    shellStyle: WidgetStyleId,
) {
    preferences[CatalogGlanceAppWidget.refreshTickKey] = now
    val options = awm.getAppWidgetOptions(appWidgetId)
    val styleId = WidgetStyleStore.getWidgetStyle(context, appWidgetId)
    // The instance's own stored style picks the family used for size resolution. If none is
    // stored, the shell style's family is used.
    val familyId = styleId?.let { WidgetHubFamily.familyOf(it) }
        ?: WidgetHubFamily.familyOf(shellStyle)
    val w = WidgetSizeResolver.widthFor(options, familyId)
    val h = WidgetSizeResolver.heightFor(options, familyId)
    // If either dimension is zero or negative, the width and height stored earlier stay in place.
    if (w > 0 && h > 0) {
        preferences[CatalogGlanceAppWidget.widthDpKey] = w
        preferences[CatalogGlanceAppWidget.heightDpKey] = h
    }
}
