/*
 * Suspends to load a category's gallery tags, then stops refreshing and shows them as choices,
 * unless the activity is already finishing.
 */
package com.daltetec.com.xichuangzhu.glance.config

internal suspend fun prefetchGalleryTags(categoryKey: String, activity: WidgetConfigActivity) {
    val tags = WidgetGalleryStore.loadTags(categoryKey)
    if (activity.isFinishing) return
    activity.setRefreshing(false)
    activity.setChoices(tags)
    activity.refreshPreviewStatic()
}
