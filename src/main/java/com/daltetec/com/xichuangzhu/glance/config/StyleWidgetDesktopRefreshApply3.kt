/*
 * Refreshes one style while holding the shared refresh mutex, so it never overlaps other holders
 * of that lock.
 */
package com.daltetec.com.xichuangzhu.glance.config

import android.content.Context
import com.daltetec.com.xichuangzhu.glance.catalog.WidgetStyleId
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.sync.withLock

internal class StyleWidgetDesktopRefreshApply3(
    private val app: Context,
    private val style: WidgetStyleId,
) {
    suspend fun CoroutineScope.invoke() {
        // Refresh errors are ignored
        try {
            // withLock releases the lock even if the refresh throws, before the exception reaches
            // the catch.
            StyleWidgetDesktopRefresh.mutex.withLock {
                StyleWidgetDesktopRefresh.refreshOneStyle(app, style)
            }
        } catch (e: Exception) {
        }
    }
}
