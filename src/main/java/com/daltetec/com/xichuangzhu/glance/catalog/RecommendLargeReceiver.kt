package com.daltetec.com.xichuangzhu.glance.catalog

class RecommendLargeReceiver : CatalogGlanceReceiver() {
    /**
     * Created once per receiver; glanceAppWidget always holds this same instance.
     */
    private val widget = RecommendLargeAppWidget()

    override val glanceAppWidget: RecommendLargeAppWidget = widget
}
