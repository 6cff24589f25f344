/*
 * Glance app widget that runs the shared catalog widget with the BK_S style id.
 */
package com.daltetec.com.xichuangzhu.glance.catalog

class BkSWidget : CatalogGlanceAppWidget(WidgetStyleId.BK_S)
