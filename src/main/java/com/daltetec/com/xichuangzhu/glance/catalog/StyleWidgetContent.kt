package com.daltetec.com.xichuangzhu.glance.catalog

import android.appwidget.AppWidgetManager
import android.graphics.Bitmap

/** 单个 Widget 样式的内容数据。 */
data class StyleWidgetContent(
    // ---- 文本字段 ----
    val title: String = "",
    val subtitle: String = "",
    val body: String = "",
    val meta: String = "",
    val hint: String = "",
    val tempText: String = "",
    val conditionText: String = "",
    val cityName: String = "",
    val rangeText: String = "",
    val plainQuote: String = "",
    val lines: List<String> = emptyList(),
    val secondaryLines: List<String> = emptyList(),
    // ---- 资源 ----
    val weatherIcon: Int = 0,
    val hourlyIcons: List<Int> = emptyList(),
    val dailyIcons: List<Int> = emptyList(),
    // ---- 跳转与样式 ----
    val workId: Int = 0,
    val reviewId: Int = 0,
    val textColor: Int = 0xFF1C1B1F.toInt(),
    val secondaryColor: Int = 0x993C3C43.toInt(),
    val bgColor: Int = 0xFFFFFFFF.toInt(),
    val vertical: Boolean = false,
    val bordered: Boolean = false,
    val accentBorder: Boolean = false,
    val accent: Int = 0xFFA01217.toInt(),
    val textSizeSp: Float = 16f,
    val appWidgetId: Int = AppWidgetManager.INVALID_APPWIDGET_ID,
    // ---- 行为标志 ----
    val showLunar: Boolean = false,
    val showLogo: Boolean = true,
    /** 署名显示模式，缺省 showAll */
    val attribution: String = "showAll",
    /** 朝代文本 */
    val dynasty: String = "",
    /** 作者姓名 */
    val authorName: String = "",
    /** 画廊图片 */
    val galleryBitmap: Bitmap? = null,
    val faceBitmap: Bitmap? = null,
    /** 刷新标记 */
    val refreshTick: Long = 0L,
    /** 字体标识 */
    val fontRaw: String = "wygtfs",
    /** 当前条目 id */
    val itemId: String = "",
    val galleryRaw: String = "",
    val authorWorksCount: Int = 0,
    val postsCount: Int = 0,
    /** 作品种类（如 shi） */
    val workKind: String = "shi",
    val galleryPlain: Boolean = false,
    val albumKind: Int = 0,
    /** 是否展示快捷设置入口 */
    val showShortcutSettings: Boolean = false,
    /** 是否展示手动切换按钮 */
    val showManualSwitch: Boolean = false,
    /** 不透明度 key */
    val opacity: String = "defaultOpacity",
    // ---- 播放条 ----
    /** 播放条样式，缺省 card */
    val playerStyle: String = "card",
    /** 播放条背景模式，缺省 followApp */
    val playerBgMode: String = "followApp",
    /** 播放条背景索引 */
    val playerBgIndex: Int = -1,
    /** 是否正在播放 */
    val playerPlaying: Boolean = false,
    /** 播放类型 */
    val playerPlayType: Int = 0,
    /** 播放进度 */
    val playerProgress: Int = 0,
    /** 当前播放位置（毫秒） */
    val playerPositionMs: Int = 0,
    /** 总时长（毫秒） */
    val playerDurationMs: Int = 0,
    /** 播放条四边内边距 */
    val playerInsetTop: Int = 0,
    val playerInsetBottom: Int = 0,
    val playerInsetStart: Int = 0,
    val playerInsetEnd: Int = 0,
    /** 会员与离线缓存状态（播放条） */
    val playerIsPremium: Boolean = false,
    val playerCacheDownloadedBytes: Int = 0,
    val playerCacheWaitingCount: Int = 0,
    val playerCacheFailedCount: Int = 0,
    val playerCacheLimitBytes: Int = 0,
    /** 场景样式 id，可为空 */
    val sceneStyle: WidgetStyleId? = null,
)
