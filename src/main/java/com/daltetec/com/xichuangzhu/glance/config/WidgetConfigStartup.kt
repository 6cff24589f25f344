/*
 * Refreshes the live preview when the style state has any source, otherwise only the static
 * layout; does nothing if finishing.
 */
package com.daltetec.com.xichuangzhu.glance.config

internal fun runStartupCheck(activity: WidgetConfigActivity) {
    if (activity.isFinishing) return
    if (WidgetSourceOptions.hasAnySource(activity.getStyleState())) {
        activity.refreshPreview()
    } else {
        activity.refreshLayoutStatic()
    }
}
