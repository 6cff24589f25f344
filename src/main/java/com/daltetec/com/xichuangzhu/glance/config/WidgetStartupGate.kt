/*
 * Holds widget render and refresh work back during a 30-second window after this object is first
 * used, and while the app's UI is in the foreground. scheduleDelayed posts a keyed runnable to the
 * main looper until the window ends, and a newer task with the same key replaces an older one.
 * runCoalesced drops repeat calls while a key is still pending. runWhenForeground queues blocks
 * while foregroundCount is above zero, and setForeground runs that queue when the count drops back
 * to zero. Two one-shot flags let the desktop-restore and system-preview jobs be scheduled only
 * once per process.
 */
package com.daltetec.com.xichuangzhu.glance.config

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import com.daltetec.com.xichuangzhu.glance.refresh.WidgetRefreshScheduler
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.runBlocking

/**
 * 小组件渲染与刷新的调度入口：启动后 30s 内提交的任务延后到窗口结束再执行，
 * 用户在前台时的任务排队到离开前台后执行。
 */
object WidgetStartupGate {
    private const val startupWindowMs = 30_000L

    /** 按 key 记录的延后任务 */
    private val pendingTasks = ConcurrentHashMap<String, Runnable>()

    private const val desktopRestoreWindowMs = 45_000L

    /**
     * The window is measured from when this object is first initialized. It uses uptime, which
     * does not advance during deep sleep.
     */
    private val startTimeMs = SystemClock.uptimeMillis()

    private val mainHandler = Handler(Looper.getMainLooper())

    /** >0 表示用户正在前台使用应用，小组件渲染让路 */
    @Volatile private var foregroundCount = 0

    @JvmStatic
    fun isForeground(): Boolean = foregroundCount > 0

    @JvmStatic
    fun setForeground(visible: Boolean) {
        // This is a counter, not a boolean, so nested visible/hidden pairs balance out. The count
        // is clamped at zero so that an extra hide cannot push it negative.
        foregroundCount = if (visible) {
            foregroundCount + 1
        } else {
            (foregroundCount - 1).coerceAtLeast(0)
        }
        // Queued blocks run on the thread that reports the last hide.
        if (!visible && foregroundCount == 0) {
            drainDeferred()
        }
    }

    @JvmStatic
    fun isInStartupWindow(): Boolean = elapsedSinceStart() < startupWindowMs

    /** 未在前台且启动后 45s 内 */
    @JvmStatic
    fun isQuietWindow(): Boolean =
        !isForeground() && elapsedSinceStart() < desktopRestoreWindowMs

    @JvmStatic
    fun elapsedSinceStart(): Long = SystemClock.uptimeMillis() - startTimeMs

    private fun startupDelayMs(): Long {
        if (!isInStartupWindow()) return 0L
        // Example: at 10 s elapsed the delay is 20 s. At 29.8 s the remaining 200 ms is raised to
        // 500 ms. After 30 s the delay is 0, so the task runs on the next loop.
        return (startupWindowMs - elapsedSinceStart()).coerceAtLeast(500L)
    }

    /** 同一 key 只保留最后一次延后任务（到点后执行） */
    @JvmStatic
    fun scheduleDelayed(context: Context, key: String, block: () -> Unit) {
        // The earlier runnable for this key is unposted, so only the latest block runs.
        pendingTasks.remove(key)?.let { mainHandler.removeCallbacks(it) }
        val delay = startupDelayMs()
        val runnable = Runnable {
            pendingTasks.remove(key)
            block()
        }
        pendingTasks[key] = runnable
        mainHandler.postDelayed(runnable, delay)
    }

    private val inFlightKeys: MutableSet<String> = ConcurrentHashMap.newKeySet()

    /** 合并相同 key 的任务：已在排队时忽略后来的调用 */
    @JvmStatic
    fun runCoalesced(context: Context, key: String, block: () -> Unit) {
        // add returns false while the key is still pending, so later calls are dropped. The key is
        // released before block runs, so a call made during block schedules a new run.
        if (!inFlightKeys.add(key)) return
        scheduleDelayed(context, key) {
            inFlightKeys.remove(key)
            block()
        }
    }

    /** 用户在前台时排队，否则立即执行 */
    @JvmStatic
    fun runWhenForeground(block: () -> Unit) {
        if (!isForeground()) {
            block()
            return
        }
        deferredBlocks.add(block)
    }

    private val deferredBlocks = ConcurrentLinkedQueue<() -> Unit>()

    private fun drainDeferred() {
        while (true) {
            // An exception in one block is swallowed so that the rest of the queue still drains.
            val task = deferredBlocks.poll() ?: break
            try {
                task()
            } catch (_: Exception) {
            }
        }
    }

    private val desktopRestoreScheduled = AtomicBoolean(false)

    /**
     * 只执行一次：1.5s 后重新安排周期刷新、刷新桌面样式并刷新全部小组件。
     */
    @JvmStatic
    fun scheduleDesktopRestoreOnFirstForeground(context: Context) {
        if (!desktopRestoreScheduled.compareAndSet(false, true)) return
        val appContext = context.applicationContext
        // After 1.5 s the work moves to WidgetFacePublisher's task runner. runBlocking makes
        // refreshAllWidgets wait until applyInstalled has finished.
        mainHandler.postDelayed({
            WidgetFacePublisher.submitTask {
                try {
                    WidgetRefreshScheduler.schedulePeriodicRefresh(appContext)
                    runBlocking {
                        StyleWidgetDesktopRefresh.applyInstalled(appContext)
                    }
                    AppWidgetRefresher.refreshAllWidgets(appContext)
                } catch (_: Exception) {
                }
            }
        }, 1_500L)
    }

    private val systemPreviewScheduled = AtomicBoolean(false)

    /** 首次进入前台时补跑系统选择器预览 */
    @JvmStatic
    fun scheduleSystemPreviewOnFirstForeground(context: Context) {
        if (!systemPreviewScheduled.compareAndSet(false, true)) return
        val appContext = context.applicationContext
        // This goes through the startup delay under its own key, separate from the "sys_preview"
        // key that schedule uses.
        scheduleDelayed(appContext, "sys_preview_fg") {
            WidgetSystemPreviewPublisher.schedule(context.applicationContext)
        }
    }
}
