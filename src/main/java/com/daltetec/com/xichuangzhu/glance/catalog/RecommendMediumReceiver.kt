package com.daltetec.com.xichuangzhu.glance.catalog

class RecommendMediumReceiver : CatalogGlanceReceiver() {
    /**
     * Created once per receiver; getAppWidget always returns this same instance.
     */
    private val widget = RecommendMediumAppWidget()

    override fun getAppWidget(): RecommendMediumAppWidget = widget
}
