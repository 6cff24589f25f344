/*
 * Glance app widget that runs the shared catalog widget with the PC_H_M style id.
 */
package com.daltetec.com.xichuangzhu.glance.catalog

class PcHMWidget : CatalogGlanceAppWidget(WidgetStyleId.PC_H_M)
