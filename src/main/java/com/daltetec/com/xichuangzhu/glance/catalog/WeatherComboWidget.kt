/*
 * Registers the weather-category style W_COMBO with a CatalogGlanceAppWidget subclass.
 */
package com.daltetec.com.xichuangzhu.glance.catalog

class WeatherComboWidget : CatalogGlanceAppWidget(WidgetStyleId.W_COMBO)
