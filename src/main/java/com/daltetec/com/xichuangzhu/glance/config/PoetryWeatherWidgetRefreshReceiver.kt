/*
 * Listens for two broadcast actions and, for either one, passes the application context to
 * StyleWidgetDesktopRefresh.refreshAll; any other or missing action is ignored.
 */
package com.daltetec.com.xichuangzhu.glance.config

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log

class PoetryWeatherWidgetRefreshReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent?) {
        try {
            when (intent?.action) {
                "com.daltetec.xcz.POETRY_WEATHER_THEME",
                "com.daltetec.xcz.POETRY_WEATHER_CALENDAR" -> {
                    StyleWidgetDesktopRefresh.refreshAll(context.applicationContext)
                }
            }
        } catch (e: RuntimeException) {
            // A RuntimeException thrown during the refresh is logged as a warning and swallowed,
            // so it does not escape onReceive.
            Log.w("PoetryWeatherWidget", "refresh failed", e)
        }
    }
}
