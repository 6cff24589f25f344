package com.daltetec.com.xichuangzhu.glance.catalog

/** 锁屏小组件 */
class CatLockScreenWidget : CatalogGlanceAppWidget(WidgetStyleId.LS_CAT)
