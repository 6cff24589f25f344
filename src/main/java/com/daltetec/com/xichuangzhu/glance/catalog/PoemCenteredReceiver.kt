package com.daltetec.com.xichuangzhu.glance.catalog

class PoemCenteredReceiver : CatalogGlanceReceiver() {
    /**
     * Created once per receiver; glanceAppWidget always holds this same instance.
     */
    private val widget = CatalogStyleCAppWidget()

    override val glanceAppWidget: CatalogStyleCAppWidget = widget
}
