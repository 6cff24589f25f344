/*
 * Glance app widget that runs the shared catalog widget with the BK_ST style id.
 */
package com.daltetec.com.xichuangzhu.glance.catalog

class BkStWidget : CatalogGlanceAppWidget(WidgetStyleId.BK_ST)
