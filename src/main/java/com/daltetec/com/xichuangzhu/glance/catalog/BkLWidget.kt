/*
 * Glance app widget that runs the shared catalog widget with the BK_L style id.
 */
package com.daltetec.com.xichuangzhu.glance.catalog

class BkLWidget : CatalogGlanceAppWidget(WidgetStyleId.BK_L)
