/*
 * Remembers, for each placed widget id, which content style a recommend-shell widget shows,
 * storing the style key in private SharedPreferences. bind checks the shell and family before
 * writing, storedKey and styleOf read the key back, and unbind deletes it. allWidgetIds gathers
 * the instances hosted by the three shell receivers, and widgetIdsFor filters them by stored
 * style. styleOfWidget maps an id to its shell, either from the binding or from the receiver that
 * hosts it.
 */
package com.daltetec.com.xichuangzhu.glance.config

import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context
import com.daltetec.com.xichuangzhu.glance.catalog.StyleWidgetRegistry
import com.daltetec.com.xichuangzhu.glance.catalog.WidgetStyleId

/**
 * 通用小组件桶：底壳固定为各推荐尺寸启动器（R-S/R-M/R-L），
 * 用户选择的内容样式存入 SharedPreferences，按 appWidgetId 持久化。
 */
object UniversalWidgetStore {
    private const val PREFS_NAME = "xcz_universal_widget_v1"

    /**
     * The order is S, M, L. allWidgetIds concatenates ids in this order, and styleOfWidget returns
     * the first shell whose receiver hosts an id.
     */
    private val RECOMMEND_STYLES = listOf(
        WidgetStyleId.REC_S,
        WidgetStyleId.REC_M,
        WidgetStyleId.REC_L,
    )

    /**
     * There is one entry per widget; for example, id 42 is stored under "uw_42".
     */
    private fun prefKey(appWidgetId: Int) = "uw_$appWidgetId"

    fun allWidgetIds(context: Context): List<Int> {
        val app = context.applicationContext
        val manager = AppWidgetManager.getInstance(app)
        return RECOMMEND_STYLES.flatMap { style ->
            val receiver = StyleWidgetRegistry.getReceiverClass(style) ?: return@flatMap emptyList()
            manager.getAppWidgetIds(ComponentName(app, receiver)).toList()
        }
    }

    /**
     * Unbound ids, and stored keys that findByKey cannot resolve, give null, so they never match
     * the target.
     */
    fun widgetIdsFor(context: Context, target: WidgetStyleId): List<Int> =
        allWidgetIds(context).filter { styleOf(context, it) == target }

    /** @return false 当 [shell] 与 [target] 不在同一尺寸族 */
    fun bind(context: Context, appWidgetId: Int, target: WidgetStyleId, shell: WidgetStyleId): Boolean {
        // Ids of zero or below are refused, and so is any shell whose category is not "recommend".
        if (appWidgetId <= 0 || shell.category != "recommend") return false
        if (WidgetHubFamily.familyOf(target) != WidgetHubFamily.familyOf(shell)) return false
        // apply() updates the in-memory prefs at once and writes to disk later, so a following
        // styleOf already sees the new key.
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            .edit()
            .putString(prefKey(appWidgetId), target.key)
            .apply()
        return true
    }

    fun styleOf(context: Context, appWidgetId: Int): WidgetStyleId? =
        storedKey(context, appWidgetId)?.let { WidgetStyleId.findByKey(it) }

    fun storedKey(context: Context, appWidgetId: Int): String? {
        if (appWidgetId <= 0) return null
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            .getString(prefKey(appWidgetId), null)
            ?.takeIf { it.isNotBlank() }
    }

    fun unbind(context: Context, appWidgetId: Int) {
        if (appWidgetId <= 0) return
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            .edit()
            .remove(prefKey(appWidgetId))
            .apply()
    }

    /** 小组件实例对应的推荐壳样式；未绑定时按宿主壳查找，找不到返回 null */
    fun styleOfWidget(context: Context, appWidgetId: Int): WidgetStyleId? {
        if (appWidgetId <= 0) return null
        // A stored binding wins; for example, a MEDIUM-family style yields REC_M no matter which
        // receiver hosts the id.
        styleOf(context, appWidgetId)?.let { return recommendStyleFor(it) }
        val app = context.applicationContext
        val manager = AppWidgetManager.getInstance(app)
        for (style in RECOMMEND_STYLES) {
            val receiver = StyleWidgetRegistry.getReceiverClass(style) ?: continue
            if (manager.getAppWidgetIds(ComponentName(app, receiver)).contains(appWidgetId)) {
                return style
            }
        }
        return null
    }

    /**
     * SMALL and COMPACT share the REC_S shell.
     */
    fun recommendStyleFor(bound: WidgetStyleId): WidgetStyleId = when (WidgetHubFamily.familyOf(bound)) {
        WidgetHubFamily.SMALL, WidgetHubFamily.COMPACT -> WidgetStyleId.REC_S
        WidgetHubFamily.MEDIUM -> WidgetStyleId.REC_M
        WidgetHubFamily.LARGE -> WidgetStyleId.REC_L
    }
}
