package com.daltetec.com.xichuangzhu.glance.catalog

class PwSmallReceiver : CatalogGlanceReceiver() {
    /**
     * Created once per receiver; glanceAppWidget always holds this same instance.
     */
    private val widget = PwSmallAppWidget()

    override val glanceAppWidget: PwSmallAppWidget = widget
}
