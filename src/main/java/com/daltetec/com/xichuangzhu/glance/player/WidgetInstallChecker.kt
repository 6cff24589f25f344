/*
 * Answers placement questions by asking AppWidgetManager for the ids bound to each style's
 * registered receiver class. Any style without a receiver, or any lookup that throws, counts as
 * having no widgets.
 */
package com.daltetec.com.xichuangzhu.glance.player

import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context
import com.daltetec.com.xichuangzhu.glance.catalog.StyleWidgetRegistry
import com.daltetec.com.xichuangzhu.glance.catalog.WidgetStyleId

/** 查询桌面上已放置的小组件（按样式的接收器类）。 */
object WidgetInstallChecker {

    /** 带进度条、随播放进度刷新的播放器样式。 */
    private val PROGRESS_STYLES = setOf(
        WidgetStyleId.BK_L,
        WidgetStyleId.AU_L,
        WidgetStyleId.BK_P,
        WidgetStyleId.AU_P,
    )

    /**
     * A style with no registered receiver reports no widgets, as do a thrown exception and a null
     * array.
     */
    private fun idsOf(context: Context, style: WidgetStyleId): IntArray {
        val receiver = StyleWidgetRegistry.getReceiverClass(style) ?: return IntArray(0)
        return try {
            AppWidgetManager.getInstance(context).getAppWidgetIds(ComponentName(context, receiver))
        } catch (e: Exception) {
            IntArray(0)
        } ?: IntArray(0)
    }

    /** 至少放置了一个的样式。 */
    fun installedStyles(context: Context): Set<WidgetStyleId> =
        WidgetStyleId.entries.filter { idsOf(context, it).isNotEmpty() }.toSet()

    /** 已放置的书籍/听书小组件 id。 */
    fun listInstalledWidgets(context: Context): List<Int> =
        WidgetStyleId.entries
            .filter { it.category == "book" || it.category == "audio" }
            .flatMap { idsOf(context, it).toList() }

    /** 已放置、且显示播放进度的播放器小组件 id。 */
    fun listSupportedInstalledWidgets(context: Context): List<Int> =
        PROGRESS_STYLES.flatMap { idsOf(context, it).toList() }

    /**
     * True when at least one BK_L, AU_L, BK_P or AU_P widget is placed.
     */
    fun hasSupportedWidgetInstalled(context: Context): Boolean =
        listSupportedInstalledWidgets(context).isNotEmpty()
}
