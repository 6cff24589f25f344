package com.daltetec.com.xichuangzhu.glance.catalog

class QuoteHorizontalReceiver : CatalogGlanceReceiver() {
    /**
     * Created once per receiver; glanceAppWidget always holds this same instance.
     */
    private val widget = QuoteHorizontalAppWidget()

    override val glanceAppWidget: QuoteHorizontalAppWidget = widget
}
