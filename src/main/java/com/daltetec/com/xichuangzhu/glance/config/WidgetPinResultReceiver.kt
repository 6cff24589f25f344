/*
 * Clears the pending pin state when the widget-pin success broadcast arrives, and ignores a null
 * intent or any other action.
 */
package com.daltetec.com.xichuangzhu.glance.config

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

class WidgetPinResultReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent?) {
        if (intent?.action != "com.daltetec.com.xichuangzhu.action.WIDGET_PIN_SUCCESS") return
        WidgetPinHint.clearPendingPin()
    }
}
