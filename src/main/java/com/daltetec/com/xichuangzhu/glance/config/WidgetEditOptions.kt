/*
 * Supplies the option lists and field layouts for the widget edit page. Static key/title tables
 * are turned into Choice values, exposed through getters, and picked per field by choicesFor.
 * getEditFields decides which WidgetEditField rows a widget style shows. It starts from a
 * legacy-style or per-category list, appends theme and shortcut rows, then filters the player
 * background row. Helper functions turn stored setting strings into display labels and convert
 * between keys and numbers, such as text sizes in sp and player style indices. Only
 * collectionChoices, formatPlayerStyleLabel, resolveStoredTheme and, optionally, getEditFields
 * take a Context.
 */
package com.daltetec.com.xichuangzhu.glance.config

import android.content.Context
import com.daltetec.com.xichuangzhu.dao.CollectionDao
import com.daltetec.com.xichuangzhu.glance.catalog.WidgetStyleId
import com.daltetec.com.xichuangzhu.poetryweather.ColorTheme
import com.daltetec.com.xichuangzhu.playback.PlayerStyleUtils

/**
 * 编辑页可选项。
 */
object WidgetEditOptions {

    /**
     * Stored value meaning "use the app's own setting"; isFollowApp treats a blank value the same
     * way, and this key heads the theme and player style lists.
     */
    const val FOLLOW_APP = "followApp"
    const val POEM_SCOPE_KEY = "poetry_calendar_poem_scope"
    const val POEM_SCOPE_DYNASTY_KEY = "poetry_calendar_poem_scope_dynasty"
    const val POEM_SCOPE_KIND_KEY = "poetry_calendar_poem_scope_kind"
    const val POEM_SCOPE_AUTHOR_KEY = "poetry_calendar_poem_scope_author"
    const val POEM_SCOPE_LIKES_KEY = "poetry_calendar_poem_scope_likes"
    const val POEM_SCOPE_LIST_KEY = "poetry_calendar_poem_scope_list"
    const val POEM_SCOPE_PLAN_KEY = "poetry_calendar_poem_scope_plan"
    /**
     * Range and default for library text sizes; parseTextSize clamps to the same 20..60 range with
     * literal numbers and falls back to 30, so both places must change together.
     */
    const val LIB_TEXT_SIZE_MIN = 20
    const val LIB_TEXT_SIZE_MAX = 60
    const val LIB_TEXT_SIZE_DEFAULT = 30
    /**
     * Stored card height keys; isFixedCardHeight only tests for CARD_HEIGHT_STRETCH, so any other
     * value counts as fixed.
     */
    const val CARD_HEIGHT_FIXED = "fixed"
    const val CARD_HEIGHT_STRETCH = "stretch"
    /**
     * Theme key that isDefaultTheme counts as default and that themeChoicesWithoutFollow puts
     * first.
     */
    const val THEME_PAPER = "paper"

    /**
     * The "all" entry is the catch-all that dynastyLabel and kindLabel turn into an empty label.
     */
    private val DYNASTY_CHOICES = listOf(
        "all" to "全部","xianqin" to "先秦","qin" to "秦","han" to "汉","sanguo" to "三国",
        "jinchao" to "晋","nanbeichao" to "南北朝","sui" to "隋","tang" to "唐","wudaishiguo" to "五代十国",
        "liao" to "辽","song" to "宋","jin" to "金","yuan" to "元","ming" to "明","qing" to "清",
    ).toChoices()

    private val KIND_CHOICES = listOf(
        "all" to "全部","shi" to "诗","ci" to "词","wen" to "文","qu" to "曲","fu" to "赋",
    ).toChoices()

    private val FONT_CHOICES = listOf(
        "wygtfs" to "文悦古体仿宋","syst" to "思源宋体","system" to "系统字体",
        "qingfsj" to "方正清仿宋简","guanjunj" to "方正管峻楷书（会员）",
        "kebenfsj" to "方正刻本仿宋（会员）","shoujinj" to "方正瘦金书（会员）",
    ).toChoices()

    /**
     * Titles are the sizes in sp; textSizeValue and textSizeKeyFor repeat the same key-to-size
     * table, so an added size must go into all three.
     */
    private val TEXT_SIZE_CHOICES = listOf(
        "size14" to "14",
        "small" to "16",
        "standard" to "18",
        "size20" to "20",
        "large" to "22",
        "size24" to "24",
        "xLarge" to "26",
        "size30" to "30",
    ).toChoices()

    /**
     * Keys equal CARD_HEIGHT_FIXED and CARD_HEIGHT_STRETCH.
     */
    private val CARD_HEIGHT_CHOICES = listOf(
        "fixed" to "默认固定",
        "stretch" to "支持纵向拉伸",
    ).toChoices()

    private val OPACITY_CHOICES = listOf(
        "defaultOpacity" to "默认",
        "semiTransparent" to "半透明",
        "transparent" to "全透明",
    ).toChoices()

    private val LEGACY_OPACITY_CHOICES = OPACITY_CHOICES

    private val APPEARANCE_CHOICES = listOf(
        "followSystem" to "跟随系统",
        "light" to "关闭",
        "dark" to "开启",
    ).toChoices()

    private val ATTRIBUTION_CHOICES = listOf(
        "showAll" to "LOGO + 作者（免费）",
        "authorAndDynasty" to "朝代 + 作者",
        "logoDynastyAuthor" to "LOGO + 朝代 + 作者",
        "authorOnly" to "仅作者",
        "logoOnly" to "仅LOGO",
        "hidden" to "全部不显示",
    ).toChoices()

    private val UPDATE_FREQ_CHOICES = listOf(
        "daily1" to "每天1首",
        "daily3" to "每天3首",
        "daily6" to "每天6首",
        "daily12" to "每天12首",
        "unlimited" to "不限制",
        "manualSwitch" to "手动切换",
    ).toChoices()

    private val CONTENT_SOURCE_CHOICES = listOf(
        "defaultQuotes" to "默认诗句",
        "library" to "诗词全库",
        "likedQuotes" to "摘录收藏",
        "likedWorks" to "作品收藏",
    ).toChoices()

    /**
     * Keys are the part before '|' that parseCategoryLabel and combinedLabel look up.
     */
    private val GALLERY_CAT_CHOICES = listOf(
        "all" to "全部",
        "art" to "艺术",
        "nature" to "自然",
        "life" to "生活",
    ).toChoices()

    private val GALLERY_STYLE_CHOICES = listOf(
        "card" to "卡片",
        "plain" to "普通",
    ).toChoices()

    /**
     * libKindLabel maps a kind key to its title here, and collectionChoices uses that title to
     * find the collection kind in the database.
     */
    private val LIB_KIND_CHOICES = listOf(
        "xuanji" to "选集",
        "zhuti" to "主题",
        "xiejing" to "写景",
        "jieri" to "节日",
        "jieqi" to "节气",
        "cipai" to "词牌",
        "shijian" to "时间",
        "shiling" to "时令",
        "huahui" to "花卉",
        "keben" to "课本",
        "chengshi" to "城市",
        "mingshan" to "名山",
        "yongdian" to "用典",
    ).toChoices()

    private val SOLAR_FOLLOW_CHOICES = listOf(
        "followToday" to "跟随今日",
        "manual" to "手动选择",
    ).toChoices()

    private val LUNAR_CHOICES = listOf(
        "show" to "显示",
        "hide" to "不显示",
    ).toChoices()

    private val SHOW_SHORTCUT_CHOICES = listOf(
        "on" to "启用",
        "off" to "关闭",
    ).toChoices()

    private val SHOW_LOGO_CHOICES = listOf(
        "on" to "显示",
        "off" to "不显示",
    ).toChoices()

    private val SOURCE_CHOICES = listOf(
        "" to "音频专栏",
        "libCat" to "文库分类",
        "libAuthor" to "文库作者",
        "list" to "我的诗单",
        "plan" to "学习计划",
        "likedWorks" to "作品收藏",
    ).toChoices()

    /**
     * Key and title are the same text, so findChoiceTitle returns a stored value from these lists
     * unchanged.
     */
    private val SOLAR_TERM_CHOICES = listOf(
        "立春", "雨水", "惊蛰",
        "春分", "清明", "谷雨",
        "立夏", "小满", "芒种",
        "夏至", "小暑", "大暑",
        "立秋", "处暑", "白露",
        "秋分", "寒露", "霜降",
        "立冬", "小雪", "大雪",
        "冬至", "小寒", "大寒",
    ).map { Choice(it, it) }

    private val LIB_AUTHOR_CHOICES = listOf(
        "李白", "杜甫", "白居易", "王维", "李商隐",
        "杜牧", "苏轼", "李清照", "辛弃疾", "陆游",
        "陶渊明", "屈原",
    ).map { Choice(it, it) }

    /**
     * Fallback list that collectionChoices returns whenever the database gives nothing usable.
     */
    private val LIB_COLLECTION_CHOICES = listOf(
        "唐诗三百首", "宋词三百首", "古文观止", "经史子集", "千家诗",
    ).map { Choice(it, it) }

    // 每次读取时重新生成；预览样式中排除卡片样式（2）
    private val PLAYER_STYLE_CHOICES: List<Choice>
        get() = listOf(Choice(FOLLOW_APP, "跟随 App")) +
            PlayerStyleUtils.PREVIEW
                .filter { it != 2 }
                .map { idx ->
                    var label = PlayerStyleUtils.styleLabel(idx)
                    // Only the title gets the premium suffix; the key comes from
                    // playerStyleKeyFor, so it maps back through playerStyleIndex to the same
                    // index.
                    if (PlayerStyleUtils.isPremium(idx)) label += "（高级会员）"
                    Choice(playerStyleKeyFor(idx), label)
                }

    /**
     * Keys are the scope values read by scopeTitle and formatScopeLabel; a blank scope is treated
     * as "daily".
     */
    private val DAILY_SCOPE_CHOICES = listOf(
        Choice("daily", "日赏（每日推送）"),
        Choice("dynasty", "朝代"),
        Choice("author", "作者"),
        Choice("kind", "体裁"),
        Choice("likes", "收藏"),
        Choice("poemList", "诗单"),
        Choice("studyPlan", "学习计划"),
    )

    /**
     * Read-only accessors; playerStyleChoices builds a new list on every read because its backing
     * property is a getter.
     */
    val lunarChoices: List<Choice> get() = LUNAR_CHOICES
    val opacityChoices: List<Choice> get() = OPACITY_CHOICES
    val legacyOpacityChoices: List<Choice> get() = LEGACY_OPACITY_CHOICES
    val showLogoChoices: List<Choice> get() = SHOW_LOGO_CHOICES
    val showShortcutChoices: List<Choice> get() = SHOW_SHORTCUT_CHOICES
    val solarFollowChoices: List<Choice> get() = SOLAR_FOLLOW_CHOICES
    val solarTermChoices: List<Choice> get() = SOLAR_TERM_CHOICES
    val textSizeChoices: List<Choice> get() = TEXT_SIZE_CHOICES
    val updateFreqChoices: List<Choice> get() = UPDATE_FREQ_CHOICES
    val appearanceChoices: List<Choice> get() = APPEARANCE_CHOICES
    val attributionChoices: List<Choice> get() = ATTRIBUTION_CHOICES
    val sourceChoices: List<Choice> get() = SOURCE_CHOICES
    val cardHeightChoices: List<Choice> get() = CARD_HEIGHT_CHOICES
    val libAuthorChoices: List<Choice> get() = LIB_AUTHOR_CHOICES
    val libCollectionChoices: List<Choice> get() = LIB_COLLECTION_CHOICES
    val contentSourceChoices: List<Choice> get() = CONTENT_SOURCE_CHOICES
    val dynastyChoices: List<Choice> get() = DYNASTY_CHOICES
    val fontChoices: List<Choice> get() = FONT_CHOICES
    val galleryCatChoices: List<Choice> get() = GALLERY_CAT_CHOICES
    val galleryStyleChoices: List<Choice> get() = GALLERY_STYLE_CHOICES
    val kindChoices: List<Choice> get() = KIND_CHOICES
    val libKindChoices: List<Choice> get() = LIB_KIND_CHOICES
    val playerStyleChoices: List<Choice> get() = PLAYER_STYLE_CHOICES
    val dailyScopeChoices: List<Choice> get() = DAILY_SCOPE_CHOICES

    /**
     * Value object for one option: key is what gets stored, title what is shown. Lists built by
     * toChoices leave subtitle empty.
     */
    data class Choice(
        val key: String,
        val title: String,
        val subtitle: String = "",
    ) {
        /**
         * For example, title "A" with subtitle "B" gives "A\nB"; a blank subtitle gives just "A".
         */
        val displayLabel: String
            get() = if (subtitle.isBlank()) title else "$title\n$subtitle"
    }

    fun getOpacityChoicesFor(legacy: Boolean): List<Choice> =
        if (legacy) LEGACY_OPACITY_CHOICES else OPACITY_CHOICES

    /**
     * 卡片高度：默认固定；返回 false 表示支持纵向拉伸。
     */
    fun isFixedCardHeight(key: String): Boolean =
        key != CARD_HEIGHT_STRETCH


    /**
     * Short label for a calendar poem scope. For example, ("author", "李白") gives "作者 · 李白", while
     * ("", anything) gives "日赏".
     */
    fun formatScopeLabel(scope: String, detail: String = ""): String {
        // A blank scope counts as daily, which returns a fixed label without a table lookup.
        val s = scope.ifBlank { "daily" }
        if (s == "daily") return "日赏"
        val title = scopeTitle(s)
        val d = detail.trim()
        // A detail of "全部" is treated like no detail, so ("dynasty", "全部") gives only "朝代".
        if (d.isNotBlank() && d != "全部") return "$title · $d"
        return title
    }

    /**
     * A blank key reads as "daily"; an unknown key comes back as itself through findChoiceTitle.
     */
    fun scopeTitle(key: String): String =
        findChoiceTitle(dailyScopeChoices, key.ifBlank { "daily" })

    /**
     * Returns null for fields without a fixed list: TEXT_SIZE_LIB, whose size is numeric, and
     * every field not named here, such as TEXT_COLOR, LIKES, CITY, BOOK or AUDIO_SOURCE. Callers
     * must handle null.
     */
    fun choicesFor(field: WidgetEditField): List<Choice>? = when (field) {
        WidgetEditField.DYNASTY, WidgetEditField.LIB_DYNASTY -> DYNASTY_CHOICES
        WidgetEditField.KIND -> KIND_CHOICES
        WidgetEditField.FONT -> FONT_CHOICES
        WidgetEditField.TEXT_SIZE -> TEXT_SIZE_CHOICES
        WidgetEditField.TEXT_SIZE_LIB -> null
        WidgetEditField.OPACITY -> OPACITY_CHOICES
        WidgetEditField.CARD_HEIGHT -> CARD_HEIGHT_CHOICES
        WidgetEditField.APPEARANCE -> APPEARANCE_CHOICES
        WidgetEditField.ATTRIBUTION -> ATTRIBUTION_CHOICES
        WidgetEditField.UPDATE_FREQ -> UPDATE_FREQ_CHOICES
        WidgetEditField.CONTENT_SOURCE -> CONTENT_SOURCE_CHOICES
        WidgetEditField.POEM_SCOPE -> DAILY_SCOPE_CHOICES
        // The THEME and PLAYER_STYLE lists are rebuilt on each call.
        WidgetEditField.THEME -> themeChoices()
        WidgetEditField.GALLERY_CAT -> GALLERY_CAT_CHOICES
        WidgetEditField.GALLERY_STYLE -> GALLERY_STYLE_CHOICES
        WidgetEditField.LIB_KIND -> LIB_KIND_CHOICES
        WidgetEditField.SOLAR_FOLLOW -> SOLAR_FOLLOW_CHOICES
        WidgetEditField.SOLAR_TERM -> SOLAR_TERM_CHOICES
        WidgetEditField.LUNAR -> LUNAR_CHOICES
        WidgetEditField.SHOW_SHORTCUT -> SHOW_SHORTCUT_CHOICES
        WidgetEditField.SHOW_LOGO -> SHOW_LOGO_CHOICES
        WidgetEditField.PLAYER_STYLE -> PLAYER_STYLE_CHOICES
        // Author fields get an "all" entry in front of the fixed author list.
        WidgetEditField.AUTHOR, WidgetEditField.LIB_AUTHOR -> listOf(Choice("all", "全部")) + LIB_AUTHOR_CHOICES
        // Gallery tags offer only the catch-all entry from this method.
        WidgetEditField.GALLERY_TAG -> listOf(Choice("", "全部"))
        WidgetEditField.LIB_COLLECTION -> LIB_COLLECTION_CHOICES
        else -> null
    }
    /**
     * THEME_PAPER labelled 默认 comes first, then themeChoices in the same order without the
     * follow-app entry.
     */
    fun themeChoicesWithoutFollow(): List<Choice> =
        listOf(Choice(THEME_PAPER, "默认")) +
            themeChoices().filter { it.key != FOLLOW_APP }

    /**
     * Order is follow-app, frostBlue, pureWhite, then the remaining palettes in palettes order.
     * The two named keys are filtered out of the rest so they appear only once.
     */
    fun themeChoices(): List<Choice> {
        val followApp = Choice(FOLLOW_APP, "跟随 App")
        val frost = ColorTheme.findByKey("frostBlue")
        val white = ColorTheme.findByKey("pureWhite")
        val rest = ColorTheme.palettes.toList()
            .filter { it.key != "frostBlue" && it.key != "pureWhite" }
            .map { Choice(it.key, it.label) }
        return listOf(
            followApp,
            Choice(frost.key, frost.label),
            Choice(white.key, white.label),
        ) + rest
    }

    /**
     * Resolves kindKey to its title through libKindLabel, finds that kind in the database and
     * lists its collections. It returns LIB_COLLECTION_CHOICES when the kind or list is null, when
     * nothing is left after filtering, or on any Exception. A blank kindKey becomes "xuanji", so
     * it looks up 选集.
     */
    fun collectionChoices(context: Context, kindKey: String): List<Choice> {
        return try {
            val dao = CollectionDao(context)
            val kind = dao.findCollectionKindByName(libKindLabel(kindKey))
                ?: return LIB_COLLECTION_CHOICES
            val list = dao.getCollectionsByKind(kind) ?: return LIB_COLLECTION_CHOICES
            // Names are trimmed and blank ones dropped; the name serves as both key and title, so
            // the stored value is the collection name.
            list.mapNotNull { c ->
                val name = c.name?.trim().orEmpty()
                if (name.isEmpty()) null else Choice(name, name)
            }.ifEmpty { LIB_COLLECTION_CHOICES }
        } catch (_: Exception) {
            LIB_COLLECTION_CHOICES
        }
    }

    /**
     * A blank value, THEME_PAPER and FOLLOW_APP all count as the default theme.
     */
    fun isDefaultTheme(themeRaw: String): Boolean =
        themeRaw.isBlank() || themeRaw == THEME_PAPER || themeRaw == FOLLOW_APP

    /**
     * System styles, as decided by WidgetConfigProvider, default to the system font; others get
     * the first entry of FONT_CHOICES.
     */
    fun defaultFontKey(style: WidgetStyleId): String =
        if (WidgetConfigProvider.isSystemStyle(style)) "system" else "wygtfs"

    /**
     * "small" is 16sp and "standard" 18sp in textSizeValue.
     */
    fun defaultTextSizeKey(style: WidgetStyleId): String =
        if (isLegacyPaperStyle(style) || isCompactStyle(style)) "small"
        else "standard"

    fun isCompactStyle(style: WidgetStyleId): Boolean = when (style) {
        WidgetStyleId.Q_S,
        WidgetStyleId.PC_H_S,
        WidgetStyleId.PW_H_S,
        WidgetStyleId.PG_S,
        -> true
        else -> false
    }

    fun dynastyLabel(key: String): String =
        if (key.isBlank() || key == "all") "" else findChoiceTitle(DYNASTY_CHOICES, key)

    fun kindLabel(key: String): String =
        if (key.isBlank() || key == "all") "" else findChoiceTitle(KIND_CHOICES, key)

    /**
     * Builds the edit rows in three steps. The five legacy styles use legacyFields and others use
     * fieldsFor. Except for the book and audio categories, SHOW_SHORTCUT is appended, with THEME
     * before it for system styles. Finally, given a context, PLAYER_BG is kept only when
     * usesDarkPlayerStyle holds for playerStyleKey; without a context nothing is filtered. For
     * example, a non-system style in category "recommend" ends with only SHOW_SHORTCUT.
     */
    fun getEditFields(style: WidgetStyleId, playerStyleKey: String = FOLLOW_APP, context: android.content.Context? = null): List<WidgetEditField> {
        val base = when (style) {
            WidgetStyleId.LEGACY_Q, WidgetStyleId.LEGACY_Q_1, WidgetStyleId.LEGACY_Q_WHITE,
            WidgetStyleId.LEGACY_P, WidgetStyleId.LEGACY_P_WHITE,
            -> legacyFields(style)
            else -> fieldsFor(style)
        }
        // 除书籍、音频小组件外，末尾统一添加快捷控件开关选项
        return if (style.category == "book" || style.category == "audio") {
            base
        } else {
            (if (WidgetConfigProvider.isSystemStyle(style)) {
                base + listOf(WidgetEditField.THEME, WidgetEditField.SHOW_SHORTCUT)
            } else {
                base + listOf(WidgetEditField.SHOW_SHORTCUT)
            })
        }.let { fields ->
            if (context != null) {
                // PLAYER_BG can only come from the audio and book lists, and only for styles where
                // hasPlayerControls is true.
                fields.filter { field ->
                    field != WidgetEditField.PLAYER_BG || WidgetPlayerBackground.usesDarkPlayerStyle(context, playerStyleKey)
                }
            } else fields
        }
    }

    /**
     * Legacy styles get the poem source fields, then font, text size, text colour, opacity and
     * update frequency; no THEME, CARD_HEIGHT or ATTRIBUTION row.
     */
    private fun legacyFields(style: WidgetStyleId): List<WidgetEditField> = buildList {
        when (style) {
            WidgetStyleId.LEGACY_Q, WidgetStyleId.LEGACY_Q_1 -> {
                add(WidgetEditField.DYNASTY)
                add(WidgetEditField.AUTHOR)
                add(WidgetEditField.KIND)
                add(WidgetEditField.LIKES)
                add(WidgetEditField.POEM_LIST)
                add(WidgetEditField.STUDY_PLAN)
            }
            else -> {
                add(WidgetEditField.DYNASTY)
                add(WidgetEditField.AUTHOR)
                add(WidgetEditField.KIND)
                add(WidgetEditField.LIKES)
                add(WidgetEditField.POEM_LIST)
                add(WidgetEditField.STUDY_PLAN)
            }
        }
        add(WidgetEditField.FONT)
        add(WidgetEditField.TEXT_SIZE)
        add(WidgetEditField.TEXT_COLOR)
        add(WidgetEditField.OPACITY)
        add(WidgetEditField.UPDATE_FREQ)
    }

    /**
     * Dispatches on the category string first and checks individual styles only when no category
     * matches; an unmatched style gets an empty list. Each list keeps the order written here.
     */
    private fun fieldsFor(style: WidgetStyleId): List<WidgetEditField> {
        return when (style.category) {
            "poem", "quote" -> listOf(
                WidgetEditField.DYNASTY,
                WidgetEditField.AUTHOR,
                WidgetEditField.KIND,
                WidgetEditField.LIKES,
                WidgetEditField.POEM_LIST,
                WidgetEditField.STUDY_PLAN,
                WidgetEditField.FONT,
                WidgetEditField.TEXT_SIZE,
                WidgetEditField.TEXT_COLOR,
                WidgetEditField.OPACITY,
                WidgetEditField.CARD_HEIGHT,
                WidgetEditField.THEME,
                WidgetEditField.APPEARANCE,
                WidgetEditField.ATTRIBUTION,
                WidgetEditField.UPDATE_FREQ,
            )
            "audio" -> buildList {
                add(WidgetEditField.AUDIO_SOURCE)
                if (hasPlayerControls(style)) {
                    add(WidgetEditField.PLAYER_STYLE)
                    add(WidgetEditField.PLAYER_BG)
                }
                // AU_L and, in the book branch, BK_L leave out THEME.
                if (style != WidgetStyleId.AU_L) add(WidgetEditField.THEME)
                add(WidgetEditField.TEXT_COLOR)
                add(WidgetEditField.OPACITY)
                add(WidgetEditField.SHOW_LOGO)
            }
            "book" -> buildList {
                add(WidgetEditField.BOOK)
                if (hasPlayerControls(style)) {
                    add(WidgetEditField.PLAYER_STYLE)
                    add(WidgetEditField.PLAYER_BG)
                }
                if (style != WidgetStyleId.BK_L) add(WidgetEditField.THEME)
                add(WidgetEditField.TEXT_COLOR)
                add(WidgetEditField.OPACITY)
                add(WidgetEditField.SHOW_LOGO)
            }
            "weather" -> listOf(
                WidgetEditField.CITY,
                WidgetEditField.THEME,
                WidgetEditField.TEXT_COLOR,
                WidgetEditField.OPACITY,
            )
            "calendar" -> listOf(
                WidgetEditField.POEM_SCOPE,
                WidgetEditField.THEME,
                WidgetEditField.OPACITY,
                WidgetEditField.CARD_HEIGHT,
                WidgetEditField.LUNAR,
                WidgetEditField.FONT,
                WidgetEditField.TEXT_SIZE,
                WidgetEditField.TEXT_COLOR,
                WidgetEditField.ATTRIBUTION,
                WidgetEditField.UPDATE_FREQ,
            )
            "pw" -> listOf(
                WidgetEditField.CONTENT_SOURCE,
                WidgetEditField.CITY,
                WidgetEditField.FONT,
                WidgetEditField.TEXT_SIZE,
                WidgetEditField.TEXT_COLOR,
                WidgetEditField.THEME,
                WidgetEditField.OPACITY,
                WidgetEditField.CARD_HEIGHT,
                WidgetEditField.ATTRIBUTION,
                WidgetEditField.UPDATE_FREQ,
            )
            "gallery" -> buildList {
                add(WidgetEditField.GALLERY_CAT)
                add(WidgetEditField.GALLERY_TAG)
                add(WidgetEditField.THEME)
                add(WidgetEditField.TEXT_COLOR)
                add(WidgetEditField.OPACITY)
                add(WidgetEditField.CARD_HEIGHT)
                // GALLERY_STYLE is offered only for PG_L, after CARD_HEIGHT.
                if (style == WidgetStyleId.PG_L) {
                    add(WidgetEditField.GALLERY_STYLE)
                }
                add(WidgetEditField.FONT)
                add(WidgetEditField.ATTRIBUTION)
                add(WidgetEditField.UPDATE_FREQ)
            }
            "recommend" -> emptyList()
            else -> when (style) {
                // Library styles use TEXT_SIZE_LIB, which has no choice list; its values go
                // through parseTextSize.
                WidgetStyleId.LS_CAT -> listOf(
                    WidgetEditField.LIB_KIND,
                    WidgetEditField.LIB_COLLECTION,
                    WidgetEditField.FONT,
                    WidgetEditField.TEXT_SIZE_LIB,
                    WidgetEditField.TEXT_COLOR,
                    WidgetEditField.THEME,
                    WidgetEditField.OPACITY,
                )
                WidgetStyleId.LS_DYN -> listOf(
                    WidgetEditField.LIB_DYNASTY,
                    WidgetEditField.FONT,
                    WidgetEditField.TEXT_SIZE_LIB,
                    WidgetEditField.TEXT_COLOR,
                    WidgetEditField.THEME,
                    WidgetEditField.OPACITY,
                )
                WidgetStyleId.LS_AUTH -> listOf(
                    WidgetEditField.LIB_AUTHOR,
                    WidgetEditField.FONT,
                    WidgetEditField.TEXT_SIZE_LIB,
                    WidgetEditField.TEXT_COLOR,
                    WidgetEditField.THEME,
                    WidgetEditField.OPACITY,
                )
                WidgetStyleId.LS_TERM -> listOf(
                    WidgetEditField.SOLAR_FOLLOW,
                    WidgetEditField.SOLAR_TERM,
                    WidgetEditField.FONT,
                    WidgetEditField.TEXT_SIZE_LIB,
                    WidgetEditField.TEXT_COLOR,
                    WidgetEditField.THEME,
                    WidgetEditField.OPACITY,
                )
                else -> emptyList()
            }
        }
    }

    /**
     * Only these four styles get the PLAYER_STYLE and PLAYER_BG rows in fieldsFor.
     */
    private fun hasPlayerControls(style: WidgetStyleId): Boolean =
        when (style) {
            WidgetStyleId.BK_L,
            WidgetStyleId.BK_P,
            WidgetStyleId.AU_L,
            WidgetStyleId.AU_P,
            -> true
            else -> false
        }

    fun isLegacyPaperStyle(style: WidgetStyleId): Boolean = when (style) {
        WidgetStyleId.LEGACY_P, WidgetStyleId.LEGACY_P_WHITE -> true
        else -> false
    }

    /**
     * Stored values look like "key|label". For example, "art|艺术" gives "艺术"; "art" or "art|" looks
     * up the key and also gives 艺术; blank or "all" gives "全部".
     */
    fun parseCategoryLabel(stored: String): String {
        val key = stored.substringBefore('|').trim()
        if (key.isBlank() || key == "all") return "全部"
        // Without a '|' this yields "", so the label check fails and the table lookup runs.
        val label = stored.substringAfter('|', "")
        if (label.isNotBlank() && label != stored) return label
        // The key is passed as fallback and an unknown key is echoed, so "foo" gives "foo".
        return findChoiceTitle(GALLERY_CAT_CHOICES, key, key)
    }

    /**
     * Joins category and tag labels, dropping catch-all parts. For example, ("art", "") gives
     * "艺术"; ("", "pool:vip") gives "会员精选"; ("art", "x|山水") gives "艺术 · 山水"; both catch-all gives
     * "全部".
     */
    fun combinedLabel(category: String, tag: String): String {
        val catKey = category.substringBefore('|').trim()
        val catAll = catKey.isBlank() || catKey == "all"
        val tagText = tagLabel(tag).trim()
        val tagAll = tagText.isBlank() || tagText == "全部"
        val catText = parseCategoryLabel(category)
        return when {
            catAll && tagAll -> "全部"
            catAll -> tagText
            tagAll -> catText
            else -> "$catText · $tagText"
        }
    }

    /**
     * Follow-app is never premium; an unknown key maps to index 2 in playerStyleIndex, so it
     * reports the premium status of index 2.
     */
    fun isPremiumPlayerStyle(key: String): Boolean {
        if (isFollowApp(key)) return false
        return PlayerStyleUtils.isPremium(playerStyleIndex(key))
    }
    /**
     * A concrete key shows its title from PLAYER_STYLE_CHOICES, premium suffix included;
     * follow-app shows the app's current style name in brackets.
     */
    fun formatPlayerStyleLabel(context: android.content.Context, stored: String): String =
        if (!isFollowApp(stored)) findChoiceTitle(PLAYER_STYLE_CHOICES, stored)
        else "跟随 App（${PlayerStyleUtils.appStyleName(context)}）"
    
    /**
     * Known pool values get fixed labels; any other value shows the text after the last '|'. "a|b"
     * gives "b", "x|" gives "x|" because the tail is blank, and "plain" stays "plain".
     */
    fun tagLabel(stored: String): String = when {
        stored.isBlank() || stored == "all" -> ""
        stored == "pool:vip" -> "会员精选"
        stored == "pool:featured" -> "精选图片"
        stored == "pool:free" || stored == "__free__" -> "免费图片"
        else -> stored.substringAfterLast('|').ifBlank { stored }
    }

    /**
     * Inverse of playerStyleKeyFor for indices 0..26. An unknown key gives 2 ("card"), while an
     * unknown index gives "text", so an unknown value does not map back to itself.
     */
    fun playerStyleIndex(key: String): Int = when (key) {
        "text" -> 0
        "disc" -> 1
        "card" -> 2
        "poster" -> 3
        "excerpt" -> 4
        "vinyl" -> 5
        "cassette" -> 6
        "upright" -> 7
        "retro_upright" -> 8
        "black_gold" -> 9
        "retro_record" -> 10
        "gufeng" -> 11
        "ethnic" -> 12
        "shuhua" -> 13
        "ethnic_pattern" -> 14
        "zangfeng" -> 15
        "yizu" -> 16
        "suxiu" -> 17
        "suxiu_light" -> 18
        "xiangxiu" -> 19
        "xiangxiu_light" -> 20
        "shuxiu" -> 21
        "shuxiu_light" -> 22
        "miaoxiu" -> 23
        "miaoxiu_light" -> 24
        "gold_record" -> 25
        "wood_vinyl" -> 26
        else -> 2
    }

    fun playerStyleKeyFor(style: Int): String = when (style) {
        0 -> "text"
        1 -> "disc"
        2 -> "card"
        3 -> "poster"
        4 -> "excerpt"
        5 -> "vinyl"
        6 -> "cassette"
        7 -> "upright"
        8 -> "retro_upright"
        9 -> "black_gold"
        10 -> "retro_record"
        11 -> "gufeng"
        12 -> "ethnic"
        13 -> "shuhua"
        14 -> "ethnic_pattern"
        15 -> "zangfeng"
        16 -> "yizu"
        17 -> "suxiu"
        18 -> "suxiu_light"
        19 -> "xiangxiu"
        20 -> "xiangxiu_light"
        21 -> "shuxiu"
        22 -> "shuxiu_light"
        23 -> "miaoxiu"
        24 -> "miaoxiu_light"
        25 -> "gold_record"
        26 -> "wood_vinyl"
        else -> "text"
    }

    /**
     * A blank value means follow-app as well, which is why isDefaultTheme and resolveStoredTheme
     * rely on this check.
     */
    fun isFollowApp(stored: String): Boolean =
        stored.isBlank() || stored == FOLLOW_APP

    /**
     * A blank key becomes "xuanji" (选集); a key that is already a title, or an unknown non-blank
     * key, comes back unchanged.
     */
    fun libKindLabel(key: String): String =
        findChoiceTitle(LIB_KIND_CHOICES, key.ifBlank { "xuanji" }, "选集")

    /**
     * For library sizes it returns a whole-number string: 30f becomes "30.0", which fails
     * toIntOrNull, parses as a float and yields "30"; 75f yields "60". Otherwise it picks the
     * nearest fixed size.
     */
    fun textSizeKeyFor(sp: Float, library: Boolean): String {
        if (library) return parseTextSize(sp.toString()).toInt().toString()
        val choices = listOf<Pair<Float, String>>(
            14f to "size14",
            16f to "small",
            18f to "standard",
            20f to "size20",
            22f to "large",
            24f to "size24",
            26f to "xLarge",
            30f to "size30",
        )
        // minByOrNull keeps the first of equal distances, so ties go to the smaller size: 15f
        // gives "size14" and 28f gives "xLarge".
        return choices.minByOrNull { kotlin.math.abs(it.first - sp) }?.second ?: "standard"
    }

    /**
     * Library keys are numeric strings read by parseTextSize; other keys use the fixed table, and
     * unknown keys get 18sp like "standard".
     */
    fun textSizeValue(key: String, library: Boolean): Float {
        if (library) return parseTextSize(key)
        return when (key) {
            "size14" -> 14f
            "small" -> 16f
            "standard" -> 18f
            "size20" -> 20f
            "large" -> 22f
            "size24" -> 24f
            "xLarge" -> 26f
            "size30" -> 30f
            else -> 18f
        }
    }

    /**
     * An integer string is clamped, then a decimal string, and anything else falls back to a fixed
     * value. "45" gives 45, "12" gives 20, "24.5" gives 24.5, "xLarge" gives 36, "abc" gives 30.
     */
    fun parseTextSize(key: String): Float =
        key.toIntOrNull()?.coerceIn(20, 60)?.toFloat()
            ?: key.toFloatOrNull()?.coerceIn(20f, 60f)
            ?: when (key) {
                "large" -> 30f
                "xLarge" -> 36f
                else -> 30f
            }

    /**
     * 按 key 查标题；key 本身就是某项标题时原样返回，空 key 返回 fallback，其余返回 key。
     */
    fun findChoiceTitle(
        choices: List<Choice>,
        key: String,
        fallback: String = choices.firstOrNull()?.title.orEmpty(),
    ): String = when {
        // Checks run in this order, so the first key match wins over a title match. With
        // KIND_CHOICES, "shi" gives 诗, "诗" gives 诗, "" gives the fallback 全部 (the first title),
        // and "xyz" gives "xyz".
        choices.any { it.key == key } -> choices.first { it.key == key }.title
        choices.any { it.title == key } -> key
        key.isBlank() -> fallback
        else -> key
    }

    /**
     * Pairs become Choice values with an empty subtitle.
     */
    private fun List<Pair<String, String>>.toChoices(): List<Choice> =
        map { (k, t) -> Choice(k, t) }

    /**
     * The "card" player style is left out of PLAYER_STYLE_CHOICES, so a stored "card" is read as
     * follow-app; other values pass through.
     */
    fun migrateLegacyCard(stored: String): String =
        if (stored == "card") {
            FOLLOW_APP
        } else stored

    /**
     * Returns a concrete player style key. A non-follow value, after migration, is returned as is.
     * Follow-app resolves the app's style index through playerStyleKeyFor, and a result of "card"
     * becomes "vinyl". For example, index 2 gives "vinyl" and index 9 gives "black_gold".
     */
    fun resolveStoredTheme(context: Context, stored: String): String {
        val migrated = migrateLegacyCard(stored)
        if (!isFollowApp(migrated)) return migrated
        val resolved = playerStyleKeyFor(PlayerStyleUtils.appStyleIndex(context))
        return if (resolved == "card") {
            "vinyl"
        } else {
            resolved
        }
    }
}
