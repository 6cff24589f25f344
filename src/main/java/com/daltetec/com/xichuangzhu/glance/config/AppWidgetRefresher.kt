/*
 * Asks the system to rerun the update for every placed widget of five provider classes, sending
 * each provider its own explicit update broadcast. refreshAllWidgets resolves the application
 * context and AppWidgetManager once. sendUpdateBroadcast then looks up each provider's placed ids
 * and skips providers that have none, so each onUpdate receives all of its own ids in one call.
 */
package com.daltetec.com.xichuangzhu.glance.config

import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import com.daltetec.com.xichuangzhu.miui.XCZAppWidgetMiui2
import com.daltetec.com.xichuangzhu.miui.XCZAppWidgetMiui4
import com.daltetec.com.xichuangzhu.widget.XCZAppWidget
import com.daltetec.com.xichuangzhu.widget.XCZAppWidgetO
import com.daltetec.com.xichuangzhu.widget.XCZAppWidgetT

/**
 * 通过广播触发传统 [AppWidgetProvider] 走完整 onUpdate。
 */
object AppWidgetRefresher {

    @JvmStatic
    fun refreshAllWidgets(context: Context) {
        // The application context keeps the ComponentName and the broadcast independent of the
        // calling activity.
        val app = context.applicationContext
        val manager = AppWidgetManager.getInstance(app)
        sendUpdateBroadcast(app, manager, XCZAppWidget::class.java)
        sendUpdateBroadcast(app, manager, XCZAppWidgetO::class.java)
        sendUpdateBroadcast(app, manager, XCZAppWidgetT::class.java)
        sendUpdateBroadcast(app, manager, XCZAppWidgetMiui2::class.java)
        sendUpdateBroadcast(app, manager, XCZAppWidgetMiui4::class.java)
    }

    private fun sendUpdateBroadcast(
        context: Context,
        manager: AppWidgetManager,
        providerClass: Class<*>,
    ) {
        val component = ComponentName(context, providerClass)
        val ids = manager.getAppWidgetIds(component)
        // A provider with no placed instances gets no broadcast, so onUpdate is never called with
        // an empty id array.
        if (ids.isEmpty()) return
        context.sendBroadcast(
            Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).apply {
                // Setting the component makes the intent explicit, so only this provider receives
                // it.
                setComponent(component)
                putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids)
            },
        )
    }
}
