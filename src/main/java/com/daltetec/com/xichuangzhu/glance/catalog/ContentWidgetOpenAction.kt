/*
 * Handles a tap on a content widget and opens the matching content. It works out the widget id and
 * the click category, then loads that widget's saved click target. For gallery clicks with no
 * stored raw, it tries to fill the raw in and saves the target back. It then gets a request code
 * and passes the category, the code and the gallery raw to
 * ContentWidgetGateActivity.resolveAndLaunch.
 */
package com.daltetec.com.xichuangzhu.glance.catalog

import android.appwidget.AppWidgetManager
import android.content.Context
import androidx.glance.GlanceId
import androidx.glance.action.ActionParameters
import androidx.glance.appwidget.GlanceAppWidgetManager
import androidx.glance.appwidget.action.ActionCallback
import com.daltetec.com.xichuangzhu.glance.config.WidgetGalleryStore
import com.daltetec.com.xichuangzhu.glance.config.WidgetStyleStore

class ContentWidgetOpenAction : ActionCallback {
    companion object {
        private val contentCategories = setOf("quote", "poem")

        /**
         * Both parameters are optional: a missing widget id is looked up from the GlanceId, and a
         * blank category falls back to the stored target's category.
         */
        val widgetIdKey = ActionParameters.Key<Int>("xcz_content_widget_id")
        val categoryKey = ActionParameters.Key<String>("xcz_content_category")
    }

    override suspend fun onAction(context: Context, glanceId: GlanceId, parameters: ActionParameters) {
        // If the lookup throws, the id becomes 0, which equals INVALID_APPWIDGET_ID, so the tap is
        // ignored.
        val widgetId = parameters[widgetIdKey]
            ?: try {
                GlanceAppWidgetManager(context).getAppWidgetId(glanceId)
            } catch (e: Exception) {
                0
            }
        if (widgetId == AppWidgetManager.INVALID_APPWIDGET_ID) return

        val categoryRaw = parameters[categoryKey].orEmpty()
        val category = if (categoryRaw.isBlank()) {
            WidgetClickTargetStore.load(context, widgetId).category
        } else {
            categoryRaw
        }

        // Held in a var so the gallery branch can swap in an updated copy, which every later step
        // then uses.
        var target = WidgetClickTargetStore.load(context, widgetId)
        // 画廊点击且缺少 raw 时，在进入 ContentWidgetGateActivity 之前补齐完整 raw 并写回；
        // 失败则留空。
        if (category == "gallery" && target.galleryRaw.isBlank()) {
            val styleId = WidgetStyleStore.getWidgetStyle(context, widgetId)
            // With no style id, only the stored galleryItemId can locate the raw. If that id is
            // blank or the fetch gives nothing, the target is left unchanged.
            if (styleId == null) {
                val gid = target.galleryItemId
                if (gid.isNotBlank()) {
                    val resolved = WidgetGalleryStore.fetchRawById(gid)
                    if (!resolved.isNullOrBlank()) {
                        target = target.copy(galleryRaw = resolved)
                        WidgetClickTargetStore.save(context, widgetId, target)
                    }
                }
            } else {
                val config = WidgetStyleStore.loadConfig(context, styleId, widgetId)
                val resolved = WidgetGalleryStore.resolveItem(context, config, widgetId)
                // Uses the resolved item's JSON first; if that is blank, it fetches by the
                // resolved item id, or by the stored id when that is blank too.
                val raw = resolved.rawJson.ifBlank {
                    WidgetGalleryStore.fetchRawById(
                        resolved.itemId.ifBlank { target.galleryItemId }
                    )
                }
                if (!raw.isNullOrBlank()) {
                    target = target.copy(
                        galleryItemId = resolved.itemId.ifBlank { target.galleryItemId },
                        galleryRaw = raw,
                    )
                    WidgetClickTargetStore.save(context, widgetId, target)
                }
            }
        }
        // quote/poem 分类由 WidgetPoetryClickResolver 保存选择；其他分类由 ContentWidgetGateActivity 计算请求码。
        val requestCode = if (category in contentCategories) {
            WidgetPoetryClickResolver.saveSelection(context, widgetId, category, target)
        } else {
            ContentWidgetGateActivity.requestCodeFor(context, widgetId, target.workId, target.reviewId)
        }
        ContentWidgetGateActivity.resolveAndLaunch(context, category, requestCode, target.galleryRaw)
    }
}
