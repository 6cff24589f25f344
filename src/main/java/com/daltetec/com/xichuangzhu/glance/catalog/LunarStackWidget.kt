/*
 * Glance app widget that runs the shared catalog widget with the W_LUNAR_STACK style id.
 */
package com.daltetec.com.xichuangzhu.glance.catalog

class LunarStackWidget : CatalogGlanceAppWidget(WidgetStyleId.W_LUNAR_STACK)
