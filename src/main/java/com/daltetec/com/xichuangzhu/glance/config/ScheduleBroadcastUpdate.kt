/*
 * Waits 600 ms, then asks StyleWidgetDesktopRefresh to broadcast an update for the given style.
 */
package com.daltetec.com.xichuangzhu.glance.config

import android.content.Context
import com.daltetec.com.xichuangzhu.glance.catalog.WidgetStyleId
import kotlinx.coroutines.delay

internal suspend fun scheduleBroadcastUpdateBody(context: Context, style: WidgetStyleId) {
    delay(600L)
    StyleWidgetDesktopRefresh.broadcastUpdate(context, style)
}
