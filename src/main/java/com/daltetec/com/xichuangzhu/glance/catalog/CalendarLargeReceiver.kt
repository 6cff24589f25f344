/*
 * Catalog receiver whose hosted Glance widget is PcHLWidget, one per instance.
 */
package com.daltetec.com.xichuangzhu.glance.catalog

class CalendarLargeReceiver : CatalogGlanceReceiver() {
    override val glanceAppWidget = PcHLWidget()
}
