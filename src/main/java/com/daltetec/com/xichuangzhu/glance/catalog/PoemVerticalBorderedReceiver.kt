package com.daltetec.com.xichuangzhu.glance.catalog

class PoemVerticalBorderedReceiver : CatalogGlanceReceiver() {
    /**
     * Created once per receiver; getAppWidget always returns this same instance.
     */
    private val widget = CatalogStyleVbAppWidget()

    override fun getAppWidget(): CatalogStyleVbAppWidget = widget
}
