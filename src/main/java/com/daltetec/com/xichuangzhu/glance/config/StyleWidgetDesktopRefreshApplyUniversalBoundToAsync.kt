/*
 * Calls applyUniversalBound for the given style and swallows any Exception, so callers never see
 * its failure.
 */
package com.daltetec.com.xichuangzhu.glance.config

import android.content.Context
import com.daltetec.com.xichuangzhu.glance.catalog.WidgetStyleId

suspend fun StyleWidgetDesktopRefresh.applyUniversalBoundToAsync(
    app: Context,
    boundStyle: WidgetStyleId,
) {
    try {
        StyleWidgetDesktopRefresh.applyUniversalBound(app, boundStyle)
    } catch (e: Exception) {
    }
}
