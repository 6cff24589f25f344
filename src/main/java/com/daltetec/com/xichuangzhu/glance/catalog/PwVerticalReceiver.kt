package com.daltetec.com.xichuangzhu.glance.catalog

class PwVerticalReceiver : CatalogGlanceReceiver() {
    /**
     * Created once per receiver; getAppWidget always returns this same instance.
     */
    private val widget = PwVerticalAppWidget()

    override fun getAppWidget(): PwVerticalAppWidget = widget
}
