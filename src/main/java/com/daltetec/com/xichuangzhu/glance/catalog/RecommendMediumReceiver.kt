package com.daltetec.com.xichuangzhu.glance.catalog

class RecommendMediumReceiver : CatalogGlanceReceiver() {
    /**
     * Created once per receiver; glanceAppWidget always holds this same instance.
     */
    private val widget = RecommendMediumAppWidget()

    override val glanceAppWidget: RecommendMediumAppWidget = widget
}
