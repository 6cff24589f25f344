/*
 * Glance app widget that runs the shared catalog widget with the BK_M style id.
 */
package com.daltetec.com.xichuangzhu.glance.catalog

class BkMWidget : CatalogGlanceAppWidget(WidgetStyleId.BK_M)
