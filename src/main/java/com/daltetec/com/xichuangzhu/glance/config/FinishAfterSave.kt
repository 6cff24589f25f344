/*
 * Closes the given configuration activity by calling finish on it.
 */
package com.daltetec.com.xichuangzhu.glance.config

internal fun finishAfterSave(activity: WidgetConfigActivity) {
    activity.finish()
}
