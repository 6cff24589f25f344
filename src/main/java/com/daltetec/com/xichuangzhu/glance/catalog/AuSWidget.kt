/*
 * Glance app widget that runs the shared catalog widget with the AU_S style id.
 */
package com.daltetec.com.xichuangzhu.glance.catalog

class AuSWidget : CatalogGlanceAppWidget(WidgetStyleId.AU_S)
