/*
 * Registers the audio-category style AU_P with a CatalogGlanceAppWidget subclass.
 */
package com.daltetec.com.xichuangzhu.glance.catalog

class AudioLargeProgressWidget : CatalogGlanceAppWidget(WidgetStyleId.AU_P)
