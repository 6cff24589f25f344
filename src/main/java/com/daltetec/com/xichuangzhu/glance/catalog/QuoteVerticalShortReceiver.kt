package com.daltetec.com.xichuangzhu.glance.catalog

class QuoteVerticalShortReceiver : CatalogGlanceReceiver() {
    /**
     * Created once per receiver; getAppWidget always returns this same instance.
     */
    private val widget = QuoteVerticalShortAppWidget()

    override fun getAppWidget(): QuoteVerticalShortAppWidget = widget
}
