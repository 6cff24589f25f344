/*
 * Catalog receiver exposing PcHMWidget, created when the receiver is constructed.
 */
package com.daltetec.com.xichuangzhu.glance.catalog

class CalendarMediumReceiver : CatalogGlanceReceiver() {
    override val glanceAppWidget = PcHMWidget()
}
