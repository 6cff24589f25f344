/*
 * Sets the prefetched ids as the quote filter and redraws the layout; embedded activities also
 * store the updated state under the current style.
 */
package com.daltetec.com.xichuangzhu.glance.config

internal fun applyPrefetchedSourceIds(activity: WidgetConfigActivity, ids: String) {
    activity.setQuoteFilter(ids)
    activity.refreshLayoutStatic()
    if (activity.isEmbedded) {
        activity.getStyleStates()[activity.getStyle()] = activity.getStyleState()
    }
}
