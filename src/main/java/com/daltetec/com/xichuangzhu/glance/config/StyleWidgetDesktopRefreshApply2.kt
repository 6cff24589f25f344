/*
 * Stamps a refresh tick and, when one can be resolved, the widget's width and height in dp into
 * the Glance preferences for one app widget id. The size comes from the widget's current options,
 * read by the family of its stored style or, if there is none, the requested style.
 */
package com.daltetec.com.xichuangzhu.glance.config

import android.appwidget.AppWidgetManager
import android.content.Context
import androidx.datastore.preferences.core.MutablePreferences
import com.daltetec.com.xichuangzhu.glance.catalog.CatalogGlanceAppWidget
import com.daltetec.com.xichuangzhu.glance.catalog.WidgetStyleId

internal class StyleWidgetDesktopRefreshApply2(
    private val now: Long,
    private val awm: AppWidgetManager,
    private val appId: Int,
    private val app: Context,
    private val style: WidgetStyleId,
) {
    suspend fun invoke(preferences: MutablePreferences) {
        // The tick is written first, so it changes even when no usable size is found below.
        preferences[CatalogGlanceAppWidget.refreshTickKey] = now
        val options = awm.getAppWidgetOptions(appId)
        val usedStyle = WidgetStyleStore.getWidgetStyle(app, appId)
        // Fall back to the requested style's family when the stored style has none
        val hubFamily = usedStyle?.let { WidgetHubFamily.familyOf(it) }
            ?: WidgetHubFamily.familyOf(style)
        val w = WidgetSizeResolver.widthFor(options, hubFamily)
        val h = WidgetSizeResolver.heightFor(options, hubFamily)
        // The size keys keep their earlier values unless both sizes are positive; a width of 0
        // leaves both untouched.
        if (w > 0 && h > 0) {
            preferences[CatalogGlanceAppWidget.widthDpKey] = w
            preferences[CatalogGlanceAppWidget.heightDpKey] = h
        }
    }
}
