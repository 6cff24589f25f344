/*
 * Glance app widget that runs the shared catalog widget with the PC_H_L style id.
 */
package com.daltetec.com.xichuangzhu.glance.catalog

class PcHLWidget : CatalogGlanceAppWidget(WidgetStyleId.PC_H_L)
