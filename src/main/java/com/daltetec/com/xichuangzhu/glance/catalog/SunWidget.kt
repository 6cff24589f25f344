/*
 * Glance app widget that runs the shared catalog widget with the W_SUN style id.
 */
package com.daltetec.com.xichuangzhu.glance.catalog

class SunWidget : CatalogGlanceAppWidget(WidgetStyleId.W_SUN)
