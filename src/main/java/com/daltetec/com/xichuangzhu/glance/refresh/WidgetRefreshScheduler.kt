/*
 * Schedules widget refresh work through WorkManager as three kinds of work: a unique periodic job,
 * a debounced one-time job, and a delayed prune of finished work records. Debounced calls go
 * through a main-looper Handler that keeps at most one waiting Runnable; when it fires, that
 * Runnable enqueues the one-time request. Pruning waits on the startup gate's delay, then runs on
 * a single daemon thread so the WorkManager call stays off the caller's thread.
 */
package com.daltetec.com.xichuangzhu.glance.refresh

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager
import com.daltetec.com.xichuangzhu.glance.config.WidgetStartupGate
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

object WidgetRefreshScheduler {
    private const val PERIODIC_WORK_NAME = "xcz_glance_widget_refresh"
    private const val ONE_TIME_WORK_NAME = "xcz_glance_widget_refresh_now"
    private const val REFRESH_DEBOUNCE_MS = 2_500L
    private const val MIN_REFRESH_INTERVAL_MS = 30_000L

    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Single thread, so queued WorkManager calls run one at a time in order; it is a daemon
     * thread, so it does not keep the process alive.
     */
    private val workExecutor = Executors.newSingleThreadExecutor { runnable ->
        Thread(runnable, "xcz-wm-calls").apply { isDaemon = true }
    }
    private var pendingRefresh: Runnable? = null
    /**
     * Captured when the object is first touched, so the 30-second window counts from then.
     */
    private val startUptimeMs = SystemClock.uptimeMillis()

    @JvmStatic
    fun schedulePeriodicRefresh(context: Context) {
        // Every 45 minutes; with KEEP, an already enqueued job under this name keeps its schedule
        // and this request is dropped.
        val request = PeriodicWorkRequest.Builder(
            WidgetRefreshWorker::class.java,
            45L,
            TimeUnit.MINUTES
        ).build()
        WorkManager.getInstance(context.applicationContext).enqueueUniquePeriodicWork(
            PERIODIC_WORK_NAME,
            ExistingPeriodicWorkPolicy.KEEP,
            request
        )
    }

    @JvmStatic
    fun pruneStaleWorkAsync(context: Context) {
        val appContext = context.applicationContext
        WidgetStartupGate.scheduleDelayed(appContext, "wm_prune") {
            workExecutor.execute {
                try {
                    WorkManager.getInstance(appContext).pruneWork()
                } catch (e: Exception) {
                    // Pruning is best-effort.
                }
            }
        }
    }

    @JvmStatic
    fun scheduleDebouncedRefresh(context: Context) {
        val appContext = context.applicationContext
        // Cancelling the earlier Runnable means a burst of calls yields one refresh, timed from
        // the last call.
        pendingRefresh?.let(mainHandler::removeCallbacks)
        val runnable = Runnable { runPendingRefresh(appContext) }
        pendingRefresh = runnable
        val elapsed = SystemClock.uptimeMillis() - startUptimeMs
        // Within the first 30 s the refresh waits until that mark, but never less than 2.5 s:
        // elapsed 10 000 gives 20 000, and elapsed 29 000 gives 1 000, raised to 2 500.
        val delay = when {
            elapsed < MIN_REFRESH_INTERVAL_MS ->
                (MIN_REFRESH_INTERVAL_MS - elapsed).coerceAtLeast(REFRESH_DEBOUNCE_MS)
            else -> REFRESH_DEBOUNCE_MS
        }
        mainHandler.postDelayed(runnable, delay)
    }

    private fun runPendingRefresh(context: Context) {
        // Cleared before enqueueing, so the field only ever holds a Runnable that is still
        // waiting.
        pendingRefresh = null
        enqueueRefreshNow(context)
    }

    private fun enqueueRefreshNow(context: Context) {
        val instant = OneTimeWorkRequest.Builder(WidgetRefreshWorker::class.java).build()
        // REPLACE cancels any pending or running refresh under this name in favour of this
        // request.
        WorkManager.getInstance(context).enqueueUniqueWork(
            ONE_TIME_WORK_NAME,
            ExistingWorkPolicy.REPLACE,
            instant
        )
    }

}
