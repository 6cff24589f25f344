package com.daltetec.com.xichuangzhu.glance.catalog

class QuoteSmallReceiver : CatalogGlanceReceiver() {
    /**
     * Created once per receiver; getAppWidget always returns this same instance.
     */
    private val widget = QuoteSmallAppWidget()

    override fun getAppWidget(): QuoteSmallAppWidget = widget
}
