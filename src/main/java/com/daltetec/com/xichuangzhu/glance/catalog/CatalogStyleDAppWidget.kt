/*
 * Catalog widget variant whose only difference is its fixed WidgetStyleId.P_D style.
 */
package com.daltetec.com.xichuangzhu.glance.catalog

class CatalogStyleDAppWidget : CatalogGlanceAppWidget(WidgetStyleId.P_D)
