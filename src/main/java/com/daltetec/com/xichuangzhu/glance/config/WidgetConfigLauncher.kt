/*
 * Refreshes all placed widgets and then calls the quote and poem filter describers. It also builds
 * intents that open the config screen for the legacy P and Q styles.
 */
package com.daltetec.com.xichuangzhu.glance.config

import android.app.Activity
import android.content.Intent
import com.daltetec.com.xichuangzhu.glance.catalog.WidgetStyleId

/** 刷新桌面小组件，并创建传统 Widget 配置页的 Intent */
object WidgetConfigLauncher {

    @JvmStatic
    fun refreshWidgets(activity: Activity) {
        AppWidgetRefresher.refreshAllWidgets(activity)
        // Runs after the update broadcasts are sent, and its results are not used here.
        WidgetContentLoader.describeQuoteFilters(activity)
        WidgetContentLoader.describePoemFilters(activity)
    }

    @JvmStatic
    fun createLegacyPIntent(activity: Activity): Intent =
        WidgetConfigActivity.createIntent(activity, WidgetStyleId.LEGACY_P)

    @JvmStatic
    fun createLegacyQIntent(activity: Activity): Intent =
        WidgetConfigActivity.createIntent(activity, WidgetStyleId.LEGACY_Q)
}
