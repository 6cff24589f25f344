/*
 * Glance app widget that runs the shared catalog widget with the BK_P style id.
 */
package com.daltetec.com.xichuangzhu.glance.catalog

class BkPWidget : CatalogGlanceAppWidget(WidgetStyleId.BK_P)
