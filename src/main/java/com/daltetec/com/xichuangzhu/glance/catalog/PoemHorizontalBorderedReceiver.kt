package com.daltetec.com.xichuangzhu.glance.catalog

class PoemHorizontalBorderedReceiver : CatalogGlanceReceiver() {
    /**
     * Created once per receiver; glanceAppWidget always holds this same instance.
     */
    private val widget = CatalogStyleHbAppWidget()

    override val glanceAppWidget: CatalogStyleHbAppWidget = widget
}
