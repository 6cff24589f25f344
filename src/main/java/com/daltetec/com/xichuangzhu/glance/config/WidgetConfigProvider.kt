/*
 * Groups widget styles by fixed lists of legacy ids and by category strings such as "weather",
 * "book" and "audio". Config reads are passed through unchanged to WidgetStyleStore, so this
 * object holds no state of its own.
 */
package com.daltetec.com.xichuangzhu.glance.config

import android.content.Context
import com.daltetec.com.xichuangzhu.glance.catalog.WidgetStyleId

/** 样式级配置与样式分组（旧版、系统字体、不透明度）。 */
object WidgetConfigProvider {

    /**
     * isLegacy checks both lists, so a style added to either one also becomes excluded from manual
     * shuffling.
     */
    private val LEGACY_POEM = listOf(WidgetStyleId.LEGACY_P, WidgetStyleId.LEGACY_P_WHITE)
    private val LEGACY_DEFAULT = listOf(WidgetStyleId.LEGACY_Q, WidgetStyleId.LEGACY_Q_1, WidgetStyleId.LEGACY_Q_WHITE)

    /** 旧版（RemoteViews）样式。 */
    @JvmStatic
    fun isLegacy(style: WidgetStyleId): Boolean = style in LEGACY_POEM || style in LEGACY_DEFAULT

    /**
     * Returns the same list object that isLegacy checks.
     */
    @JvmStatic
    fun legacyPoemStyles(): List<WidgetStyleId> = LEGACY_POEM

    @JvmStatic
    fun legacyDefaultStyles(): List<WidgetStyleId> = LEGACY_DEFAULT

    /** 样式的已存配置（未存时为样式默认值）。 */
    @JvmStatic
    fun configFor(context: Context, style: WidgetStyleId): WidgetConfig =
        WidgetStyleStore.readStyleConfig(context, style)

    /**
     * Alias of configFor with the same result.
     */
    @JvmStatic
    fun instance(context: Context, style: WidgetStyleId): WidgetConfig = configFor(context, style)

    /** 天气和播放器样式用系统字体显示数字与标题。 */
    @JvmStatic
    fun isSystemStyle(style: WidgetStyleId): Boolean =
        style.category == "weather" || style.category == "book" || style.category == "audio"

    /**
     * Same answer as isSystemStyle.
     */
    @JvmStatic
    fun usesSystemFont(style: WidgetStyleId): Boolean = isSystemStyle(style)

    /** 播放器样式的底色由播放条背景决定，没有不透明度设置。 */
    @JvmStatic
    fun supportsOpacity(style: WidgetStyleId): Boolean =
        style.category != "book" && style.category != "audio"

    /** 旧版样式自带刷新按钮，不参加手动换一换。 */
    @JvmStatic
    fun isExcluded(style: WidgetStyleId): Boolean = isLegacy(style)
}
