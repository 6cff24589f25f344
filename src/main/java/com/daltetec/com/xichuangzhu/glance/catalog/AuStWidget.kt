/*
 * Glance app widget that runs the shared catalog widget with the AU_ST style id.
 */
package com.daltetec.com.xichuangzhu.glance.catalog

class AuStWidget : CatalogGlanceAppWidget(WidgetStyleId.AU_ST)
