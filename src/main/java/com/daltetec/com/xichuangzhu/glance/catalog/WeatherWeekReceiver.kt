/*
 * A CatalogGlanceReceiver subclass that serves its own WeekWidget instance as its glanceAppWidget.
 */
package com.daltetec.com.xichuangzhu.glance.catalog

class WeatherWeekReceiver : CatalogGlanceReceiver() {
    override val glanceAppWidget: WeekWidget = WeekWidget()
}
