/*
 * Holds one immutable snapshot of everything a home-screen widget draws: quote and poem text,
 * attribution, weather lines and icons, gallery card fields, styling keys and player state. The
 * companion builds snapshots in three ways. fromContent maps a StyleWidgetContent. loadFace reads
 * the style's stored config and picks live content per category. buildPlayerFace makes sample
 * player faces. Blank source values mostly fall back to placeholder text from the constructor
 * defaults or defaultsFor(style), so a widget rarely renders empty. The computed properties and
 * formatLine then filter author and dynasty text by the attribution key.
 */
package com.daltetec.com.xichuangzhu.glance.config

import android.content.Context
import android.graphics.Bitmap
import com.daltetec.com.xichuangzhu.glance.catalog.StyleWidgetContent
import com.daltetec.com.xichuangzhu.glance.catalog.WidgetStyleId
import com.daltetec.com.xichuangzhu.glance.player.NowPlayingInfo
import com.daltetec.com.xichuangzhu.glance.player.PlayerWidgetCover
import com.daltetec.com.xichuangzhu.glance.player.PlayerWidgetStore
import com.daltetec.com.xichuangzhu.model.Review
import com.daltetec.com.xichuangzhu.playback.SpeechPlayer
import java.util.Calendar
import java.util.Locale

/**
 * Widget 实时内容快照。
 */
data class WidgetHubFace(
    val quote: String = "何当共剪西窗烛，却话巴山夜雨时。",
    val quotePlain: String = "何当共剪西窗烛却话巴山夜雨时",
    val author: String = "李商隐",
    val dynasty: String = "唐",
    val authorLine: String = "唐 · 李商隐",
    val title: String = "夜雨寄北",
    val poem: String = "君问归期未有期，巴山夜雨涨秋池。\n何当共剪西窗烛，却话巴山夜雨时。",
    val workKind: String = "shi",
    val city: String = "上海市",
    val temp: String = "26°",
    val condition: String = "多云",
    val range: String = "30° / 22°",
    val dateLabel: String = "",
    val libraryTitle: String = "李商隐",
    val galleryHeadline: String = "自然",
    val galleryTitle: String = "莲花",
    val galleryExcerpt: String = "影歆晴浪势欹烟，\n恨态缄言日抵年。",
    val galleryAuthor: String = "唐 · 崔橹",
    val galleryAttribution: String = "唐 · 崔橹 《莲花》",
    val galleryImage: Bitmap? = null,
    val galleryPlain: Boolean = false,
    val authorWorksCount: Int = 54,
    val postsCount: Int = 2649,
    val weatherLines: List<String> = emptyList(),
    val secondaryLines: List<String> = emptyList(),
    val weatherIcon: Int = 0,
    val hourlyIcons: List<Int> = emptyList(),
    val dailyIcons: List<Int> = emptyList(),
    val themeRaw: String = "",
    val overrideText: Int? = null,
    val overrideSecondary: Int? = null,
    val overrideBg: Int? = null,
    /** 强调色 */
    val accent: Int = -6286825,
    val showLogo: Boolean = true,
    val attribution: String = "showAll",
    val fontRaw: String = "wygtfs",
    val textSizeScale: Float = 1f,
    /** 界面不透明度 Key */
    val opacity: String = "defaultOpacity",
    val playerStyle: String = "followApp",
    val playerBgMode: String = "followApp",
    val playerBgIndex: Int = -1,
    val playerPlaying: Boolean = false,
    val playerPlayType: Int = 0,
    val playerProgress: Int = 0,
    val playerPositionMs: Int = 0,
    val playerDurationMs: Int = 0,
    /** 是否显示快捷设置入口 */
    val showShortcutSettings: Boolean = false,
    /** 是否显示手动切换入口 */
    val showManualSwitch: Boolean = false,
    /** 播放器封面是否省去转圈动画 */
    val playerSpinOmit: Boolean = false,
) {

    /** 按风格显示的作者（隐藏则空）。 */
    val authorIfShown: String
        get() = if (attribution == "hidden" || attribution == "logoOnly") "" else author

    /** 按风格显示的朝代（仅同时显示朝代与作者的风格显示）。 */
    val dynastyIfShown: String
        get() = if (isAuthorAndDynastyStyle) dynasty else ""

    /** 当前风格是否同时显示朝代与作者。 */
    val isAuthorAndDynastyStyle: Boolean
        get() = attribution in setOf("logoDynastyAuthor", "authorAndDynasty")

    /** Logo 是否展示：打开开关且风格为显示全部、标志+朝代+作者或只显示 Logo。 */
    val isLogoVisible: Boolean
        get() = showLogo && attribution in setOf("showAll", "logoDynastyAuthor", "logoOnly")

    /**
     * 朝代 · 作者；作者为空时取 [galleryAuthor] 中 "·" 之后的部分，两者都为空时回退到 [galleryAuthor]。
     */
    val dynastyAuthor: String
        get() {
            // The author slot falls back to the part of galleryAuthor after '·'. If galleryAuthor
            // has no '·', substringAfter returns the whole string. Blank parts are dropped before
            // joining, so a blank dynasty with galleryAuthor "唐 · X" yields just "X" with no
            // dangling separator.
            val base = listOf(dynasty, author.ifBlank { galleryAuthor.substringAfter('·').trim() })
                .filter { it.isNotBlank() }.joinToString(" · ")
            // Only reached when both dynasty and the derived author are blank, so the raw
            // galleryAuthor is used as is.
            return base.ifBlank { galleryAuthor }
        }

    /** 作品横幅副行：优先 [galleryAttribution]，否则为"朝代 · 作者 《标题》"。 */
    val attributionLine: String
        get() {
            // A non-blank galleryAttribution wins outright; dynastyAuthor and galleryTitle are
            // only consulted when it is blank.
            if (galleryAttribution.isNotBlank()) return galleryAttribution
            val cap = dynastyAuthor
            val t = galleryTitle.trim()
            // Example: cap "唐 · X" and title "莲花" give "唐 · X 《莲花》".
            if (cap.isNotBlank() && t.isNotBlank()) return "$cap 《$t》"
            // With one side blank the other is returned without brackets, and both blank gives an
            // empty string. Unlike formatAuthorTitle, a lone title is not wrapped in 《》 here.
            return if (cap.isBlank()) t else cap
        }

    /**
     * 把一行"朝代+作者"原文按风格渲染：
     *  - 显示全部 / 仅作者：只留作者
     *  - 隐藏 / 只显示 Logo：不显示
     *  - 其他风格：原文
     */
    fun formatLine(fullLine: String = authorLine, name: String = author): String =
        when (attribution) {
            "showAll" -> name
            "authorOnly" -> name
            "hidden" -> ""
            "logoOnly" -> ""
            else -> fullLine
        }

    // Builders are stateless; each call reads its inputs and returns a new face.
    companion object {

        // ── 占位/默认内容（无真实数据时兜底） ──

        private fun buildForecastLines(): List<String> {
            // Values are indexed by day offset 0..3, so both lists must hold at least four
            // entries.
            val highs = listOf(30, 31, 32, 33); val lows = listOf(22, 23, 24, 22)
            // One Calendar is read once and cloned per offset, so each label is today plus off.
            // Adding to the shared instance instead would accumulate to +1, +3, +6 days.
            val cal = Calendar.getInstance()
            // Each line reads "label  low° / high°"; offset 0 gives "今日  22° / 30°".
            return (0..3).map { off ->
                val label = if (off == 0) "今日"
                else {
                    val c = cal.clone() as Calendar; c.add(Calendar.DATE, off)
                    // Calendar months are zero-based, hence +1. Example: offset 1 from March 5
                    // gives "03月06日".
                    String.format(Locale.CHINA, "%02d月%02d日", c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH))
                }
                "$label  ${lows[off]}° / ${highs[off]}°"
            }
        }

        /** 作品横幅两种格式：有作者 → "作者 《作品》"；纯诗文（无作者）→ "《作品》"。 */
        private fun formatAuthorTitle(meta: String, title: String): String {
            // Trimming makes whitespace-only meta or title count as absent.
            val a = meta.trim(); val t = title.trim()
            return when {
                a.isNotEmpty() && t.isNotEmpty() -> "$a 《$t》"
                a.isNotEmpty() -> a
                // When both are empty a fixed placeholder attribution is returned, so non-item
                // gallery cards are never left without a caption line.
                t.isNotEmpty() -> "《$t》"
                else -> "唐 · 崔橹 《莲花》"
            }
        }

        /** 从 [StyleWidgetContent] 构造界面（内容字段为空时用默认值）。 */
        fun fromContent(style: WidgetStyleId, c: StyleWidgetContent): WidgetHubFace {
            // Under "hidden" or "logoOnly", author, dynasty and authorLine are forced empty
            // whatever the content holds.
            val hidden = c.attribution in setOf("hidden", "logoOnly")
            // True only for a gallery style carrying a real item id. In that mode blank meta,
            // title and body stay blank instead of taking placeholder poem text, so real items are
            // never mixed with sample text.
            val poemQuote = style.category == "gallery" && c.itemId.isNotBlank()
            // Byline chain: meta, then subtitle (skipped in item mode), then the default byline;
            // hidden attribution short-circuits to empty.
            val authorLine = if (hidden) "" else c.meta.ifBlank { if (poemQuote) "" else c.subtitle.ifBlank { "唐 · 李商隐" } }
            // A blank attribution key is treated as "showAll", matching the constructor default.
            val displayAttribution = c.attribution.ifBlank { "showAll" }
            // A precomputed plainQuote is preferred; the body is only stripped when that is blank.
            val plainQuote = c.plainQuote.ifBlank {
                // Removes whitespace plus the listed Chinese and ASCII punctuation, e.g. "ab，cd。"
                // becomes "abcd".
                c.body.filterNot { it.isWhitespace() || it in "，。；？！、,.;?!" }
            }
            // Author and dynasty are split out of authorLine when their own fields are blank.
            // Example: "唐 · X" gives author "X" and dynasty "唐". A line without '·' becomes the
            // whole author and an empty dynasty. textSizeScale divides the sp size by 22 for
            // library styles and 18 otherwise, then clamps. For example, 18 sp on a poem style
            // gives 1.0, and 11 sp gives 0.61, clamped to 0.72. Shortcut and manual-switch entries
            // also require a positive appWidgetId.
            return WidgetHubFace(
                quote = c.body.ifBlank { "何当共剪西窗烛，却话巴山夜雨时。" },
                quotePlain = plainQuote.ifBlank { "何当共剪西窗烛却话巴山夜雨时" },
                author = if (hidden) "" else c.authorName.ifBlank { authorLine.substringAfter('·').trim() }.ifBlank { "李商隐" },
                dynasty = if (hidden) "" else c.dynasty.ifBlank { if (authorLine.contains('·')) authorLine.substringBefore('·').trim() else "" },
                authorLine = authorLine,
                title = c.title.ifBlank { "夜雨寄北" },
                poem = c.body.ifBlank { "君问归期未有期，巴山夜雨涨秋池。\n何当共剪西窗烛，却话巴山夜雨时。" },
                workKind = c.workKind.ifBlank { "shi" },
                city = c.cityName.ifBlank { "上海市" },
                temp = c.tempText.ifBlank { "26°" },
                condition = c.conditionText.ifBlank { "多云" },
                range = c.rangeText.ifBlank { c.subtitle }.ifBlank { "30° / 22°" },
                dateLabel = c.title,
                libraryTitle = c.body.ifBlank { defaultsFor(style).libraryTitle },
                galleryHeadline = c.subtitle.ifBlank { "自然" },
                galleryTitle = c.title.ifBlank { if (poemQuote) "" else "莲花" },
                galleryExcerpt = c.body.ifBlank { if (poemQuote) "" else "影歆晴浪势欹烟，\n恨态缄言日抵年。" },
                galleryAuthor = c.meta.ifBlank { if (poemQuote) "" else "唐 · 崔橹" },
                // 横幅作品行：有作者 → "作者 《作品》"；纯诗文无作者 → 只放"《作品》"；图集条目都为空时不显示。
                galleryAttribution = if (poemQuote) {
                    // Same formatting as formatAuthorTitle except that empty meta and title yield
                    // "" rather than the placeholder, so a real item without either shows no
                    // caption.
                    val a = c.meta.trim(); val t = c.title.trim()
                    // Example: meta blank and title "T" give "《T》"; meta "M" alone gives "M".
                    when {
                        a.isNotEmpty() && t.isNotEmpty() -> "$a 《$t》"
                        a.isNotEmpty() -> a
                        t.isNotEmpty() -> "《$t》"
                        else -> ""
                    }
                } else formatAuthorTitle(c.meta, c.title),
                galleryImage = c.galleryBitmap,
                galleryPlain = c.galleryPlain,
                authorWorksCount = c.authorWorksCount.takeIf { it > 0 } ?: 54,
                postsCount = c.postsCount.takeIf { it > 0 } ?: 2649,
                weatherLines = c.lines,
                secondaryLines = c.secondaryLines,
                weatherIcon = c.weatherIcon,
                hourlyIcons = c.hourlyIcons,
                dailyIcons = c.dailyIcons,
                themeRaw = "",
                overrideText = c.textColor.takeIf { it != 0 },
                overrideSecondary = c.secondaryColor.takeIf { it != 0 },
                overrideBg = c.bgColor,
                accent = c.accent,
                showLogo = c.showLogo,
                attribution = displayAttribution,
                fontRaw = c.fontRaw.ifBlank { "wygtfs" },
                textSizeScale = (c.textSizeSp / if (style.category == "library") 22f else 18f).coerceIn(0.72f, 2.7272727f),
                opacity = c.opacity.ifBlank { "defaultOpacity" },
                playerStyle = c.playerStyle.ifBlank { "followApp" },
                playerBgMode = c.playerBgMode.ifBlank { "followApp" },
                playerBgIndex = c.playerBgIndex,
                playerPlaying = c.playerPlaying,
                playerPlayType = c.playerPlayType,
                playerProgress = c.playerProgress,
                playerPositionMs = c.playerPositionMs,
                playerDurationMs = c.playerDurationMs,
                showShortcutSettings = c.showShortcutSettings && c.appWidgetId > 0,
                showManualSwitch = c.showManualSwitch && c.appWidgetId > 0,
            )
        }

        /** 按风格读取配置与当前内容构造界面；取不到内容时用该风格的默认界面。 */
        fun loadFace(context: Context, style: WidgetStyleId): WidgetHubFace {
            // Every branch below derives from this stored config, so it is read once up front.
            val config = WidgetStyleStore.readStyleConfig(context, style)
            // Whether manual switching is offered depends on the style and config.updateFrequency,
            // as decided by WidgetManualGenStore.
            val supportsManualSwitch = WidgetManualGenStore.supportsManualSwitch(style, config.updateFrequency)
            // Book and audio styles never get the shortcut entry, even when the config enables it.
            val supportsShortcutSettings = style.category != "book" && style.category != "audio" && config.showShortcutSettings
            // Both flags are applied to base before branching, so early returns and fallbacks
            // carry them too.
            val base = defaultsFor(style).copy(
                showShortcutSettings = supportsShortcutSettings,
                showManualSwitch = supportsManualSwitch,
            )
            if (style.category == "poem") {
                val tk = config.textSizeKey
                // Only the poem branch applies a configured text size. A blank key uses the
                // style's default key, and library=false selects the non-library scale. Other
                // branches keep the default scale of 1f.
                val baseForSize = base.copy(textSizeScale = WidgetFontFace.getTextSizeScale(tk.ifBlank { WidgetEditOptions.defaultTextSizeKey(style) }, library = false))
                // Any exception from the picker becomes null, which routes to the placeholder
                // face. The remember key is scoped per style key.
                val p = runCatching { WidgetPoemPicker.pickForWidget(context, config, rememberKind = "poem:${style.key}") }.getOrNull()
                val body = p?.content?.takeIf { it.isNotBlank() }
                // Without a poem or with blank content, the sized placeholder is returned whole
                // rather than partially filled.
                if (p == null || body == null) return baseForSize
                val plainBody = body.filterNot { it.isWhitespace() || it in "，。；？！、,.;?!" }
                // Each field falls back individually to the placeholder, and kind defaults to
                // "shi". Logo, attribution and font come from the config rather than the content.
                return baseForSize.copy(
                    quote = body,
                    quotePlain = plainBody.ifBlank { baseForSize.quotePlain },
                    author = p.author.ifBlank { baseForSize.author },
                    dynasty = p.dynasty.ifBlank { baseForSize.dynasty },
                    authorLine = p.formatByline().ifBlank { baseForSize.authorLine },
                    title = p.title.ifBlank { baseForSize.title },
                    poem = body,
                    workKind = p.kind.ifBlank { "shi" },
                    authorWorksCount = p.authorWorksCount.takeIf { it > 0 } ?: baseForSize.authorWorksCount,
                    postsCount = p.postsCount.takeIf { it > 0 } ?: baseForSize.postsCount,
                    showLogo = config.showLogo,
                    attribution = config.attribution.ifBlank { baseForSize.attribution },
                    fontRaw = config.fontRaw.ifBlank { baseForSize.fontRaw },
                )
            } else if (style.category == "quote") {
                // 取一条名言；取不到或内容为空 → 回退占位。
                val review: Review? = runCatching { WidgetQuotePicker.pickForWidget(context, config, rememberKind = "quote:${style.key}") }
                    .getOrNull()
                // A missing review, or one with a blank quote, returns base unchanged.
                val body = review?.quote?.takeIf { it.isNotBlank() }
                if (review == null || body == null) return base
                // Author falls back to the placeholder, but dynasty may stay empty. The dynasty
                // field itself is refilled from base below, while the byline uses the raw value.
                val author = review.author.orEmpty().ifBlank { base.author }
                val dynasty = review.dynasty.orEmpty()
                // Example: dynasty "" and author "X" give "X"; "宋" and "X" give "宋 · X".
                val authorText = listOf(dynasty, author).filter { it.isNotBlank() }.joinToString(" · ")
                val plain = body.filterNot { it.isWhitespace() || it in "，。；？！、,.;?!" }
                // The title comes from review.work when that is non-blank. Unlike the poem branch,
                // text size and workKind keep their defaults.
                return base.copy(
                    quote = body,
                    quotePlain = plain.ifBlank { base.quotePlain },
                    author = author,
                    dynasty = dynasty.ifBlank { base.dynasty },
                    authorLine = authorText.ifBlank { base.authorLine },
                    title = review.work?.takeIf { it.isNotBlank() } ?: base.title,
                    poem = body,
                    showLogo = config.showLogo,
                    attribution = config.attribution.ifBlank { base.attribution },
                    fontRaw = config.fontRaw.ifBlank { base.fontRaw },
                )
            }
            // Poem and quote return above, so only other categories reach this chain.
            if (style.category == "gallery") {
                // Reads cached slot 0 for this style; any failure yields the store's empty item.
                val item = runCatching { WidgetGalleryStore.getCachedItem(context, config, 0, style.key) }
                    .getOrElse { WidgetGalleryStore.emptyItem }
                // A non-blank id marks a real item, whose blank fields then stay blank instead of
                // taking placeholders.
                val hasRealTaobaoCard = item.id.isNotBlank()
                // The headline is the combined category/tag label, with no placeholder fallback.
                val packageLabel = WidgetEditOptions.combinedLabel(config.galleryCategory, config.galleryTag)
                // Gallery faces default to the "syst" font, not the constructor's default.
                // galleryPlain is true only when the gallery style is exactly "plain".
                return base.copy(
                    galleryHeadline = packageLabel,
                    galleryTitle = item.workTitle.ifBlank { if (hasRealTaobaoCard) "" else base.galleryTitle },
                    galleryExcerpt = item.excerpt.ifBlank { if (hasRealTaobaoCard) "" else base.galleryExcerpt },
                    galleryAuthor = item.byline.ifBlank { if (hasRealTaobaoCard) "" else base.galleryAuthor },
                    galleryAttribution = item.caption.ifBlank { if (hasRealTaobaoCard) "" else base.galleryAttribution },
                    author = item.author.ifBlank { base.author },
                    dynasty = item.dynasty.ifBlank { base.dynasty },
                    galleryImage = WidgetGalleryStore.coverBitmap(context, item),
                    galleryPlain = config.galleryStyle == "plain",
                    showLogo = config.showLogo,
                    attribution = config.attribution.ifBlank { base.attribution },
                    fontRaw = config.fontRaw.ifBlank { "syst" },
                )
            } else if (style.category == "book" || style.category == "audio") {
                // Books are picked by config.bookSource and updateFrequency. Audio is always
                // picked with frequency "unlimited". Both use appWidgetId 0.
                val item = when (style.category) {
                    "book" -> PlayerWidgetStore.pickBookItem(context, config.bookSource, appWidgetId = 0, frequency = config.updateFrequency)
                    else -> PlayerWidgetStore.pickItemForKind(context, "audio", appWidgetId = 0, frequency = "unlimited")
                }
                // Without an item, the default text stays. Only a sample cover and the configured
                // opacity and player theme are applied.
                if (item == null) {
                    // The stored player style key is resolved to a concrete theme before use.
                    val storedPlayerTheme = WidgetEditOptions.resolveStoredTheme(context, config.playerStyle)
                    return base.copy(
                        showLogo = config.showLogo,
                        galleryImage = WidgetHubPlayerSample.getCover(context, book = style.category == "book"),
                        opacity = config.opacity.ifBlank { "defaultOpacity" },
                        playerStyle = storedPlayerTheme,
                        playerBgMode = config.playerBgMode.ifBlank { "followApp" },
                        playerBgIndex = config.playerBgIndex,
                    )
                }
                // Source details are fetched only for audio with a configured source; a failure
                // leaves null. Author order is: now-playing, source author, the subtitle before
                // '·', then the whole subtitle, then the placeholder. Subtitle candidates
                // containing "集" are skipped. For example, "X · 12集" gives "X", while "共12集" falls
                // through to the placeholder.
                val playerInfo = if (style.category == "audio" && config.audioSource.isNotBlank())
                    runCatching { WidgetSourceOptions.describePick(context, config) }.getOrNull() else null
                // 优先用正在播放的标题与作者，取不到再退回所选条目。
                val nowPlaying = NowPlayingInfo.getTitleAndAuthor()
                // 作者：正在播放的作者 → 音频来源的作者 → 副标题 "·" 前一段 → 副标题全文（含「集」时跳过）→ 默认
                val authorFromPlayer = nowPlaying?.second?.takeIf { it.isNotBlank() }
                    ?: playerInfo?.authorName?.takeIf { it.isNotBlank() }
                    ?: item.subtitle.substringBefore('·').trim()
                        .takeIf { it.isNotBlank() && !it.contains("集") }
                    ?: item.subtitle.takeIf { it.isNotBlank() && !it.contains("集") }
                    ?: base.author
                // 标题：正在播放的标题 → 音频来源的标题 → 默认
                val titleFromPlayer = nowPlaying?.first?.takeIf { it.isNotBlank() }
                    ?: playerInfo?.titleName?.takeIf { it.isNotBlank() }
                    ?: base.title
                // The kind label comes from the source, else "书籍" for book and "音频" for audio.
                val kindLabelFromPlayer = playerInfo?.kindName?.takeIf { it.isNotBlank() }
                    ?: if (style.category == "book") "书籍" else "音频"
                // 有播放会话时优先用会话封面，为空再用条目封面
                val coverUrl = if (NowPlayingInfo.hasPlayingSession()) {
                    NowPlayingInfo.getCoverUrl(style.category == "book")
                        .ifBlank { item.coverUrl }
                } else {
                    item.coverUrl
                }
                // The URL is first converted to a sized variant, and isBook selects book or audio
                // cover handling.
                val coverBmp = PlayerWidgetCover.getCover(context, PlayerWidgetStore.toSizedCoverUrl(coverUrl), isBook = style.category == "book")
                val storedPlayerTheme = WidgetEditOptions.resolveStoredTheme(context, config.playerStyle)
                // Title and author are written to both the main and gallery fields, so layouts
                // reading either match. Play state comes from the SpeechPlayer singleton,
                // defaulting to false and 0 on failure. Progress and position keep their zero
                // defaults.
                return base.copy(
                    galleryHeadline = kindLabelFromPlayer,
                    author = authorFromPlayer,
                    galleryTitle = titleFromPlayer,
                    title = titleFromPlayer,
                    galleryAuthor = authorFromPlayer,
                    showLogo = config.showLogo,
                    galleryImage = coverBmp,
                    opacity = config.opacity.ifBlank { "defaultOpacity" },
                    playerStyle = storedPlayerTheme,
                    playerBgMode = config.playerBgMode.ifBlank { "followApp" },
                    playerBgIndex = config.playerBgIndex,
                    // 播放状态取自播放器单例
                    playerPlaying = runCatching { SpeechPlayer.getInstance().isPlaying() }.getOrDefault(false),
                    playerPlayType = runCatching { SpeechPlayer.getInstance().playbackIndex }.getOrDefault(0),
                )
            } else {
                // Any other category gets the defaults with only the two entry flags applied.
                return base
            }
        }

        /**
         * 构造播放器 widget 的示例 face（默认内容 + 书籍/音频示例封面）。
         * BK_L / AU_L / BK_P / AU_P 用唱片风格并显示播放中；BK_P / AU_P 另带示例进度。
         */
        fun buildPlayerFace(context: Context, style: WidgetStyleId): WidgetHubFace {
            // Non-player styles get the plain defaults with no sample cover.
            val base = defaultsFor(style)
            if (style.category != "book" && style.category != "audio") return base
            // BK_L, AU_L, BK_P and AU_P get "vinyl"; other book and audio styles resolve the
            // stored theme for "followApp".
            val playerStyle = when (style) {
                WidgetStyleId.BK_L, WidgetStyleId.AU_L -> "vinyl"
                WidgetStyleId.BK_P, WidgetStyleId.AU_P -> "vinyl"
                else -> WidgetEditOptions.resolveStoredTheme(context, "followApp")
            }
            // The same four styles render as playing; the rest render paused.
            val playing = when (style) {
                WidgetStyleId.BK_L, WidgetStyleId.AU_L, WidgetStyleId.BK_P, WidgetStyleId.AU_P -> true
                else -> false
            }
            // The _P styles get a consistent sample: 105000 ms of 300000 ms is exactly the 35%
            // progress shown, and the others stay at zero.
            return base.copy(
                galleryImage = WidgetHubPlayerSample.getCover(context, book = style.category == "book"),
                playerStyle = playerStyle,
                playerPlaying = playing,
                playerProgress = if (style == WidgetStyleId.BK_P || style == WidgetStyleId.AU_P) 35 else 0,
                // 示例时间：01:45 / 05:00
                playerPositionMs = if (style == WidgetStyleId.BK_P || style == WidgetStyleId.AU_P) 1 * 60_000 + 45 * 1000 else 0,
                playerDurationMs = if (style == WidgetStyleId.BK_P || style == WidgetStyleId.AU_P) 5 * 60_000 + 0 * 1000 else 0,
            )
        }

        /**
         * A pure function of the style, with no Context, giving placeholder content. Book and
         * audio styles get their own title, author and caption set.
         */
        fun defaultsFor(style: WidgetStyleId): WidgetHubFace {
            val isLiteraryStatus = style.category == "book" || style.category == "audio"
            val defaultStatusTitle = if (isLiteraryStatus) "静夜思" else "夜雨寄北"
            val defaultStatusBody = if (isLiteraryStatus) "李白" else "李商隐"
            // Caption order is book → "书籍", audio → "音频", anything else → "自然".
            val defaultStatusCaption = if (style.category == "book") "书籍" else if (style.category == "audio") "音频" else "自然"
            val defaultStatusAuthor = if (isLiteraryStatus) "李白" else "唐 · 崔橹"
            // Only the three library styles listed get their own heading; all others share one
            // default.
            val libraryTitle = when (style) {
                WidgetStyleId.LS_CAT -> "经史子集"
                WidgetStyleId.LS_DYN -> "唐"
                WidgetStyleId.LS_TERM -> "立秋"
                else -> "李商隐"
            }
            // Only the weather styles listed get sample lines; all others get an empty list.
            val weatherLines = when (style) {
                WidgetStyleId.W_METRICS -> listOf(
                    "体感 30°",
                    "湿度 62%",
                    "风 3 级",
                    "空气 优",
                )
                // Three static rows in "label  low° / high°" order, matching buildForecastLines.
                WidgetStyleId.W_DAYS -> listOf(
                    "今日  22° / 30°",
                    "周一  23° / 31°",
                    "周二  24° / 32°",
                )
                // Unlike the other weather styles, these labels are computed from the current
                // date, so they change daily.
                WidgetStyleId.W_FOUR -> buildForecastLines()
                // Four hourly-type styles share six rows, one being a sunset entry, matching the
                // six hourlyIcons below.
                WidgetStyleId.W_HOURLY, WidgetStyleId.W_HOURLY_CHARS, WidgetStyleId.W_COMBO, WidgetStyleId.W_WEEK -> listOf(
                    "16时  28°",
                    "17时  27°",
                    "18时  26°",
                    "19:20  日落",
                    "20时  25°",
                    "21时  24°",
                )
                // A single element with an embedded newline, so it renders as two lines of text.
                WidgetStyleId.W_SUN -> listOf("日出 05:32\n日落 19:08")
                else -> emptyList()
            }
            // Only W_COMBO (five days) and W_WEEK (seven days) get secondary rows.
            val secondaryLines = when (style) {
                WidgetStyleId.W_COMBO -> listOf(
                    "今日 22°/30°",
                    "周一 23°/31°",
                    "周二 24°/32°",
                    "周三 22°/33°",
                    "周四 23°/30°",
                )
                // Seven rows, matching the seven dailyIcons entries below.
                WidgetStyleId.W_WEEK -> listOf(
                    "今日 22°/30°",
                    "周一 23°/31°",
                    "周二 24°/32°",
                    "周三 22°/33°",
                    "周四 23°/30°",
                    "周五 24°/31°",
                    "周六 22°/29°",
                )
                else -> emptyList()
            }
            // 图标为 drawable 资源 id
            return WidgetHubFace(
                author = defaultStatusBody,
                title = defaultStatusTitle,
                libraryTitle = libraryTitle,
                galleryHeadline = defaultStatusCaption,
                galleryTitle = if (isLiteraryStatus) "静夜思" else "莲花",
                galleryAuthor = defaultStatusAuthor,
                weatherLines = weatherLines,
                secondaryLines = secondaryLines,
                weatherIcon = 2131231504,
                hourlyIcons = listOf(
                    2131231504,
                    2131231507,
                    2131231504,
                    2131231511,
                    2131231499,
                    2131231499,
                ),
                dailyIcons = listOf(
                    2131231507,
                    2131231498,
                    2131231507,
                    2131231498,
                    2131231507,
                    2131231498,
                    2131231507,
                ),
            )
        }
    }
}
