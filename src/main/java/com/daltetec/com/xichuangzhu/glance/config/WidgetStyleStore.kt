/*
 * Keeps widget settings in one private SharedPreferences file, under two key prefixes:
 * "style_<key>" holds a per-style default, and "id_<appWidgetId>" holds a per-instance override.
 * Reads go through readStyleConfig or loadConfig, which first run one-shot text-size and font
 * migrations, each guarded by its own flag key, and then parse stored fields with readConfig.
 * loadConfig merges the instance, the style default and, for weather or calendar styles, the
 * app-wide default, filling blank strings field by field with first(). Writes go through
 * writeConfig, and applyStyleConfig pushes a style default to every placed widget of that style.
 * Each edit in the file is saved with a synchronous commit().
 */
package com.daltetec.com.xichuangzhu.glance.config

import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context
import com.daltetec.com.xichuangzhu.AppPrefs
import com.daltetec.com.xichuangzhu.glance.catalog.StyleWidgetRegistry
import com.daltetec.com.xichuangzhu.glance.catalog.WidgetStyleId

/**
 * 样式级默认 + 单实例覆盖，保存在 xcz_widget_config_v1。
 */
object WidgetStyleStore {
    /**
     * Every key in this file has the form "<prefix>_<field>", where the prefix comes from
     * styleKeyPrefix or widgetKey.
     */
    private const val PREFS = "xcz_widget_config_v1"

    /** 已存在 textSizeKey 且为空或 standard 时改为 small（16sp） */
    private fun migrateStandardTextToSmall(ctx: Context, pfx: String) {
        val p = ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        val flag = "${pfx}_text16default"
        if (p.getBoolean(flag, false)) return
        val e = p.edit()
        // A prefix with no stored textSizeKey is left alone here, unlike migrateTextSizeToSmall,
        // which also treats a missing key as standard.
        if (p.contains("${pfx}_textSizeKey")) {
            val key = p.getString("${pfx}_textSizeKey", "") ?: ""
            if (key.isBlank() || key == "standard") {
                e.putString("${pfx}_textSizeKey", "small")
                e.putFloat("${pfx}_textSizeSp", 16f)
            }
        }
        // The flag is written on every path, so the check runs at most once per prefix, whatever
        // the outcome.
        e.putBoolean(flag, true).commit()
    }

    /**
     * Runs once per prefix, guarded by "_text16small", and rewrites a size it judges to be the
     * legacy standard to small/16sp. When no key is stored it falls back to the stored sp, and the
     * 18f read default makes a missing sp count as standard. Examples: key "standard" becomes
     * small; no key and sp 18 becomes small; no key and sp 20 is left alone.
     */
    private fun migrateTextSizeToSmall(ctx: Context, pfx: String) {
        val p = ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        val flag = "${pfx}_text16small"
        if (p.getBoolean(flag, false)) return
        val e = p.edit()
        val key = p.getString("${pfx}_textSizeKey", "") ?: ""
        val sp = p.getFloat("${pfx}_textSizeSp", 18f)
        val standardLegacy = if (p.contains("${pfx}_textSizeKey")) {
            key.isBlank() || key == "standard"
        } else {
            !p.contains("${pfx}_textSizeSp") || sp == 18f
        }
        // This can write size keys into a prefix that holds nothing else. Those keys are not among
        // the four presence keys, so readConfig still returns null for that prefix.
        if (standardLegacy) {
            e.putString("${pfx}_textSizeKey", "small")
            e.putFloat("${pfx}_textSizeSp", 16f)
        }
        e.putBoolean(flag, true).commit()
    }

    /** 曾迁移为 16sp 默认且当前为 small 时恢复为 standard（18sp） */
    private fun migrateSmallTextToStandard(context: Context, pfx: String) {
        val p = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        val flag = "${pfx}_text18restored"
        if (p.getBoolean(flag, false)) return
        val e = p.edit()
        if (p.getBoolean("${pfx}_text16default", false)) {
            val key = p.getString("${pfx}_textSizeKey", "") ?: ""
            if (key == "small") {
                e.putString("${pfx}_textSizeKey", "standard")
                e.putFloat("${pfx}_textSizeSp", 18f)
            }
        }
        e.putBoolean(flag, true).commit()
    }

    /**
     * Builds the app-wide default from AppPrefs. The size is WIDGETSIZE*2+13, clamped to 12..30:
     * for example 2 gives 17sp and 10 gives 33, clamped to 30. textSizeKeyFor then derives the key
     * from that size.
     */
    fun appDefaultConfig(context: Context): WidgetConfig {
        val colorMode = AppPrefs.getDefaultedInt(context, "WIDGETCOLOR")
        val bgMode = AppPrefs.getDefaultedInt(context, "WIDGETBG")
        val textSize = (AppPrefs.getDefaultedInt(context, "WIDGETSIZE") * 2 + 13).toFloat().coerceIn(12f, 30f)
        // Uses the same bgMode-to-opacity mapping that readConfig applies when no opacity is
        // stored.
        val opacity = when (bgMode) {
            0 -> "semiTransparent"
            1 -> "transparent"
            else -> "defaultOpacity"
        }
        return WidgetConfig(
            followApp = true,
            textColor = colorMode,
            bgMode = bgMode,
            textSizeSp = textSize,
            themeRaw = "followApp",
            textSizeKey = WidgetEditOptions.textSizeKeyFor(textSize, false),
            opacity = opacity
        )
    }

    /**
     * The two namespaces never collide: "style_" for per-style defaults and "id_" for instances.
     */
    fun styleKeyPrefix(style: WidgetStyleId): String = "style_${style.key}"

    fun widgetKey(appWidgetId: Int): String = "id_$appWidgetId"

    /**
     * True only when an opacity string was stored and is not blank. readConfig, by contrast,
     * derives an opacity from bgMode when none is stored.
     */
    fun hasOpacity(context: Context, prefix: String): Boolean =
        !context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            .getString("${prefix}_opacity", null).isNullOrBlank()

    fun hasStyleConfig(context: Context, style: WidgetStyleId): Boolean =
        hasConfigFor(context, styleKeyPrefix(style))

    /**
     * Checks the same four presence keys as readConfig, so the two must be kept in step. Size keys
     * and migration flags alone do not count as a config.
     */
    fun hasConfigFor(context: Context, prefix: String): Boolean {
        val p = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        return p.contains("${prefix}_followApp") ||
            p.contains("${prefix}_textColor") ||
            p.contains("${prefix}_themeRaw") ||
            p.contains("${prefix}_dynasty")
    }

    /**
     * Returns null when no style was saved for this id; otherwise it returns whatever findByKey
     * yields for the stored key.
     */
    fun getWidgetStyle(context: Context, appWidgetId: Int): WidgetStyleId? {
        val key = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            .getString("id_${appWidgetId}_style", null) ?: return null
        return WidgetStyleId.findByKey(key)
    }

    /**
     * Used when a style has no stored config. Legacy paper and compact styles start at small/16sp
     * with their default font. When the default font is "wygtfs" the plain constructor defaults
     * are used, and any other font is set explicitly.
     */
    fun defaultConfig(style: WidgetStyleId): WidgetConfig {
        val font = WidgetEditOptions.defaultFontKey(style)
        return if (WidgetEditOptions.isLegacyPaperStyle(style) || WidgetEditOptions.isCompactStyle(style)) {
            WidgetConfig(
                fontRaw = font,
                textSizeSp = 16f,
                textSizeKey = "small"
            )
        } else if (font == "wygtfs") {
            WidgetConfig()
        } else {
            WidgetConfig(fontRaw = font)
        }
    }

    /**
     * Removes every instance field plus "style" and the migration flags. A reused widget id
     * therefore starts empty and runs its migrations again. Keys missing from WIDGET_PREF_KEYS
     * would survive.
     */
    fun clearWidgetConfig(context: Context, appWidgetId: Int) {
        val p = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
        for (k in WIDGET_PREF_KEYS) {
            p.remove("id_${appWidgetId}_$k")
        }
        p.commit()
    }

    /**
     * Records which style an instance shows; getWidgetStyle reads it back.
     */
    fun saveWidgetStyle(context: Context, appWidgetId: Int, style: WidgetStyleId) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            .edit()
            .putString("id_${appWidgetId}_style", style.key)
            .commit()
    }

    fun readWidgetConfig(context: Context, appWidgetId: Int): WidgetConfig? =
        readConfig(context, widgetKey(appWidgetId))

    fun saveWidgetConfig(context: Context, appWidgetId: Int, config: WidgetConfig) {
        writeConfig(context, widgetKey(appWidgetId), config)
    }

    /**
     * Runs the migrations only on the style prefix, because the default appWidgetId of 0 skips the
     * instance prefix. The order matters. On a fresh prefix of a style that passes both guards,
     * migrateRestoredText runs before "_text16default" exists, does nothing and sets its own flag,
     * so the later standard-to-small change stays. If the two were swapped, a prefix just moved to
     * small would be moved straight back to standard. The defaultConfig fallback is not saved.
     */
    fun readStyleConfig(context: Context, style: WidgetStyleId): WidgetConfig {
        migrateRestoredText(context, style)
        migratePoemTextSize(context, style)
        migrateStandardTextForStyle(context, style)
        migrateSmallTextForStyle(context, style)
        migrateFontForStyle(context, style)
        return readConfig(context, styleKeyPrefix(style)) ?: defaultConfig(style)
    }

    fun saveStyleConfig(context: Context, style: WidgetStyleId, config: WidgetConfig) {
        writeConfig(context, styleKeyPrefix(style), config)
    }

    /** 设为该样式默认：写入样式级配置，并写入所有该类型桌面组件。 */
    fun applyStyleConfig(context: Context, style: WidgetStyleId, config: WidgetConfig) {
        saveStyleConfig(context, style, config)
        val receiverClass = StyleWidgetRegistry.getReceiverClass(style) ?: return
        val mgr = AppWidgetManager.getInstance(context)
        val ids = mgr.getAppWidgetIds(ComponentName(context, receiverClass))
        // Both the style and the config are written, so each placed widget both resolves to this
        // style and holds its own copy of the settings.
        ids.forEach {
            saveWidgetStyle(context, it, style)
            saveWidgetConfig(context, it, config)
        }
        // Universal widgets get only the config; their stored style key is not touched.
        UniversalWidgetStore.widgetIdsFor(context, style).forEach { widgetId ->
            saveWidgetConfig(context, widgetId, config)
        }
    }

    /** 单实例配置优先；空值依次回退到样式默认值。 */
    fun loadConfig(context: Context, style: WidgetStyleId, appWidgetId: Int): WidgetConfig {
        // Migrates both the style and the instance prefix. readStyleConfig repeats the
        // style-prefix steps, but their flags make them no-ops the second time.
        migrateRestoredText(context, style, appWidgetId)
        migratePoemTextSize(context, style, appWidgetId)
        migrateStandardTextForStyle(context, style, appWidgetId)
        migrateSmallTextForStyle(context, style, appWidgetId)
        migrateFontForStyle(context, style, appWidgetId)
        val instance = readWidgetConfig(context, appWidgetId)
        val styleDefault = readStyleConfig(context, style)
        // For weather or calendar styles, a non-following instance wins, then a non-following
        // style default, and otherwise the app default. Example: with no instance and a style
        // default that follows the app, the base is appDefaultConfig. Other styles simply use the
        // instance, or the style default when no instance exists.
        val base = if (style.isWeatherOrCalendarStyle) {
            // 实例不存在或跟随 APP 时，样式默认未跟随则用样式默认，否则用 APP 默认配置
            val inherited = when {
                instance != null && !instance.isFollowingApp -> instance
                !styleDefault.isFollowingApp -> styleDefault
                else -> appDefaultConfig(context).copy(
                    followApp = true,
                    themeRaw = "followApp"
                )
            }
            inherited
        } else {
            instance ?: styleDefault
        }
        // 组件实例优先于样式级默认。
        val fa = base.isFollowingApp && style.isWeatherOrCalendarStyle
        // 空值先回退到样式默认，再回退到实例或样式默认配置。
        val more = instance ?: styleDefault
        // The Boolean fields and playerBgIndex take the instance value whenever an instance
        // exists; the style default is used only when there is none. String fields without
        // ifBlank, such as authorName and audioSource, may come back blank.
        return base.copy(
            followApp = fa,
            cityName = first(instance?.cityName, styleDefault.cityName, base.cityName),
            libraryTitle = first(instance?.libraryTitle, styleDefault.libraryTitle, base.libraryTitle),
            libraryPayload = first(instance?.libraryPayload, styleDefault.libraryPayload, base.libraryPayload),
            showLunar = instance?.showLunar ?: more.showLunar,
            themeRaw = if (style.isWeatherOrCalendarStyle && base.isFollowingApp)
                "followApp" else base.themeRaw,
            dynasty = first(instance?.dynasty, styleDefault.dynasty, more.dynasty).ifBlank { "all" },
            kind = first(instance?.kind, styleDefault.kind, more.kind).ifBlank { "all" },
            authorName = first(instance?.authorName, styleDefault.authorName),
            likesSource = first(instance?.likesSource, styleDefault.likesSource),
            poemListTitle = first(instance?.poemListTitle, styleDefault.poemListTitle),
            studyPlanTitle = first(instance?.studyPlanTitle, styleDefault.studyPlanTitle),
            fontRaw = first(instance?.fontRaw, styleDefault.fontRaw, more.fontRaw).ifBlank {
                WidgetEditOptions.defaultFontKey(style)
            },
            textSizeKey = first(instance?.textSizeKey, styleDefault.textSizeKey, more.textSizeKey).ifBlank {
                WidgetEditOptions.defaultTextSizeKey(style)
            },
            opacity = first(instance?.opacity, styleDefault.opacity, more.opacity)
                .ifBlank { "defaultOpacity" },
            cardHeight = first(instance?.cardHeight, styleDefault.cardHeight,
                more.cardHeight).ifBlank { "fixed" },
            appearance = first(instance?.appearance, styleDefault.appearance, more.appearance)
                .ifBlank { "followSystem" },
            attribution = first(instance?.attribution, styleDefault.attribution, more.attribution)
                .ifBlank { "showAll" },
            updateFrequency = first(instance?.updateFrequency, styleDefault.updateFrequency,
                more.updateFrequency).ifBlank { "unlimited" },
            contentSource = first(instance?.contentSource, styleDefault.contentSource, more.contentSource)
                .ifBlank { "defaultQuotes" },
            galleryCategory = first(instance?.galleryCategory, styleDefault.galleryCategory,
                more.galleryCategory).ifBlank { "all" },
            galleryTag = first(instance?.galleryTag, styleDefault.galleryTag),
            galleryStyle = first(instance?.galleryStyle, styleDefault.galleryStyle, more.galleryStyle)
                .ifBlank { "card" },
            libraryKind = first(instance?.libraryKind, styleDefault.libraryKind, more.libraryKind)
                .ifBlank { "xuanji" },
            solarFollow = first(instance?.solarFollow, styleDefault.solarFollow, more.solarFollow)
                .ifBlank { "followToday" },
            sourceIds = first(instance?.sourceIds, styleDefault.sourceIds),
            poemScope = first(instance?.poemScope, styleDefault.poemScope, more.poemScope)
                .ifBlank { "daily" },
            showShortcutSettings = instance?.showShortcutSettings
                ?: more.showShortcutSettings,
            bookSource = first(instance?.bookSource, styleDefault.bookSource, more.bookSource)
                .ifBlank { "myBooks" },
            playerStyle = WidgetEditOptions.migrateLegacyCard(
                first(instance?.playerStyle, styleDefault.playerStyle, more.playerStyle)
                    .ifBlank { "followApp" }
            ),
            playerBgMode = first(instance?.playerBgMode, styleDefault.playerBgMode,
                more.playerBgMode).ifBlank { "followApp" },
            playerBgIndex = instance?.playerBgIndex ?: more.playerBgIndex,
            audioSource = first(instance?.audioSource, styleDefault.audioSource),
            showLogo = instance?.showLogo ?: more.showLogo
        )
    }

    /**
     * Skips system-font styles, compact styles, and categories other than quote, calendar, pw and
     * gallery. An appWidgetId of 0 means style prefix only, and every migrate*ForStyle helper
     * below follows the same rule.
     */
    fun migrateRestoredText(context: Context, style: WidgetStyleId, appWidgetId: Int = 0) {
        if (WidgetConfigProvider.usesSystemFont(style) ||
            WidgetEditOptions.isCompactStyle(style) ||
            style.category !in listOf("quote", "calendar", "pw", "gallery")
        ) return
        migrateSmallTextToStandard(context, styleKeyPrefix(style))
        if (appWidgetId != 0) migrateSmallTextToStandard(context, widgetKey(appWidgetId))
    }

    /**
     * Only legacy paper styles move from standard to small.
     */
    fun migrateStandardTextForStyle(context: Context, style: WidgetStyleId, appWidgetId: Int = 0) {
        if (!WidgetEditOptions.isLegacyPaperStyle(style)) return
        migrateStandardTextToSmall(context, styleKeyPrefix(style))
        if (appWidgetId != 0) migrateStandardTextToSmall(context, widgetKey(appWidgetId))
    }

    /**
     * Only compact styles get the broader small migration, which also treats a missing key with
     * 18sp, or with no size at all, as standard.
     */
    fun migrateSmallTextForStyle(context: Context, style: WidgetStyleId, appWidgetId: Int = 0) {
        if (!WidgetEditOptions.isCompactStyle(style)) return
        migrateTextSizeToSmall(context, styleKeyPrefix(style))
        if (appWidgetId != 0) migrateTextSizeToSmall(context, widgetKey(appWidgetId))
    }

    /** 标记为系统默认字体且字体为 system 时改回 wygtfs */
    private fun migrateSystemFontToWygtfs(context: Context, pfx: String) {
        val p = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        val flag = "${pfx}_fontWygtfsKept"
        if (p.getBoolean(flag, false)) return
        val e = p.edit()
        val wasSystem = p.getBoolean("${pfx}_fontSystemDefault", false)
        if (wasSystem) {
            val fontKey = p.getString("${pfx}_fontRaw", "") ?: ""
            if (fontKey == "system") {
                e.putString("${pfx}_fontRaw", "wygtfs")
            }
        }
        e.putBoolean(flag, true).commit()
    }

    /**
     * Applies only to styles for which WidgetConfigProvider.usesSystemFont is true.
     */
    fun migrateFontForStyle(context: Context, style: WidgetStyleId, appWidgetId: Int = 0) {
        if (!WidgetConfigProvider.usesSystemFont(style)) return
        migrateSystemFontToWygtfs(context, styleKeyPrefix(style))
        if (appWidgetId != 0) migrateSystemFontToWygtfs(context, widgetKey(appWidgetId))
    }

    /** P_D、P_C 样式：小号（16sp）或空 textSizeKey 迁移为标准 18sp */
    fun migratePoemTextSize(context: Context, style: WidgetStyleId, appWidgetId: Int = 0) {
        // Only P_D and P_C are migrated; every other style returns right away.
        if (style != WidgetStyleId.P_D && style != WidgetStyleId.P_C) return
        migrateTextSizeToStandard(context, styleKeyPrefix(style))
        if (appWidgetId != 0) {
            migrateTextSizeToStandard(context, widgetKey(appWidgetId))
        }
    }

    /**
     * Mirrors migrateTextSizeToSmall in the other direction, guarded by "_text18poem". Here a
     * missing sp reads as 16f, so it counts as small. Examples: no key and no sp becomes
     * standard/18; key "large" is left alone.
     */
    private fun migrateTextSizeToStandard(context: Context, pfx: String) {
        val p = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        val flag = "${pfx}_text18poem"
        if (p.getBoolean(flag, false)) return
        val e = p.edit()
        val key = p.getString("${pfx}_textSizeKey", "") ?: ""
        val sp = p.getFloat("${pfx}_textSizeSp", 16f)
        val smallLegacy = if (p.contains("${pfx}_textSizeKey")) {
            key.isBlank() || key == "small"
        } else {
            !p.contains("${pfx}_textSizeSp") || sp == 16f
        }
        if (smallLegacy) {
            e.putString("${pfx}_textSizeKey", "standard")
            e.putFloat("${pfx}_textSizeSp", 18f)
        }
        e.putBoolean(flag, true).commit()
    }

    /**
     * Overwrites every field under the prefix in one edit and one commit, which blocks the calling
     * thread. The style key and the migration flags are not written, so a saved config keeps its
     * flags and the migrations do not run again over the new values. A blank poemScope is stored
     * as "daily".
     */
    private fun writeConfig(context: Context, pfx: String, c: WidgetConfig) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
            .putBoolean("${pfx}_followApp", c.followApp)
            .putInt("${pfx}_textColor", c.textColor)
            .putInt("${pfx}_bgMode", c.bgMode)
            .putFloat("${pfx}_textSizeSp", c.textSizeSp)
            .putString("${pfx}_cityName", c.cityName)
            .putString("${pfx}_libraryTitle", c.libraryTitle)
            .putString("${pfx}_libraryPayload", c.libraryPayload)
            .putBoolean("${pfx}_showLunar", c.showLunar)
            .putString("${pfx}_themeRaw", c.themeRaw)
            .putString("${pfx}_dynasty", c.dynasty)
            .putString("${pfx}_kind", c.kind)
            .putString("${pfx}_authorName", c.authorName)
            .putString("${pfx}_likesSource", c.likesSource)
            .putString("${pfx}_poemListTitle", c.poemListTitle)
            .putString("${pfx}_studyPlanTitle", c.studyPlanTitle)
            .putString("${pfx}_fontRaw", c.fontRaw)
            .putString("${pfx}_textSizeKey", c.textSizeKey)
            .putString("${pfx}_opacity", c.opacity)
            .putString("${pfx}_cardHeight", c.cardHeight)
            .putString("${pfx}_appearance", c.appearance)
            .putString("${pfx}_attribution", c.attribution)
            .putString("${pfx}_updateFrequency", c.updateFrequency)
            .putString("${pfx}_contentSource", c.contentSource)
            .putString("${pfx}_galleryCategory", c.galleryCategory)
            .putString("${pfx}_galleryTag", c.galleryTag)
            .putString("${pfx}_galleryStyle", c.galleryStyle)
            .putString("${pfx}_libraryKind", c.libraryKind)
            .putString("${pfx}_solarFollow", c.solarFollow)
            .putString("${pfx}_sourceIds", c.sourceIds)
            .putString("${pfx}_poemScope", c.poemScope.ifBlank { "daily" })
            .putBoolean("${pfx}_showShortcutSettings", c.showShortcutSettings)
            .putString("${pfx}_bookSource", c.bookSource)
            .putString("${pfx}_playerStyle", c.playerStyle)
            .putString("${pfx}_playerBgMode", c.playerBgMode)
            .putInt("${pfx}_playerBgIndex", c.playerBgIndex)
            .putString("${pfx}_audioSource", c.audioSource)
            .putBoolean("${pfx}_showLogo", c.showLogo)
            .commit()
    }

    /**
     * Returns null unless one of the four presence keys exists, which lets callers fall back to
     * defaultConfig or the app default.
     */
    private fun readConfig(context: Context, pfx: String): WidgetConfig? {
        val p = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        if (!p.contains("${pfx}_followApp") && !p.contains("${pfx}_textColor") &&
            !p.contains("${pfx}_themeRaw") && !p.contains("${pfx}_dynasty")
        ) return null
        val textSizeSp = p.getFloat("${pfx}_textSizeSp", 18f)
        // A missing or blank key is derived from the stored size, whose read default is 18sp,
        // through textSizeKeyFor.
        val textSizeKey = p.getString("${pfx}_textSizeKey", "")
            ?.ifBlank { WidgetEditOptions.textSizeKeyFor(textSizeSp, false) }
            ?: WidgetEditOptions.textSizeKeyFor(textSizeSp, false)
        val oldBg = p.getInt("${pfx}_bgMode", 0)
        // With no stored opacity, the value comes from the old bgMode: for example bgMode 1 gives
        // "transparent" and bgMode 5 gives "defaultOpacity".
        val opacity = p.getString("${pfx}_opacity", "")?.ifBlank {
            when (oldBg) {
                0 -> "semiTransparent"
                1 -> "transparent"
                else -> "defaultOpacity"
            }
        } ?: when (oldBg) {
            0 -> "semiTransparent"
            1 -> "transparent"
            else -> "defaultOpacity"
        }
        return WidgetConfig(
            followApp = p.getBoolean("${pfx}_followApp", true),
            textColor = p.getInt("${pfx}_textColor", 0),
            bgMode = p.getInt("${pfx}_bgMode", 0),
            textSizeSp = textSizeSp,
            cityName = p.getString("${pfx}_cityName", "") ?: "",
            libraryTitle = p.getString("${pfx}_libraryTitle", "") ?: "",
            libraryPayload = p.getString("${pfx}_libraryPayload", "") ?: "",
            showLunar = p.getBoolean("${pfx}_showLunar", false),
            themeRaw = p.getString("${pfx}_themeRaw", "") ?: "",
            dynasty = p.getString("${pfx}_dynasty", "all") ?: "all",
            kind = p.getString("${pfx}_kind", "all") ?: "all",
            authorName = p.getString("${pfx}_authorName", "") ?: "",
            likesSource = p.getString("${pfx}_likesSource", "") ?: "",
            poemListTitle = p.getString("${pfx}_poemListTitle", "") ?: "",
            studyPlanTitle = p.getString("${pfx}_studyPlanTitle", "") ?: "",
            fontRaw = p.getString("${pfx}_fontRaw", "wygtfs") ?: "wygtfs",
            textSizeKey = textSizeKey,
            opacity = opacity,
            cardHeight = p.getString("${pfx}_cardHeight", "")?.ifBlank { "fixed" }
                ?: "fixed",
            appearance = p.getString("${pfx}_appearance", "followSystem")
                ?: "followSystem",
            attribution = p.getString("${pfx}_attribution", "showAll") ?: "showAll",
            updateFrequency = p.getString("${pfx}_updateFrequency", "unlimited")
                ?: "unlimited",
            contentSource = p.getString("${pfx}_contentSource", "defaultQuotes")
                ?: "defaultQuotes",
            galleryCategory = p.getString("${pfx}_galleryCategory", "all")
                ?: "all",
            galleryTag = p.getString("${pfx}_galleryTag", "") ?: "",
            galleryStyle = p.getString("${pfx}_galleryStyle", "card")
                ?: "card",
            libraryKind = p.getString("${pfx}_libraryKind", "xuanji")
                ?: "xuanji",
            solarFollow = p.getString("${pfx}_solarFollow", "followToday")
                ?: "followToday",
            sourceIds = p.getString("${pfx}_sourceIds", "") ?: "",
            poemScope = p.getString("${pfx}_poemScope", "daily")
                ?.ifBlank { "daily" } ?: "daily",
            showShortcutSettings = p.getBoolean("${pfx}_showShortcutSettings", true),
            bookSource = p.getString("${pfx}_bookSource", "myBooks")
                ?: "myBooks",
            playerStyle = WidgetEditOptions.migrateLegacyCard(
                p.getString("${pfx}_playerStyle", "followApp")
                    ?: "followApp"
            ),
            playerBgMode = p.getString("${pfx}_playerBgMode", "followApp")
                ?: "followApp",
            playerBgIndex = p.getInt("${pfx}_playerBgIndex", -1),
            audioSource = p.getString("${pfx}_audioSource", "") ?: "",
            showLogo = p.getBoolean("${pfx}_showLogo", true)
        )
    }

    /**
     * Lists every field that writeConfig writes, plus "style" and the six migration flags.
     * clearWidgetConfig removes only these names, so a new field added to writeConfig must be
     * listed here as well.
     */
    private val WIDGET_PREF_KEYS = listOf(
        "followApp", "textColor", "bgMode", "textSizeSp", "cityName", "libraryTitle", "libraryPayload",
        "showLunar", "themeRaw", "style", "dynasty", "kind", "authorName", "likesSource",
        "poemListTitle", "studyPlanTitle", "fontRaw", "textSizeKey", "text16default", "text16small",
        "text18restored", "text18poem", "fontSystemDefault", "fontWygtfsKept", "opacity", "cardHeight",
        "appearance", "attribution", "updateFrequency", "contentSource", "galleryCategory", "galleryTag",
        "galleryStyle", "libraryKind", "solarFollow", "sourceIds", "poemScope", "showShortcutSettings",
        "bookSource", "playerStyle", "playerBgMode", "playerBgIndex", "audioSource", "showLogo",
    )

    /**
     * Returns a if it is not blank, otherwise b if b is not blank, otherwise c. Examples: first("
     * ", "tang") gives "tang", and first(null, "", "") gives "".
     */
    private fun first(a: String?, b: String, c: String = ""): String {
        if (!a.isNullOrBlank()) return a
        return b.ifBlank { c }
    }
}
