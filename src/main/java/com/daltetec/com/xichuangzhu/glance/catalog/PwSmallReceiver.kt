package com.daltetec.com.xichuangzhu.glance.catalog

class PwSmallReceiver : CatalogGlanceReceiver() {
    /**
     * Created once per receiver; getAppWidget always returns this same instance.
     */
    private val widget = PwSmallAppWidget()

    override fun getAppWidget(): PwSmallAppWidget = widget
}
