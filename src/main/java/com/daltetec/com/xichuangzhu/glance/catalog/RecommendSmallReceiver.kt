package com.daltetec.com.xichuangzhu.glance.catalog

class RecommendSmallReceiver : CatalogGlanceReceiver() {
    /**
     * Created once per receiver; getAppWidget always returns this same instance.
     */
    private val widget = RecommendSmallWidget()

    override fun getAppWidget(): RecommendSmallWidget = widget
}
