package com.daltetec.com.xichuangzhu.glance.catalog

class QuoteVerticalTallReceiver : CatalogGlanceReceiver() {
    /**
     * Created once per receiver; glanceAppWidget always holds this same instance.
     */
    private val widget = QuoteVerticalTallAppWidget()

    override val glanceAppWidget: QuoteVerticalTallAppWidget = widget
}
