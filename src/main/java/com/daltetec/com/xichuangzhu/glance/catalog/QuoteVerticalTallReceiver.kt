package com.daltetec.com.xichuangzhu.glance.catalog

class QuoteVerticalTallReceiver : CatalogGlanceReceiver() {
    /**
     * Created once per receiver; getAppWidget always returns this same instance.
     */
    private val widget = QuoteVerticalTallAppWidget()

    override fun getAppWidget(): QuoteVerticalTallAppWidget = widget
}
