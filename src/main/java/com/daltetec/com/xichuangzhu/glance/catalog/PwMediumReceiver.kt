package com.daltetec.com.xichuangzhu.glance.catalog

class PwMediumReceiver : CatalogGlanceReceiver() {
    /**
     * Created once per receiver; getAppWidget always returns this same instance.
     */
    private val widget = CatalogStylePwHMAppWidget()

    override fun getAppWidget(): CatalogStylePwHMAppWidget = widget
}
