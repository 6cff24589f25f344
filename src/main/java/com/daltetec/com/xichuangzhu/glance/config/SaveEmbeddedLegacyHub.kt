/*
 * Unless the activity is already finishing, writes each resolved style config into the activity's
 * state map and the style store, then requests a widget update and closes.
 */
package com.daltetec.com.xichuangzhu.glance.config

import com.daltetec.com.xichuangzhu.glance.catalog.WidgetStyleId

internal fun saveEmbeddedLegacyHub(activity: WidgetConfigActivity, resolved: Map<WidgetStyleId, WidgetConfig>) {
    if (activity.isFinishing) return
    for ((widgetStyle, state) in resolved) {
        activity.getStyleStates()[widgetStyle] = state
        WidgetStyleStore.applyStyleConfig(activity, widgetStyle, state)
    }
    activity.requestWidgetUpdate()
    activity.finish()
}
