package com.daltetec.com.xichuangzhu.glance.catalog

class PwVerticalReceiver : CatalogGlanceReceiver() {
    /**
     * Created once per receiver; glanceAppWidget always holds this same instance.
     */
    private val widget = PwVerticalAppWidget()

    override val glanceAppWidget: PwVerticalAppWidget = widget
}
