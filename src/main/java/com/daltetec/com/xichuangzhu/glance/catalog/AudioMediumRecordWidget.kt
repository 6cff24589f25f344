/*
 * Registers the audio-category style AU_D with a CatalogGlanceAppWidget subclass.
 */
package com.daltetec.com.xichuangzhu.glance.catalog

class AudioMediumRecordWidget : CatalogGlanceAppWidget(WidgetStyleId.AU_D)
