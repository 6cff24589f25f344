/*
 * Registers the weather-category style W_FOUR with a CatalogGlanceAppWidget subclass.
 */
package com.daltetec.com.xichuangzhu.glance.catalog

class WeatherFourDaysWidget : CatalogGlanceAppWidget(WidgetStyleId.W_FOUR)
