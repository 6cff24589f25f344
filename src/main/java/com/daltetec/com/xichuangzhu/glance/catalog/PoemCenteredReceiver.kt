package com.daltetec.com.xichuangzhu.glance.catalog

class PoemCenteredReceiver : CatalogGlanceReceiver() {
    /**
     * Created once per receiver; getAppWidget always returns this same instance.
     */
    private val widget = CatalogStyleCAppWidget()

    override fun getAppWidget(): CatalogStyleCAppWidget = widget
}
