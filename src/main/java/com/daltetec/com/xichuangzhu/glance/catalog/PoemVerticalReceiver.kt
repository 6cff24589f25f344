package com.daltetec.com.xichuangzhu.glance.catalog

class PoemVerticalReceiver : CatalogGlanceReceiver() {
    /**
     * Created once per receiver; glanceAppWidget always holds this same instance.
     */
    private val widget = CatalogStyleVAppWidget()

    override val glanceAppWidget: CatalogStyleVAppWidget = widget
}
