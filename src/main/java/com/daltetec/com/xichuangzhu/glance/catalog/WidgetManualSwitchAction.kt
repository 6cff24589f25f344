/*
 * Handles a tap that manually switches a widget. The Glance id is turned into an app widget id,
 * and that id is turned into the provider class name and then into a registered style; the action
 * stops quietly if any of these lookups fails. It then records a generation for the widget. When
 * the stored style is in the gallery category, it reloads gallery content on the IO dispatcher,
 * and last it refreshes the instance with the registry style.
 */
package com.daltetec.com.xichuangzhu.glance.catalog

import android.appwidget.AppWidgetManager
import android.content.Context
import androidx.glance.GlanceId
import androidx.glance.action.ActionParameters
import androidx.glance.appwidget.GlanceAppWidgetManager
import androidx.glance.appwidget.action.ActionCallback
import com.daltetec.com.xichuangzhu.glance.config.StyleWidgetDesktopRefresh
import com.daltetec.com.xichuangzhu.glance.config.WidgetGalleryStore
import com.daltetec.com.xichuangzhu.glance.config.WidgetManualGenStore
import com.daltetec.com.xichuangzhu.glance.config.WidgetStyleStore
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** 手动切换：记录本次操作，图库样式时重新加载图库，然后按组件自身样式刷新。 */
class WidgetManualSwitchAction : ActionCallback {
    override suspend fun onAction(
        context: Context,
        glanceId: GlanceId,
        parameters: ActionParameters,
    ) {
        val wid = try {
            GlanceAppWidgetManager(context).getAppWidgetId(glanceId)
        } catch (_: Exception) {
            return
        }
        // A non-positive id is treated as unresolved, so nothing is recorded or refreshed.
        if (wid <= 0) return
        val className = try {
            val am = AppWidgetManager.getInstance(context)
            @Suppress("DEPRECATION")
            am.getAppWidgetInfo(wid)?.provider?.className
        } catch (_: Exception) {
            null
        }
        // A null lookup result ends the action before any generation is recorded.
        val style = StyleWidgetRegistry.findStyleByClassName(className) ?: return
        WidgetManualGenStore.recordGeneration(context, wid)
        // 已分配的样式只用于判断是否为图库；刷新仍使用组件注册的样式
        val assigned = WidgetStyleStore.getWidgetStyle(context, wid) ?: style
        if (assigned.category == "gallery") {
            val cfg = WidgetStyleStore.loadConfig(context, assigned, wid)
            withContext(Dispatchers.IO) {
                // Gallery errors are swallowed, so the refresh below still runs.
                try {
                    WidgetGalleryStore.ensure(context, cfg, wid)
                } catch (_: Exception) {
                }
            }
        }
        StyleWidgetDesktopRefresh.applyInstanceAsync(context, wid, style, false)
    }
}
