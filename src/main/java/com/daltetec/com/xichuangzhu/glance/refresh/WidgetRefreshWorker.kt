/*
 * Runs one widget refresh pass for WorkManager. It first applies the installed desktop styles, and
 * only if that step did not throw does it redraw all widgets. Outside both the startup and quiet
 * windows it also reloads poetry-weather and player widget data.
 */
package com.daltetec.com.xichuangzhu.glance.refresh

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import com.daltetec.com.xichuangzhu.glance.config.AppWidgetRefresher
import com.daltetec.com.xichuangzhu.glance.config.StyleWidgetDesktopRefresh
import com.daltetec.com.xichuangzhu.glance.config.WidgetStartupGate
import com.daltetec.com.xichuangzhu.glance.player.PlayerWidgetStore
import com.daltetec.com.xichuangzhu.poetryweather.PoetryWeatherStore

/** 启动收敛：静默窗口内不执行全量副作用 */
class WidgetRefreshWorker(
    appContext: Context,
    params: WorkerParameters
) : CoroutineWorker(appContext, params) {

    override suspend fun doWork(): Result {
        // Records whether the style step completed; a throw there skips the widget redraw but not
        // the later steps.
        val refreshed = try {
            StyleWidgetDesktopRefresh.applyInstalled(applicationContext)
            true
        } catch (e: Exception) {
            false
        }
        if (refreshed) {
            try {
                AppWidgetRefresher.refreshAllWidgets(applicationContext)
            } catch (e: Exception) {
                // Widget refresh is best-effort.
            }
        }

        // Unlike the earlier steps, these reloads have no try, so an exception here propagates out
        // of doWork instead of reaching the success return.
        if (!WidgetStartupGate.isInStartupWindow() && !WidgetStartupGate.isQuietWindow()) {
            PoetryWeatherStore.getInstance().initialize(applicationContext)
            PoetryWeatherStore.getInstance().refreshDefault(false, false, true)
            PlayerWidgetStore.refreshAll(applicationContext)
        }
        return Result.success()
    }
}
