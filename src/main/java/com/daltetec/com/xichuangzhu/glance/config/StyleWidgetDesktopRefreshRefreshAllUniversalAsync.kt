/*
 * Refreshes the universal widgets for styles REC_S, REC_M and REC_L, in that order, without
 * publishing a face.
 */
package com.daltetec.com.xichuangzhu.glance.config

import android.content.Context
import com.daltetec.com.xichuangzhu.glance.catalog.WidgetStyleId

suspend fun StyleWidgetDesktopRefresh.refreshAllUniversalAsync(app: Context) {
    listOf(WidgetStyleId.REC_S, WidgetStyleId.REC_M, WidgetStyleId.REC_L).forEach { id ->
        try {
            StyleWidgetDesktopRefresh.refreshUniversal(app, id, publishFace = false)
        } catch (e: Exception) {
        }
    }
}
