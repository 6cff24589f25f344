package com.daltetec.com.xichuangzhu.glance.catalog

class PwLargeReceiver : CatalogGlanceReceiver() {
    /**
     * Created once per receiver; glanceAppWidget always holds this same instance.
     */
    private val widget = CatalogStylePwHLAppWidget()

    override val glanceAppWidget: CatalogStylePwHLAppWidget = widget
}
