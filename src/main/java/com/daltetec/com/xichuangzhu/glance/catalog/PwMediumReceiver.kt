package com.daltetec.com.xichuangzhu.glance.catalog

class PwMediumReceiver : CatalogGlanceReceiver() {
    /**
     * Created once per receiver; glanceAppWidget always holds this same instance.
     */
    private val widget = CatalogStylePwHMAppWidget()

    override val glanceAppWidget: CatalogStylePwHMAppWidget = widget
}
