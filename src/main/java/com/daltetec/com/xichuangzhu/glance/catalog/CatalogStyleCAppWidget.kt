/*
 * Catalog widget variant whose only difference is its fixed WidgetStyleId.P_C style.
 */
package com.daltetec.com.xichuangzhu.glance.catalog

class CatalogStyleCAppWidget : CatalogGlanceAppWidget(WidgetStyleId.P_C)
