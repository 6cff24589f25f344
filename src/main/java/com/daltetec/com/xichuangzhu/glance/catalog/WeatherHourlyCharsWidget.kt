/*
 * Registers the weather-category style W_HOURLY_CHARS with a CatalogGlanceAppWidget subclass.
 */
package com.daltetec.com.xichuangzhu.glance.catalog

class WeatherHourlyCharsWidget : CatalogGlanceAppWidget(WidgetStyleId.W_HOURLY_CHARS)
