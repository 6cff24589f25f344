/*
 * Catalog widget variant whose only difference is its fixed WidgetStyleId.P_VB style.
 */
package com.daltetec.com.xichuangzhu.glance.catalog

class CatalogStyleVbAppWidget : CatalogGlanceAppWidget(WidgetStyleId.P_VB)
