/*
 * Catalog receiver whose hosted Glance widget is PcHSWidget, one per instance.
 */
package com.daltetec.com.xichuangzhu.glance.catalog

class CalendarSmallReceiver : CatalogGlanceReceiver() {
    override val glanceAppWidget = PcHSWidget()
}
