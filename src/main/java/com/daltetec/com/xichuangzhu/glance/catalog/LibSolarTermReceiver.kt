package com.daltetec.com.xichuangzhu.glance.catalog

/**
 * Built once per receiver, so glanceAppWidget always holds this same widget.
 */
class LibSolarTermReceiver : CatalogGlanceReceiver() {
    private val widget = TermLockScreenWidget()

    override val glanceAppWidget: TermLockScreenWidget = widget
}
