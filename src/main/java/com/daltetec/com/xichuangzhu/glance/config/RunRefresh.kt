/*
 * Fetches a fresh item for a widget config, stores it, warms its cover image and redraws every
 * style widget, swallowing every failure.
 */
package com.daltetec.com.xichuangzhu.glance.config

import android.content.Context

import com.daltetec.com.xichuangzhu.glance.player.PlayerWidgetCover

/** Background re-pull; updates the store and republishes widgets (silent to the UI). */
internal suspend fun runRefresh(
    config: WidgetConfig, app: Context, key: String, token: String, flight: String,
) {
    try {
        val item = fetchItem(config)
        // A null fetch leaves the stored item and the widgets untouched.
        if (item != null) {
            storeItem(app, key, item, token)
            // 只在拉到新内容时才拉封面；封面失败静默忽略。
            try {
                if (item.imageLink.isNotBlank()) PlayerWidgetCover.getCover(app, item.imageLink, false)
            } catch (_: Exception) {
            }
            StyleWidgetDesktopRefresh.refreshAll(app)
        }
    } catch (_: Exception) {
    } finally {
        // Runs even on failure, so this flight entry never stays in inFlight.
        inFlight.remove(flight)
    }
}
