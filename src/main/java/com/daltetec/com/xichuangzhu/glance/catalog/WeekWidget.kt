/*
 * Glance app widget that runs the shared catalog widget with the W_WEEK style id.
 */
package com.daltetec.com.xichuangzhu.glance.catalog

class WeekWidget : CatalogGlanceAppWidget(WidgetStyleId.W_WEEK)
