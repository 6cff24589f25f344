/*
 * Glance app widget that runs the shared catalog widget with the BK_SG style id.
 */
package com.daltetec.com.xichuangzhu.glance.catalog

class BkSgWidget : CatalogGlanceAppWidget(WidgetStyleId.BK_SG)
