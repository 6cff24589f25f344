/*
 * Runs one source-id resolution for a widget config and refreshes both widget groups only when the
 * result is non-blank.
 */
package com.daltetec.com.xichuangzhu.glance.config

import android.content.Context

/**
 * 解析 sourceIds，结果非空时刷新小组件；结束后移除 sig 标记。
 */
suspend fun resolveSourceIdsAndRefresh(app: Context, config: WidgetConfig, sig: String) {
    try {
        val resolved = WidgetSourceOptions.resolveSourceIds(app, config)
        if (resolved.isNotBlank()) {
            StyleWidgetDesktopRefresh.refreshAll(app)
            AppWidgetRefresher.refreshAllWidgets(app)
        }
    } catch (e: Exception) {
        // 解析失败时忽略
    } finally {
        // Done in finally so the sig entry is removed whether resolution succeeds, returns blank
        // or throws.
        WidgetSourceOptions.resolvingKeys.remove(sig)
    }
}
