/*
 * Registers the weather-category style W_DAYS with a CatalogGlanceAppWidget subclass.
 */
package com.daltetec.com.xichuangzhu.glance.catalog

class WeatherDaysWidget : CatalogGlanceAppWidget(WidgetStyleId.W_DAYS)
