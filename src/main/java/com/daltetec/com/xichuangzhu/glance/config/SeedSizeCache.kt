/*
 * Stores the given width and height, in dp, under the catalog widget's two size keys in a mutable
 * preferences object, replacing any earlier values.
 */
package com.daltetec.com.xichuangzhu.glance.config

import androidx.datastore.preferences.core.MutablePreferences
import com.daltetec.com.xichuangzhu.glance.catalog.CatalogGlanceAppWidget

internal suspend fun seedSizeCachePreferences(
    preferences: MutablePreferences,
    wdp: Int,
    hdp: Int,
) {
    preferences[CatalogGlanceAppWidget.widthDpKey] = wdp
    preferences[CatalogGlanceAppWidget.heightDpKey] = hdp
}
