package com.daltetec.com.xichuangzhu.glance.catalog

/**
 * Built once per receiver, so every getAppWidget call returns this same widget.
 */
class LibSolarTermReceiver : CatalogGlanceReceiver() {
    private val widget = TermLockScreenWidget()

    override fun getAppWidget(): TermLockScreenWidget = widget
}
