/*
 * Refreshes each supported installed widget from WidgetInstallChecker, passing true as the third
 * argument.
 */
package com.daltetec.com.xichuangzhu.glance.config

import android.content.Context
import com.daltetec.com.xichuangzhu.glance.player.WidgetInstallChecker
import kotlinx.coroutines.delay

suspend fun StyleWidgetDesktopRefresh.refreshPlayerProgressAsync(app: Context) {
    // Zero delay returns at once, adding no wait.
    delay(0)
    WidgetInstallChecker.listSupportedInstalledWidgets(app).forEach { id ->
        StyleWidgetDesktopRefresh.refresh(app, id, true)
    }
}
