package com.daltetec.com.xichuangzhu.glance.catalog

class QuoteMediumReceiver : CatalogGlanceReceiver() {
    /**
     * Created once per receiver; getAppWidget always returns this same instance.
     */
    private val widget = QuoteMediumAppWidget()

    override fun getAppWidget(): QuoteMediumAppWidget = widget
}
