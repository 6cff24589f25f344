/*
 * Catalog widget variant whose only difference is its fixed WidgetStyleId.PW_H_L style.
 */
package com.daltetec.com.xichuangzhu.glance.catalog

class CatalogStylePwHLAppWidget : CatalogGlanceAppWidget(WidgetStyleId.PW_H_L)
