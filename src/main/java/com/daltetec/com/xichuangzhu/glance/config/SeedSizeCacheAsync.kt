/*
 * Loads one widget's size cache and ignores any exception the load throws.
 */
package com.daltetec.com.xichuangzhu.glance.config

import android.content.Context

internal suspend fun seedSizeCacheAsyncBody(app: Context, appWidgetId: Int) {
    try {
        StyleWidgetDesktopRefresh.loadSizeCache(app, appWidgetId)
    } catch (_: Exception) {
    }
}
