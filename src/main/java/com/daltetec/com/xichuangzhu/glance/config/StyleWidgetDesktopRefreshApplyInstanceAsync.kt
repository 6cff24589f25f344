/*
 * Runs applyInstance for one widget while holding the shared StyleWidgetDesktopRefresh mutex, so
 * concurrent calls apply one at a time; any Exception instead triggers a plain refresh, outside
 * the lock.
 */
package com.daltetec.com.xichuangzhu.glance.config

import android.content.Context
import com.daltetec.com.xichuangzhu.glance.catalog.WidgetStyleId
import kotlinx.coroutines.sync.withLock

suspend fun StyleWidgetDesktopRefresh.applyInstanceAsync(
    app: Context,
    shellStyle: WidgetStyleId,
    publishFace: Boolean,
    appWidgetId: Int,
) {
    try {
        val m = StyleWidgetDesktopRefresh.mutex
        m.withLock {
            // appWidgetId moves to second position in this call.
            StyleWidgetDesktopRefresh.applyInstance(app, appWidgetId, shellStyle, publishFace)
        }
    } catch (e: Exception) {
        // Applying failed: fall back to a plain refresh of the style
        StyleWidgetDesktopRefresh.refresh(app, shellStyle, publishFace = publishFace)
    }
}
