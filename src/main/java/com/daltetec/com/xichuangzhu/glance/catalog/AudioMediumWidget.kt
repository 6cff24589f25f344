/*
 * Registers the audio-category style AU_M with a CatalogGlanceAppWidget subclass.
 */
package com.daltetec.com.xichuangzhu.glance.catalog

class AudioMediumWidget : CatalogGlanceAppWidget(WidgetStyleId.AU_M)
