package com.daltetec.com.xichuangzhu.glance.catalog

class QuoteSmallReceiver : CatalogGlanceReceiver() {
    /**
     * Created once per receiver; glanceAppWidget always holds this same instance.
     */
    private val widget = QuoteSmallAppWidget()

    override val glanceAppWidget: QuoteSmallAppWidget = widget
}
