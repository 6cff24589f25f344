package com.daltetec.com.xichuangzhu.glance.catalog

/**
 * Built once per receiver, so glanceAppWidget always holds this same widget.
 */
class LibDynastyReceiver : CatalogGlanceReceiver() {
    private val widget = DynLockScreenWidget()

    override val glanceAppWidget: DynLockScreenWidget = widget
}
