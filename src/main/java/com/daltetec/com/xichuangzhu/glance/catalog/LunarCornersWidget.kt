/*
 * Glance app widget that runs the shared catalog widget with the W_LUNAR_CORNERS style id.
 */
package com.daltetec.com.xichuangzhu.glance.catalog

class LunarCornersWidget : CatalogGlanceAppWidget(WidgetStyleId.W_LUNAR_CORNERS)
