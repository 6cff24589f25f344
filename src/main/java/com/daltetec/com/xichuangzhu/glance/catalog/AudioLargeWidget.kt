/*
 * Registers the audio-category style AU_L with a CatalogGlanceAppWidget subclass.
 */
package com.daltetec.com.xichuangzhu.glance.catalog

class AudioLargeWidget : CatalogGlanceAppWidget(WidgetStyleId.AU_L)
