package com.daltetec.com.xichuangzhu.glance.catalog

class QuoteVerticalShortReceiver : CatalogGlanceReceiver() {
    /**
     * Created once per receiver; glanceAppWidget always holds this same instance.
     */
    private val widget = QuoteVerticalShortAppWidget()

    override val glanceAppWidget: QuoteVerticalShortAppWidget = widget
}
