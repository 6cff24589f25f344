package com.daltetec.com.xichuangzhu.glance.catalog

class PoemDefaultReceiver : CatalogGlanceReceiver() {
    /**
     * Created once per receiver; getAppWidget always returns this same instance.
     */
    private val widget = CatalogStyleDAppWidget()

    override fun getAppWidget(): CatalogStyleDAppWidget = widget
}
