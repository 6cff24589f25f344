package com.daltetec.com.xichuangzhu.glance.catalog

class QuoteMediumReceiver : CatalogGlanceReceiver() {
    /**
     * Created once per receiver; glanceAppWidget always holds this same instance.
     */
    private val widget = QuoteMediumAppWidget()

    override val glanceAppWidget: QuoteMediumAppWidget = widget
}
