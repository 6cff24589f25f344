/*
 * Registers a SpeechPlayer listener that turns playback events into player-widget refreshes
 * through StyleWidgetDesktopRefresh. Start, pause, resume and completion request a full refresh.
 * Progress events request a progress-only refresh, at most once per TICK_INTERVAL_MS and only
 * while playing. While PlayerForegroundTracker reports foreground, each request only sets one of
 * two pending flags, and flushPendingRefresh issues them once the last activity stops. initialize
 * stores the application context and registers the listener, or unregisters it when no widget is
 * installed.
 */
package com.daltetec.com.xichuangzhu.glance.player

import android.app.Application
import android.content.Context
import android.os.SystemClock
import com.daltetec.com.xichuangzhu.XichuangzhuApplication
import com.daltetec.com.xichuangzhu.glance.config.StyleWidgetDesktopRefresh
import com.daltetec.com.xichuangzhu.playback.SpeechPlayer

/**
 * Listens to SpeechPlayer events for the player widget.
 * While playing, progress refreshes are throttled to one per second.
 * Refreshes requested while the app is in the foreground are deferred
 * until the last activity stops.
 */
object PlayerWidgetTicker {

    private const val TICK_INTERVAL_MS = 1000L

    @Volatile
    private var appContext: Context? = null

    @Volatile
    private var lastTickTime = 0L

    @Volatile
    private var pendingProgressRefresh = false

    @Volatile
    private var pendingPlayerRefresh = false

    private var listenerRegistered = false

    private val tickerCallback = object : SpeechPlayer.PlaybackListener {
        override fun onProgress(percent: Int) {
            val ctx = resolveContext() ?: return
            if (!PlayerWidgetUtil.isWidgetInstalled(ctx) || !WidgetInstallChecker.hasSupportedWidgetInstalled(ctx)) return
            if (!queryPlaying()) return
            val now = SystemClock.uptimeMillis()
            // Uptime is unaffected by wall-clock changes. After a tick at 5000, an event at 5999
            // is dropped and one at 6000 passes. The tick time is recorded even when the refresh
            // below only gets deferred.
            if (now - lastTickTime < TICK_INTERVAL_MS) return
            lastTickTime = now
            refreshPausedWidgetNow()
        }

        override fun onComplete(allComplete: Boolean) {
            val ctx = resolveContext() ?: return
            if (!PlayerWidgetUtil.isWidgetInstalled(ctx)) {
                PlayerWidgetUtil.refreshWidgets(ctx)
                return
            }
            refreshPlaybackWidgetNow()
        }

        override fun onStart() {
            refreshPlaybackWidgetNow()
        }

        override fun onPause() {
            // Pause and resume refresh only when the player reports active, while onStart
            // refreshes unconditionally.
            if (!queryActive()) return
            refreshPlaybackWidgetNow()
        }

        override fun onResume() {
            if (!queryActive()) return
            refreshPlaybackWidgetNow()
        }
    }

    @JvmStatic
    fun initialize(context: Context) {
        val applicationContext = context.applicationContext
        appContext = applicationContext
        // appContext is stored before this check, so resolveContext still works after shutdown.
        if (!PlayerWidgetUtil.isWidgetInstalled(applicationContext)) {
            shutdown()
            return
        }
        // A non-Application context skips the tracker, so isForeground stays false and refreshes
        // are never deferred.
        val app = applicationContext as? Application
        if (app != null) {
            PlayerForegroundTracker.register(app)
        }
        registerListener()
    }

    @JvmStatic
    fun start(context: Context) = initialize(context)

    @JvmStatic
    fun shutdown() {
        unregisterListener()
    }

    private fun registerListener() {
        if (listenerRegistered) return
        try {
            SpeechPlayer.getInstance().addPlaybackListener(tickerCallback)
            // The flag is set only after the add succeeds, so a failing getInstance lets a later
            // initialize try again.
            listenerRegistered = true
        } catch (e: Exception) {
        }
    }

    private fun unregisterListener() {
        if (!listenerRegistered) return
        try {
            SpeechPlayer.getInstance().removePlaybackListener(tickerCallback)
        } catch (e: Exception) {
        }
        // The flag is cleared even if removal threw.
        listenerRegistered = false
    }

    private fun refreshPlaybackWidgetNow() {
        val ctx = resolveContext() ?: return
        if (!PlayerWidgetUtil.isWidgetInstalled(ctx)) return
        if (PlayerForegroundTracker.isForeground) {
            pendingPlayerRefresh = true
            return
        }
        StyleWidgetDesktopRefresh.refreshPlayerAsync(ctx)
    }

    private fun refreshPausedWidgetNow() {
        val ctx = resolveContext() ?: return
        if (!PlayerWidgetUtil.isWidgetInstalled(ctx)) return
        if (PlayerForegroundTracker.isForeground) {
            pendingProgressRefresh = true
            return
        }
        StyleWidgetDesktopRefresh.refreshPlayerProgressAsync(ctx)
    }

    private fun resolveContext(): Context? {
        // Falls back to the application singleton when initialize has not run. Any exception
        // yields null, and every caller then skips its refresh.
        return appContext ?: try {
            XichuangzhuApplication.getInstance()
        } catch (e: Exception) {
            null
        }
    }

    /** Called by [PlayerForegroundTracker] when the last activity stops. */
    @JvmStatic
    fun flushPendingRefresh() {
        val ctx = resolveContext() ?: return
        if (!PlayerWidgetUtil.isWidgetInstalled(ctx)) return
        // Each flag is cleared before its call. The progress refresh is issued before the full
        // refresh.
        if (pendingProgressRefresh) {
            pendingProgressRefresh = false
            StyleWidgetDesktopRefresh.refreshPlayerProgressAsync(ctx)
        }
        if (pendingPlayerRefresh) {
            pendingPlayerRefresh = false
            StyleWidgetDesktopRefresh.refreshPlayerAsync(ctx)
        }
    }

    private fun queryPlaying(): Boolean {
        // A failure counts as not playing, so progress events are dropped.
        return try {
            SpeechPlayer.getInstance().isPlaying()
        } catch (e: Exception) {
            false
        }
    }

    private fun queryActive(): Boolean {
        return try {
            SpeechPlayer.getInstance().isActive()
        } catch (e: Exception) {
            false
        }
    }
}
