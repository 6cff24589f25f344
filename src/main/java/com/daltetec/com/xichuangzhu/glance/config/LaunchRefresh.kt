/*
 * Starts a delayed background job that refreshes either one widget or the whole desktop for a
 * style. The job is registered through rememberRefreshJob, and every path passes clearCache =
 * false.
 */
package com.daltetec.com.xichuangzhu.glance.config

import android.content.Context
import com.daltetec.com.xichuangzhu.glance.catalog.WidgetStyleId
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.withLock

internal fun launchRefreshJob(
    appWidgetId: Int,
    shellStyle: WidgetStyleId?,
    app: Context,
    style: WidgetStyleId,
) {
    StyleWidgetDesktopRefresh.rememberRefreshJob(
        StyleWidgetDesktopRefresh.scope().launch {
            delay(450L)
            // A non-positive id or a missing shellStyle leaves no single widget to target, so the
            // whole desktop for style is refreshed instead; for example, appWidgetId 0 takes this
            // branch.
            if (appWidgetId <= 0 || shellStyle == null) {
                StyleWidgetDesktopRefresh.refreshDesktop(app, style, clearCache = false)
                return@launch
            }
            try {
                // Single-widget refreshes run under the shared mutex so they never overlap; any
                // Exception other than cancellation falls back to a desktop refresh.
                StyleWidgetDesktopRefresh.mutex().withLock {
                    StyleWidgetDesktopRefresh.refreshWidget(app, appWidgetId, shellStyle, clearCache = false)
                }
            } catch (e: CancellationException) {
                // Caught first and rethrown because CancellationException is itself an Exception,
                // so cancelling the job never triggers the fallback desktop refresh.
                throw e
            } catch (_: Exception) {
                // 单实例刷新失败时不清空缓存。
                StyleWidgetDesktopRefresh.refreshDesktop(app, style, clearCache = false)
            }
        },
    )
}
