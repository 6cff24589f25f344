package com.daltetec.com.xichuangzhu.glance.catalog

class RecommendLargeReceiver : CatalogGlanceReceiver() {
    /**
     * Created once per receiver; getAppWidget always returns this same instance.
     */
    private val widget = RecommendLargeAppWidget()

    override fun getAppWidget(): RecommendLargeAppWidget = widget
}
