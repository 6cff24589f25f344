package com.daltetec.com.xichuangzhu.glance.catalog

class PoemDefaultReceiver : CatalogGlanceReceiver() {
    /**
     * Created once per receiver; glanceAppWidget always holds this same instance.
     */
    private val widget = CatalogStyleDAppWidget()

    override val glanceAppWidget: CatalogStyleDAppWidget = widget
}
