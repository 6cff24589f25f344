/*
 * Catalog widget variant whose only difference is its fixed WidgetStyleId.P_HB style.
 */
package com.daltetec.com.xichuangzhu.glance.catalog

class CatalogStyleHbAppWidget : CatalogGlanceAppWidget(WidgetStyleId.P_HB)
