/*
 * Registers the weather-category style W_HOURLY with a CatalogGlanceAppWidget subclass.
 */
package com.daltetec.com.xichuangzhu.glance.catalog

class WeatherHourlyWidget : CatalogGlanceAppWidget(WidgetStyleId.W_HOURLY)
