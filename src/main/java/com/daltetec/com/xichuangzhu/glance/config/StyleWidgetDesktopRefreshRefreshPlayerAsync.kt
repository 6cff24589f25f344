/*
 * Waits 800 ms, tries to prefetch the player cover, then refreshes each installed widget from
 * WidgetInstallChecker with both flags false.
 */
package com.daltetec.com.xichuangzhu.glance.config

import android.content.Context
import com.daltetec.com.xichuangzhu.glance.player.PlayerWidgetCover
import com.daltetec.com.xichuangzhu.glance.player.WidgetInstallChecker
import kotlinx.coroutines.delay

suspend fun StyleWidgetDesktopRefresh.refreshPlayerAsync(app: Context) {
    delay(800)
    // If prefetching fails, the refresh loop below still runs.
    try {
        PlayerWidgetCover.prefetch(app)
    } catch (e: Exception) {
    }
    WidgetInstallChecker.listInstalledWidgets(app).forEach { id ->
        StyleWidgetDesktopRefresh.refresh(app, id, false, false)
    }
}
