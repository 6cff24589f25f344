package com.daltetec.com.xichuangzhu.glance.catalog

class PwLargeReceiver : CatalogGlanceReceiver() {
    /**
     * Created once per receiver; getAppWidget always returns this same instance.
     */
    private val widget = CatalogStylePwHLAppWidget()

    override fun getAppWidget(): CatalogStylePwHLAppWidget = widget
}
