/*
 * Glance app widget that runs the shared catalog widget with the PC_H_S style id.
 */
package com.daltetec.com.xichuangzhu.glance.catalog

class PcHSWidget : CatalogGlanceAppWidget(WidgetStyleId.PC_H_S)
