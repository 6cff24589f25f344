package com.daltetec.com.xichuangzhu.glance.catalog

class PoemVerticalBorderedReceiver : CatalogGlanceReceiver() {
    /**
     * Created once per receiver; glanceAppWidget always holds this same instance.
     */
    private val widget = CatalogStyleVbAppWidget()

    override val glanceAppWidget: CatalogStyleVbAppWidget = widget
}
