package com.daltetec.com.xichuangzhu.glance.catalog

class RecommendSmallReceiver : CatalogGlanceReceiver() {
    /**
     * Created once per receiver; glanceAppWidget always holds this same instance.
     */
    private val widget = RecommendSmallWidget()

    override val glanceAppWidget: RecommendSmallWidget = widget
}
