/*
 * Refreshes home-screen Glance widgets for each WidgetStyleId from one singleton that owns a
 * background coroutine scope. A style-wide refresh (apply) finds every placed instance of the
 * style's receiver, writes its size and a fresh sequence number into that instance's Glance state,
 * then re-renders it. A per-instance refresh (applyInstance) does the same for one widget id.
 * Universal widgets bound to a style are re-rendered afterwards with their recommend shell style.
 * Async entry points either merge repeated requests per style or cancel the previous job, and a
 * config save runs three refresh passes under a mutex plus a throttled system update broadcast.
 */
package com.daltetec.com.xichuangzhu.glance.config

import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import androidx.datastore.preferences.core.MutablePreferences
import androidx.glance.appwidget.GlanceAppWidgetManager
import androidx.glance.appwidget.updateAll
import androidx.glance.appwidget.state.updateAppWidgetState
import com.daltetec.com.xichuangzhu.glance.catalog.CatalogGlanceAppWidget
import com.daltetec.com.xichuangzhu.glance.catalog.StyleWidgetRegistry
import com.daltetec.com.xichuangzhu.glance.catalog.WidgetStyleId
import com.daltetec.com.xichuangzhu.glance.player.PlayerWidgetUtil
import com.daltetec.com.xichuangzhu.glance.player.SequenceCounter
import com.daltetec.com.xichuangzhu.glance.player.WidgetInstallChecker
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlin.jvm.JvmStatic

/**
 * 按图鉴 [WidgetStyleId] 刷新桌面小部件。
 */
object StyleWidgetDesktopRefresh {

    /**
     * The supervisor job keeps one failed refresh coroutine from cancelling the scope and the
     * other refreshes in it.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
    /**
     * Used only by scheduleAfterConfigPersist, so its refresh sequences run one after another and
     * never overlap.
     */
    private val mutex = Mutex()

    private const val STARTUP_DELAY_MS = 800L
    private const val ZERO_DELAY_MS = 0L
    private const val RETRY_DELAY_MS = 450L
    /**
     * Per receiver class: a broadcast request within 4000 ms of the last accepted one is dropped.
     * If one is accepted at t=10000, a request at 13000 is dropped (3000 < 4000) and one at 14000
     * is accepted.
     */
    private const val BROADCAST_DEBOUNCE_MS = 4000L

    /**
     * True while an applyAsync coroutine for that style is running; compareAndSet on it lets only
     * one caller start a run.
     */
    private val pendingRefreshFlags = ConcurrentHashMap<WidgetStyleId, AtomicBoolean>()
    /**
     * Set when a request arrives while a run for that style is in progress; many such requests
     * merge into one follow-up run.
     */
    private val queuedRefreshFlags = ConcurrentHashMap<WidgetStyleId, AtomicBoolean>()
    /**
     * Keyed by receiver class name; starts at 0, so the first request for a receiver always passes
     * the time check.
     */
    private val lastBroadcastTimes = ConcurrentHashMap<String, AtomicLong>()

    /**
     * Each of these holds the last launched job of its kind, so a new request can cancel the one
     * before it.
     */
    private var refreshPlayerJob: Job? = null
    private var refreshPlayerProgressJob: Job? = null
    private var pendingConfigJob: Job? = null

    private fun scheduleBroadcastUpdate(context: Context, style: WidgetStyleId) {
        val receiverClass = StyleWidgetRegistry.getReceiverClass(style) ?: return
        val receiverName = receiverClass.name
        val now = System.currentTimeMillis()
        // Styles that share a receiver class share one timestamp, so they also share one throttle
        // window.
        val lastTime = lastBroadcastTimes.getOrPut(receiverName) { AtomicLong(0L) }

        if (now - lastTime.get() < BROADCAST_DEBOUNCE_MS) {
            return
        }
        // The timestamp is taken when the request is accepted, not when the broadcast is sent, so
        // requests during the 800 ms wait are dropped as well.
        lastTime.set(now)

        scope.launch {
            delay(STARTUP_DELAY_MS)
            sendUpdateBroadcast(context, style)
        }
    }

    /** 写入 CatalogGlanceAppWidget 读取的尺寸（dp）。 */
    private fun seedSizeState(prefs: MutablePreferences, widthDp: Int, heightDp: Int) {
        prefs[CatalogGlanceAppWidget.widthDpKey] = widthDp
        prefs[CatalogGlanceAppWidget.heightDpKey] = heightDp
    }

    /** 一次刷新写入的状态：当前尺寸与新的刷新序号（序号变了 Glance 才会重组）。 */
    private fun applyStateFor(
        prefs: MutablePreferences,
        manager: AppWidgetManager,
        appWidgetId: Int,
        context: Context,
        style: WidgetStyleId,
        seq: Long,
    ) {
        // Size is read again from the current AppWidget options on each refresh, so a resized
        // widget gets its new bounds.
        val options = manager.getAppWidgetOptions(appWidgetId)
        val family = WidgetHubFamily.familyOf(style)
        val widthDp = WidgetSizeResolver.widthBound(options, family)
        val heightDp = WidgetSizeResolver.heightBound(options, family)
        // If either bound is zero or negative, the stored size is left as it was; the tick on the
        // next line is still written.
        if (widthDp > 0 && heightDp > 0) seedSizeState(prefs, widthDp, heightDp)
        prefs[CatalogGlanceAppWidget.refreshTickKey] = seq
    }

    /** 按 AppWidget Options 播种测量尺寸缓存。 */
    private suspend fun seedSizeCache(context: Context, appWidgetId: Int) {
        // Ids of zero or less are not valid AppWidget ids, so nothing is looked up for them.
        if (appWidgetId <= 0) return
        val glanceManager = GlanceAppWidgetManager(context)
        // getGlanceIdBy throws for an id Glance does not know, and the method then returns without
        // writing anything.
        val glanceId = try {
            glanceManager.getGlanceIdBy(appWidgetId)
        } catch (_: Exception) {
            return
        }
        val options = AppWidgetManager.getInstance(context).getAppWidgetOptions(appWidgetId)
        val style = WidgetStyleStore.getWidgetStyle(context, appWidgetId)
        // If the widget has no stored style, the MEDIUM family bounds are used.
        val family = style?.let { WidgetHubFamily.familyOf(it) } ?: WidgetHubFamily.MEDIUM
        val widthDp = WidgetSizeResolver.widthBound(options, family)
        val heightDp = WidgetSizeResolver.heightBound(options, family)
        if (widthDp > 0 && heightDp > 0) {
            updateAppWidgetState(context, glanceId) { prefs ->
                seedSizeState(prefs, widthDp, heightDp)
            }
        }
    }

    private fun sendUpdateBroadcast(context: Context, style: WidgetStyleId) {
        // The broadcast is skipped whenever WidgetStartupGate.isForeground() returns true at send
        // time, which is after the 800 ms wait.
        if (WidgetStartupGate.isForeground()) return
        val receiverClass = StyleWidgetRegistry.getReceiverClass(style) ?: return
        val component = ComponentName(context, receiverClass)
        val appWidgetIds = AppWidgetManager.getInstance(context)
            .getAppWidgetIds(component)
        if (appWidgetIds.isEmpty()) return
        // Sends an explicit ACTION_APPWIDGET_UPDATE for every placed id to the style's receiver,
        // the same action the system uses for its own periodic updates.
        context.sendBroadcast(
            Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
                .setComponent(component)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds),
        )
    }

    /**
     * Returns silently if the style has no widget or the id has no Glance id. Otherwise it
     * publishes the face if asked, ignoring any failure, then writes the state and re-renders only
     * this instance.
     */
    private suspend fun applyInstance(
        context: Context,
        appWidgetId: Int,
        shellStyle: WidgetStyleId,
        publishFace: Boolean = true,
    ) {
        val widget = StyleWidgetRegistry.createWidget(shellStyle) ?: return
        val glanceManager = GlanceAppWidgetManager(context)
        val glanceId = try {
            glanceManager.getGlanceIdBy(appWidgetId)
        } catch (_: Exception) {
            return
        }
        val manager = AppWidgetManager.getInstance(context)
        if (publishFace) {
            try {
                WidgetFacePublisher.publish(context, shellStyle, appWidgetId)
            } catch (_: Exception) {
            }
        }
        // A fresh sequence number on each call makes every instance refresh change the stored
        // tick, even when the size is unchanged.
        val seq = SequenceCounter.next()
        updateAppWidgetState(context, glanceId) { mPrefs ->
            applyStateFor(mPrefs, manager, appWidgetId, context, shellStyle, seq)
        }
        widget.update(context, glanceId)
    }

    private suspend fun applyUniversalBoundTo(context: Context, boundStyle: WidgetStyleId) {
        // Recommend-category styles are themselves shell styles, so nothing is bound to them
        // through this path.
        if (boundStyle.category == "recommend") return
        val ids = UniversalWidgetStore.widgetIdsFor(context, boundStyle)
        for (appWidgetId in ids) {
            // Every widget bound to boundStyle is rendered with the same recommend shell style,
            // and faces are not published here.
            val shellStyle = UniversalWidgetStore.recommendStyleFor(boundStyle)
            applyInstance(context, appWidgetId, shellStyle, publishFace = false)
        }
    }

    /** 刷新绑定到 [boundStyle] 的通用小组件。 */
    fun applyUniversalBoundToAsync(context: Context, boundStyle: WidgetStyleId) {
        val appContext = context.applicationContext
        scope.launch {
            applyUniversalBoundTo(appContext, boundStyle)
        }
    }

    /**
     * Returns early if the style has no widget, no receiver, or no placed instances. When
     * progressOnly is true, it skips face publishing and the bound universal widgets, so it only
     * rewrites state and re-renders.
     */
    suspend fun apply(
        context: Context,
        style: WidgetStyleId,
        progressOnly: Boolean = false,
        publishFace: Boolean = true,
    ) {
        val appContext = context.applicationContext
        val widget = StyleWidgetRegistry.createWidget(style) ?: return
        val receiverClass = StyleWidgetRegistry.getReceiverClass(style) ?: return
        val manager = AppWidgetManager.getInstance(appContext)
        val component = ComponentName(appContext, receiverClass)
        val ids = manager.getAppWidgetIds(component)
        var updatedCount = 0
        if (ids.isEmpty()) return
        val glanceManager = GlanceAppWidgetManager(appContext)
        // One sequence number is shared by all instances updated in this call.
        val seq = SequenceCounter.next()
        for (appWidgetId in ids) {
            if (!progressOnly && publishFace) {
                try {
                    WidgetFacePublisher.publish(appContext, style, appWidgetId)
                } catch (_: Exception) {
                }
            }
            val glanceId = try {
                glanceManager.getGlanceIdBy(appWidgetId)
            } catch (_: Exception) {
                // Instances that Glance cannot resolve are skipped and do not count toward
                // updatedCount.
                null
            } ?: continue
            updateAppWidgetState(appContext, glanceId) { mPrefs ->
                applyStateFor(mPrefs, manager, appWidgetId, appContext, style, seq)
            }
            widget.update(appContext, glanceId)
            updatedCount += 1
        }
        // If no instance could be resolved, this falls back to Glance's updateAll for the widget
        // class.
        if (updatedCount == 0) {
            widget.updateAll(appContext)
        }
        if (!progressOnly && style.category != "recommend") {
            // This is launched without waiting, so apply returns before the bound universal
            // widgets have been refreshed.
            scope.launch { applyUniversalBoundTo(appContext, style) }
        }
    }

    /**
     * Runs each style in turn without publishing faces; styles with no placed instances return
     * early inside apply.
     */
    suspend fun applyAll(context: Context) {
        for (style in WidgetStyleId.entries) {
            apply(context, style, progressOnly = false, publishFace = false)
        }
    }

    /**
     * Merges requests per style. If run A is active and requests B and C arrive, both only set the
     * queued flag. When A finishes, one follow-up run starts with progressOnly=false and
     * publishFace=false, whatever arguments B and C had.
     */
    fun applyAsync(
        context: Context,
        style: WidgetStyleId,
        progressOnly: Boolean = false,
        publishFace: Boolean = true,
    ) {
        val pendingFlag = pendingRefreshFlags.getOrPut(style) { AtomicBoolean(false) }
        if (!pendingFlag.compareAndSet(false, true)) {
            queuedRefreshFlags.getOrPut(style) { AtomicBoolean(false) }.set(true)
            return
        }
        val appContext = context.applicationContext
        scope.launch {
            try {
                // Exceptions from apply are swallowed here, so they do not reach the scope.
                apply(appContext, style, progressOnly, publishFace)
            } catch (_: Exception) {
            } finally {
                // The pending flag is cleared before the queue is checked, so the follow-up
                // applyAsync call can win the compareAndSet.
                pendingFlag.set(false)
                if (queuedRefreshFlags[style]?.getAndSet(false) == true) {
                    applyAsync(appContext, style, false, false)
                }
            }
        }
    }

    /** 只刷新已安装的小组件。 */
    suspend fun applyInstalled(context: Context) {
        val appContext = context.applicationContext
        val manager = AppWidgetManager.getInstance(appContext)
        for (style in WidgetStyleId.entries) {
            // Only styles that have a receiver and at least one placed id are refreshed, without
            // publishing faces.
            val receiverClass = StyleWidgetRegistry.getReceiverClass(style) ?: continue
            val ids = manager.getAppWidgetIds(ComponentName(appContext, receiverClass))
            if (ids.isEmpty()) continue
            apply(appContext, style, progressOnly = false, publishFace = false)
        }
    }

    /**
     * Lets Java callers call this as a static method on StyleWidgetDesktopRefresh.
     */
    @JvmStatic
    fun refreshCalendarWidgets(context: Context) {
        for (style in WidgetStyleId.entries.filter { it.category == "calendar" }) {
            applyAsync(context, style, progressOnly = false, publishFace = false)
        }
    }

    fun refreshGalleryWidgets(context: Context) {
        for (style in WidgetStyleId.entries.filter { it.category == "gallery" }) {
            applyAsync(context, style, progressOnly = false, publishFace = false)
        }
    }

    fun refreshQuoteAndPoemWidgets(context: Context) {
        for (style in WidgetStyleId.entries.filter { it.category == "quote" || it.category == "poem" }) {
            // Unlike the calendar and gallery helpers, this relies on the default
            // progressOnly=false.
            applyAsync(context, style, publishFace = false)
        }
    }

    /**
     * 单张 [appWidgetId] 的 Glance 刷新。
     */
    fun applyInstanceAsync(
        context: Context,
        appWidgetId: Int,
        shellStyle: WidgetStyleId,
        publishFace: Boolean = true,
    ) {
        // Invalid ids are rejected before a coroutine is launched.
        if (appWidgetId <= 0) return
        val appContext = context.applicationContext
        scope.launch {
            try {
                applyInstance(appContext, appWidgetId, shellStyle, publishFace)
            } catch (_: Exception) {
            }
        }
    }

    /** 按该小组件已存的样式刷新它。 */
    fun refreshWidget(context: Context, appWidgetId: Int) {
        // A widget with no stored style is not refreshed.
        val style = WidgetStyleStore.getWidgetStyle(context, appWidgetId) ?: return
        applyInstanceAsync(context, appWidgetId, style)
    }

    /** 异步刷新全部已放置的小组件。 */
    fun refreshAll(context: Context) {
        val appContext = context.applicationContext
        scope.launch {
            try {
                applyInstalled(appContext)
            } catch (_: Exception) {
            }
        }
    }

    fun refreshPlayerAsync(context: Context) {
        val appContext = context.applicationContext
        // Does nothing if no player widget is placed.
        if (!PlayerWidgetUtil.isWidgetInstalled(appContext)) return
        // Cancelling the earlier job means a quick burst of calls ends with only the latest
        // refresh running to completion, because cancellation is cooperative.
        refreshPlayerJob?.cancel()
        refreshPlayerJob = scope.launch {
            try {
                PlayerWidgetUtil.refreshInstalledPlayerWidgets(appContext)
                // A full player refresh is followed by a progress update in the same job.
                PlayerWidgetUtil.updatePlayerWidgetProgress(appContext)
            } catch (_: Exception) {
            }
        }
    }

    fun refreshPlayerProgressAsync(context: Context) {
        val appContext = context.applicationContext
        // This job is tracked apart from refreshPlayerJob, so progress-only calls do not cancel a
        // full player refresh.
        if (!PlayerWidgetUtil.isWidgetInstalled(appContext)) return
        refreshPlayerProgressJob?.cancel()
        refreshPlayerProgressJob = scope.launch {
            try {
                PlayerWidgetUtil.updatePlayerWidgetProgress(appContext)
            } catch (_: Exception) {
            }
        }
    }

    /** 刷新已安装的播放器样式小组件。 */
    fun refreshPlayerStyles(context: Context) {
        val appContext = context.applicationContext
        if (PlayerWidgetUtil.isWidgetInstalled(appContext)) {
            // Only the four player styles that are placed go through the merged per-style path,
            // without face publishing.
            val installed = WidgetInstallChecker.installedStyles(appContext)
            val playerStyles = listOf(
                WidgetStyleId.BK_L,
                WidgetStyleId.AU_L,
                WidgetStyleId.BK_P,
                WidgetStyleId.AU_P,
            ).filter { it in installed }
            for (style in playerStyles) {
                applyAsync(context, style, publishFace = false)
            }
        }
    }

    /**
     * 异步刷新全部通用小组件。
     */
    fun refreshAllUniversalAsync(context: Context) {
        val appContext = context.applicationContext
        scope.launch {
            // Each universal widget is rendered in turn with the shell style for its bound style;
            // ids with no bound style are skipped.
            val ids = UniversalWidgetStore.allWidgetIds(appContext)
            for (appWidgetId in ids) {
                val boundStyle = UniversalWidgetStore.styleOf(appContext, appWidgetId) ?: continue
                val shellStyle = UniversalWidgetStore.recommendStyleFor(boundStyle)
                applyInstance(appContext, appWidgetId, shellStyle, publishFace = false)
            }
        }
    }

    /**
     * 配置保存后刷新桌面小组件。
     */
    fun scheduleAfterConfigPersist(
        context: Context,
        style: WidgetStyleId,
        appWidgetId: Int,
        shellStyle: WidgetStyleId?,
    ) {
        val appContext = context.applicationContext
        // The earlier pending job is cancelled at call time, even when the new launch is deferred
        // by the startup gate.
        pendingConfigJob?.cancel()
        val launchRefresh = {
            pendingConfigJob = scope.launch {
                mutex.withLock {
                    try {
                        seedSizeCache(appContext, appWidgetId)
                        if (appWidgetId > 0 && shellStyle != null) {
                            // Only the first pass also refreshes the bound universal widgets and
                            // requests the throttled broadcast.
                            applyInstance(appContext, appWidgetId, shellStyle, publishFace = true)
                            scope.launch { applyUniversalBoundTo(appContext, style) }
                            // Glance 刷新后节流补发一次系统更新广播
                            scheduleBroadcastUpdate(appContext, style)
                        } else {
                            apply(appContext, style, progressOnly = false, publishFace = true)
                        }
                    } catch (_: Exception) {
                    }
                    delay(ZERO_DELAY_MS)
                    try {
                        seedSizeCache(appContext, appWidgetId)
                        if (appWidgetId > 0 && shellStyle != null) {
                            applyInstance(appContext, appWidgetId, shellStyle, publishFace = true)
                        } else {
                            apply(appContext, style, progressOnly = false, publishFace = true)
                        }
                    } catch (_: Exception) {
                    }
                    // The last pass waits 450 ms after the second one finishes.
                    delay(RETRY_DELAY_MS)
                    try {
                        seedSizeCache(appContext, appWidgetId)
                        if (appWidgetId > 0 && shellStyle != null) {
                            applyInstance(appContext, appWidgetId, shellStyle, publishFace = true)
                        } else {
                            apply(appContext, style, progressOnly = false, publishFace = true)
                        }
                    } catch (_: Exception) {
                    }
                }
            }
        }
        // While WidgetStartupGate.isForeground() is true, the launch is handed to
        // runWhenForeground instead of starting now.
        if (WidgetStartupGate.isForeground()) {
            WidgetStartupGate.runWhenForeground(launchRefresh)
        } else {
            launchRefresh()
        }
    }

    /** 非阻塞播种测量尺寸缓存。 */
    fun seedSizeCacheAsync(context: Context, appWidgetId: Int) {
        // Returns at once; the size is seeded on the background scope.
        val appContext = context.applicationContext
        scope.launch { seedSizeCache(appContext, appWidgetId) }
    }
}
