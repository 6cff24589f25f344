/*
 * A CatalogGlanceReceiver subclass that serves its own SunWidget instance as its glanceAppWidget.
 */
package com.daltetec.com.xichuangzhu.glance.catalog

class WeatherSunReceiver : CatalogGlanceReceiver() {
    override val glanceAppWidget: SunWidget = SunWidget()
}
