/*
 * Glance app widget that runs the shared catalog widget with the PC_V_L style id.
 */
package com.daltetec.com.xichuangzhu.glance.catalog

class PcVLWidget : CatalogGlanceAppWidget(WidgetStyleId.PC_V_L)
