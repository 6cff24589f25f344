/*
 * Runs the widget lifecycle for one catalog style, persisting each widget's style and config and
 * then scheduling refreshes by category. Update broadcasts that carry ids are moved off the main
 * thread in onReceive, where publishBeforeGlance saves state, renders each widget through Glance
 * and falls back to WidgetFacePublisher if that fails. Any other action, and any update without
 * ids, goes to the base receiver and from there to onUpdate. The category decides the follow-up
 * work: gallery styles reload when the app is in the foreground, and book or audio styles restart
 * the player ticker.
 */
package com.daltetec.com.xichuangzhu.glance.catalog

import android.appwidget.AppWidgetManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import androidx.glance.appwidget.GlanceAppWidgetManager
import androidx.glance.appwidget.GlanceAppWidgetReceiver
import com.daltetec.com.xichuangzhu.glance.config.StyleWidgetDesktopRefresh
import com.daltetec.com.xichuangzhu.glance.config.UniversalWidgetStore
import com.daltetec.com.xichuangzhu.glance.config.WidgetFacePublisher
import com.daltetec.com.xichuangzhu.glance.config.WidgetGalleryStore
import com.daltetec.com.xichuangzhu.glance.config.WidgetStartupGate
import com.daltetec.com.xichuangzhu.glance.config.WidgetStyleStore
import com.daltetec.com.xichuangzhu.glance.player.PlayerWidgetTicker
import com.daltetec.com.xichuangzhu.glance.player.PlayerWidgetUtil
import com.daltetec.com.xichuangzhu.glance.refresh.WidgetRefreshScheduler
import kotlinx.coroutines.runBlocking

/**
 * Subclasses supply only glanceAppWidget; its style's key and category select every store key and
 * refresh branch below.
 */
abstract class CatalogGlanceReceiver : GlanceAppWidgetReceiver() {
    abstract override val glanceAppWidget: CatalogGlanceAppWidget

    // Update broadcasts with widget ids are handled on the publisher's worker;
    // goAsync keeps the broadcast alive until that work is done.
    override fun onReceive(context: Context, intent: Intent) {
        if (intent.action != AppWidgetManager.ACTION_APPWIDGET_UPDATE) {
            super.onReceive(context, intent)
            return
        }
        val ids = intent.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS)
        // A missing or empty id array leaves nothing to publish, so the base receiver handles it
        // synchronously.
        if (ids == null || ids.isEmpty()) {
            super.onReceive(context, intent)
            return
        }
        val pending = try {
            // If goAsync throws, the broadcast is handled synchronously by the base receiver
            // instead, which reaches onUpdate.
            goAsync()
        } catch (e: RuntimeException) {
            Log.w(LOG_TAG, "goAsync unavailable", e)
            super.onReceive(context, intent)
            return
        }
        // The submitted task outlives this call, so it keeps the application context rather than
        // the receiver's.
        val appContext = context.applicationContext
        WidgetFacePublisher.submitTask {
            try {
                publishBeforeGlance(appContext, ids)
            } finally {
                // Finishing is wrapped separately so that a second finish on the pending result is
                // only logged and never escapes the finally block.
                try {
                    pending.finish()
                } catch (e: IllegalStateException) {
                    Log.w(LOG_TAG, "widget update broadcast already finished", e)
                }
            }
        }
    }

    /**
     * Update broadcasts with ids skip this method whenever goAsync succeeds, because onReceive
     * then returns without calling super; the same steps are repeated in publishBeforeGlance.
     */
    override fun onUpdate(
        context: Context,
        appWidgetManager: AppWidgetManager,
        appWidgetIds: IntArray,
    ) {
        val style = glanceAppWidget.style
        for (id in appWidgetIds) {
            WidgetStyleStore.saveWidgetStyle(context, id, style)
            // A config is seeded from the style default only when the widget has none, so a saved
            // per-widget config survives later updates.
            if (WidgetStyleStore.readWidgetConfig(context, id) == null) {
                WidgetStyleStore.saveWidgetConfig(
                    context,
                    id,
                    WidgetStyleStore.readStyleConfig(context, style),
                )
            }
        }
        super.onUpdate(context, appWidgetManager, appWidgetIds)
        // The "seed_" key is built as in publishBeforeGlance, so both paths name the same deferred
        // refresh for a style.
        WidgetStartupGate.scheduleDelayed(context, "seed_${style.key}") {
            for (id in appWidgetIds) {
                StyleWidgetDesktopRefresh.refreshWidget(context, id)
            }
        }
        if (style.category == "gallery") {
            WidgetStartupGate.runWhenForeground {
                for (id in appWidgetIds) {
                    val config = WidgetStyleStore.loadConfig(context, style, id)
                    WidgetGalleryStore.refreshAsync(context, config, id)
                }
            }
        }
        if (style.category == "book" || style.category == "audio") {
            // Book and audio styles share the single "player_refresh" key, and the installed check
            // runs inside the block because a widget may be gone by the time it executes.
            WidgetStartupGate.runCoalesced(context, "player_refresh") {
                if (PlayerWidgetUtil.isWidgetInstalled(context)) {
                    PlayerWidgetTicker.initialize(context)
                    StyleWidgetDesktopRefresh.refreshAll(context)
                }
            }
        }
    }

    override fun onAppWidgetOptionsChanged(
        context: Context,
        appWidgetManager: AppWidgetManager,
        appWidgetId: Int,
        newOptions: Bundle,
    ) {
        // The base handler runs first, then only the resized or reconfigured widget is redrawn.
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions)
        StyleWidgetDesktopRefresh.refreshWidget(context, appWidgetId)
    }

    override fun onDeleted(context: Context, appWidgetIds: IntArray) {
        super.onDeleted(context, appWidgetIds)
        // Every per-widget store is cleared for each deleted id, and only recommend styles also
        // unbind from UniversalWidgetStore.
        for (id in appWidgetIds) {
            WidgetStyleStore.clearWidgetConfig(context, id)
            WidgetFacePublisher.removeFace(context, id)
            WidgetClickTargetStore.clear(context, id)
            if (glanceAppWidget.style.category == "recommend") {
                UniversalWidgetStore.unbind(context, id)
            }
        }
        if (glanceAppWidget.style.category == "book" || glanceAppWidget.style.category == "audio") {
            // The player ticker keeps running only while some player widget is still installed and
            // is shut down otherwise.
            if (PlayerWidgetUtil.isWidgetInstalled(context)) {
                PlayerWidgetTicker.initialize(context)
            } else {
                PlayerWidgetTicker.shutdown()
            }
        }
    }

    override fun onEnabled(context: Context) {
        super.onEnabled(context)
        // Periodic refresh scheduling is sent to the publisher's worker instead of running on the
        // main thread.
        WidgetFacePublisher.submitTask {
            WidgetRefreshScheduler.schedulePeriodicRefresh(context.applicationContext)
        }
    }

    /**
     * Runs on the publisher worker while goAsync holds the broadcast open, so the blocking Glance
     * updates below delay finish until they end.
     */
    private fun publishBeforeGlance(context: Context, ids: IntArray) {
        val style = glanceAppWidget.style
        for (id in ids) {
            WidgetStyleStore.saveWidgetStyle(context, id, style)
            if (WidgetStyleStore.readWidgetConfig(context, id) == null) {
                WidgetStyleStore.saveWidgetConfig(
                    context,
                    id,
                    WidgetStyleStore.readStyleConfig(context, style),
                )
            }
        }
        // runBlocking waits for every Glance update. A failure for one id is logged and that
        // widget is published by WidgetFacePublisher, while the loop goes on to the next id.
        runBlocking {
            val glance = GlanceAppWidgetManager(context)
            for (id in ids) {
                try {
                    // Maps the platform app widget id to Glance's id before updating.
                    val glanceId = glance.getGlanceIdBy(id)
                    glanceAppWidget.update(context, glanceId)
                } catch (e: Exception) {
                    Log.w(LOG_TAG, "glance update $id failed", e)
                    WidgetFacePublisher.publish(context, style, id)
                }
            }
        }
        WidgetStartupGate.scheduleDelayed(context, "seed_${style.key}") {
            for (id in ids) {
                StyleWidgetDesktopRefresh.refreshWidget(context, id)
            }
        }
        if (style.category == "gallery") {
            WidgetStartupGate.runWhenForeground {
                for (id in ids) {
                    val config = WidgetStyleStore.loadConfig(context, style, id)
                    WidgetGalleryStore.refreshAsync(context, config, id)
                }
            }
        }
        if (style.category == "book" || style.category == "audio") {
            WidgetStartupGate.runCoalesced(context, "player_refresh") {
                if (PlayerWidgetUtil.isWidgetInstalled(context)) {
                    PlayerWidgetTicker.initialize(context)
                    StyleWidgetDesktopRefresh.refreshAll(context)
                }
            }
        }
    }

    companion object {
        private const val LOG_TAG = "CatalogGlance"
    }
}
