package com.daltetec.com.xichuangzhu.glance.catalog

/**
 * Built once per receiver, so every getAppWidget call returns this same widget.
 */
class LibDynastyReceiver : CatalogGlanceReceiver() {
    private val widget = DynLockScreenWidget()

    override fun getAppWidget(): DynLockScreenWidget = widget
}
