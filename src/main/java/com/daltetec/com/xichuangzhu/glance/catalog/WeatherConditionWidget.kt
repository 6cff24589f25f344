/*
 * Registers the weather-category style W_COND with a CatalogGlanceAppWidget subclass.
 */
package com.daltetec.com.xichuangzhu.glance.catalog

class WeatherConditionWidget : CatalogGlanceAppWidget(WidgetStyleId.W_COND)
