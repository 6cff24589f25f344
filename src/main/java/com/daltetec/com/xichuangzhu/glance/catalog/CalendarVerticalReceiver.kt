/*
 * Catalog receiver exposing PcVLWidget, created once per receiver instance.
 */
package com.daltetec.com.xichuangzhu.glance.catalog

class CalendarVerticalReceiver : CatalogGlanceReceiver() {
    override val glanceAppWidget = PcVLWidget()
}
