/*
 * Catalog widget variant whose only difference is its fixed WidgetStyleId.PW_H_M style.
 */
package com.daltetec.com.xichuangzhu.glance.catalog

class CatalogStylePwHMAppWidget : CatalogGlanceAppWidget(WidgetStyleId.PW_H_M)
