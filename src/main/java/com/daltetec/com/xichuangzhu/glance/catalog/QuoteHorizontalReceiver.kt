package com.daltetec.com.xichuangzhu.glance.catalog

class QuoteHorizontalReceiver : CatalogGlanceReceiver() {
    /**
     * Created once per receiver; getAppWidget always returns this same instance.
     */
    private val widget = QuoteHorizontalAppWidget()

    override fun getAppWidget(): QuoteHorizontalAppWidget = widget
}
