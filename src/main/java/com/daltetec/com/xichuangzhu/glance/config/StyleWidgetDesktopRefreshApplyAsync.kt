/*
 * Runs one style's desktop refresh as a coroutine, serialising every refreshFace call on the
 * shared mutex. It uses that style's flag in inFlightMap to merge requests that arrive during a
 * pass, and clears the caller's flag only when the job ends.
 */
package com.daltetec.com.xichuangzhu.glance.config

import android.content.Context
import com.daltetec.com.xichuangzhu.glance.catalog.WidgetStyleId
import kotlinx.coroutines.delay
import kotlinx.coroutines.sync.withLock
import java.util.concurrent.atomic.AtomicBoolean

private suspend fun applyStyleAsync(
    style: WidgetStyleId,
    app: Context,
    flag: AtomicBoolean,
    progressOnly: Boolean,
    publishFace: Boolean,
) {
    try {
        // Runs again while another request for this style came in during the pass
        do {
            // Clearing the flag before the pass means only a request made after this point can
            // cause another loop.
            StyleWidgetDesktopRefresh.inFlightMap().getOrPut(style) { AtomicBoolean(false) }.set(false)
            try {
                StyleWidgetDesktopRefresh.mutex().withLock {
                    StyleWidgetDesktopRefresh.refreshFace(app, style, progressOnly, publishFace)
                }
            } catch (e: Exception) {
                // In the foreground it waits 800 ms and retries once under the mutex. In the
                // background it falls back to refreshSync instead.
                if (WidgetStartupGate.isForeground()) {
                    delay(800L)
                    try {
                        StyleWidgetDesktopRefresh.mutex().withLock {
                            StyleWidgetDesktopRefresh.refreshFace(app, style, progressOnly, publishFace)
                        }
                    } catch (e: Exception) {
                        // A second failure is ignored
                    }
                } else {
                    StyleWidgetDesktopRefresh.refreshSync(app, style)
                }
            }
        } while (StyleWidgetDesktopRefresh.inFlightMap()[style]?.compareAndSet(true, false) == true)
    } finally {
        flag.set(false)
        val again = StyleWidgetDesktopRefresh.inFlightMap()[style]
        // A request that set the flag after the loop's last check is handed to finish rather than
        // dropped.
        if (again != null && again.compareAndSet(true, false)) {
            StyleWidgetDesktopRefresh.finish(app, style, progressOnly, publishFace)
        }
    }
}
