package com.daltetec.com.xichuangzhu.glance.catalog

class PoemVerticalReceiver : CatalogGlanceReceiver() {
    /**
     * Created once per receiver; getAppWidget always returns this same instance.
     */
    private val widget = CatalogStyleVAppWidget()

    override fun getAppWidget(): CatalogStyleVAppWidget = widget
}
