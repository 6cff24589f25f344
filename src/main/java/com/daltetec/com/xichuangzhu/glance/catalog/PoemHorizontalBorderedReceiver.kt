package com.daltetec.com.xichuangzhu.glance.catalog

class PoemHorizontalBorderedReceiver : CatalogGlanceReceiver() {
    /**
     * Created once per receiver; getAppWidget always returns this same instance.
     */
    private val widget = CatalogStyleHbAppWidget()

    override fun getAppWidget(): CatalogStyleHbAppWidget = widget
}
