package com.daltetec.com.xichuangzhu.glance.catalog

class QuoteVerticalFramelessReceiver : CatalogGlanceReceiver() {
    /**
     * Created once per receiver; glanceAppWidget always holds this same instance.
     */
    private val widget = QuoteVerticalFramelessAppWidget()

    override val glanceAppWidget: QuoteVerticalFramelessAppWidget = widget
}
