/*
 * A CatalogGlanceReceiver subclass that serves its own SummaryWidget instance as its
 * glanceAppWidget.
 */
package com.daltetec.com.xichuangzhu.glance.catalog

class WeatherSummaryReceiver : CatalogGlanceReceiver() {
    override val glanceAppWidget: SummaryWidget = SummaryWidget()
}
