/*
 * Glance app widget that runs the shared catalog widget with the BK_D style id.
 */
package com.daltetec.com.xichuangzhu.glance.catalog

class BkDWidget : CatalogGlanceAppWidget(WidgetStyleId.BK_D)
