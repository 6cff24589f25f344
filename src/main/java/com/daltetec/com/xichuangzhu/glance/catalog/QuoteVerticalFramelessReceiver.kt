package com.daltetec.com.xichuangzhu.glance.catalog

class QuoteVerticalFramelessReceiver : CatalogGlanceReceiver() {
    /**
     * Created once per receiver; getAppWidget always returns this same instance.
     */
    private val widget = QuoteVerticalFramelessAppWidget()

    override fun getAppWidget(): QuoteVerticalFramelessAppWidget = widget
}
