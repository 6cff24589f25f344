/*
 * Catalog widget variant whose only difference is its fixed WidgetStyleId.P_V style.
 */
package com.daltetec.com.xichuangzhu.glance.catalog

class CatalogStyleVAppWidget : CatalogGlanceAppWidget(WidgetStyleId.P_V)
