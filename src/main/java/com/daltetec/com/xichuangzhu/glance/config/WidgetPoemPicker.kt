/*
 * Picks one poem or quote excerpt to show on a home-screen widget and converts it into the flat
 * Poem value the widget renders. pickForWidget resolves the configured sources, then
 * pickCachedPoem either reuses the id remembered for the current update slot or calls pickPoem for
 * a new one. pickPoem turns the config into dynasty, kind, author and id filters and queries
 * WorksDao in a fixed order of precedence: study plan, poem list, likes, then plain filters.
 * Database rows (LocalWorks) and quote rows (Review) are each mapped into Poem by their own toPoem
 * extension. FALLBACK_POEM is returned only when no filter is set and the database yields nothing.
 */
package com.daltetec.com.xichuangzhu.glance.config

import android.content.Context
import com.daltetec.com.xichuangzhu.dao.ReviewDao
import com.daltetec.com.xichuangzhu.dao.WorksDao
import com.daltetec.com.xichuangzhu.model.Review
import com.daltetec.com.xichuangzhu.poetry.model.LocalWorks

/**
 * 刷新桌面 Widget 时随机抽取一首诗/词（本地 WorksDao.findRandomWorkByFilters）
 */
object WidgetPoemPicker {

    /**
     * Used as the final result only when no explicit filter is set and the unfiltered query finds
     * nothing; LocalWorks.toPoem also borrows its fields to fill a blank title, content, author or
     * dynasty.
     */
    private val FALLBACK_POEM = Poem(
        id = 10024,
        title = "夜雨寄北",
        content = "君问归期未有期，巴山夜雨涨秋池。\n何当共剪西窗烛，却话巴山夜雨时。",
        author = "李商隐",
        dynasty = "唐",
        authorId = 10009,
        kind = "shi",
        postsCount = 2649,
        authorWorksCount = 54,
    )

    fun getFallbackPoem(): Poem = FALLBACK_POEM

    data class Poem(
        val id: Int,
        val title: String,
        val content: String,
        val author: String,
        val dynasty: String,
        val authorId: Int,
        val kind: String,
        val postsCount: Int,
        val authorWorksCount: Int,
    ) {
        /**
         * Blank parts are dropped before joining, so dynasty "唐" with author "李商隐" gives "唐 ·
         * 李商隐", and a blank dynasty gives just "李商隐".
         */
        fun formatByline(): String =
            listOf(dynasty, author)
                .filter { !it.isBlank() }
                .joinToString(" · ")
    }

    /**
     * Turns a quote excerpt into a Poem whose content is the trimmed quote text; a blank quote
     * gives null. Missing ids become 0, kind is always "shi", and both counts are 0.
     */
    private fun Review.toPoem(): Poem? {
        val quoteText = quote?.trim().orEmpty()
        if (quoteText.isBlank()) return null
        return Poem(
            id = work_id ?: 0,
            title = work.orEmpty(),
            content = quoteText,
            author = author.orEmpty(),
            dynasty = dynasty.orEmpty(),
            authorId = author_id ?: 0,
            kind = "shi",
            postsCount = 0,
            authorWorksCount = 0,
        )
    }

    /**
     * Keeps the trimmed text before the first '|', so "author:王维|x" gives "author:王维"; a value
     * with no '|' is only trimmed.
     */
    private fun parseStoredValue(stored: String): String = stored.substringBefore('|').trim()

    private data class ParsedIds(
        val quotes: List<Int>?,
        val works: List<Int>?,
    )

    /**
     * Splits on ';' and reads the ids after each segment's first ':'. A segment with no ':' has an
     * empty payload and is skipped. Segments starting with "q:" go to quotes and every other
     * prefix goes to works; non-numeric and non-positive ids are dropped. For example,
     * "q:3,x;w:7,-1" gives quotes [3] and works [7], and an empty list becomes null.
     */
    private fun parseIds(raw: String): ParsedIds {
        if (raw.isBlank()) return ParsedIds(null, null)
        val quoteIds = mutableListOf<Int>()
        val workIds = mutableListOf<Int>()
        raw.split(';').forEach { segment ->
            val payload = segment.substringAfter(':', "")
            val ids = payload.split(',').mapNotNull { it.trim().toIntOrNull() }.filter { it > 0 }
            if (ids.isEmpty()) return@forEach
            if (segment.startsWith("q:")) quoteIds.addAll(ids) else workIds.addAll(ids)
        }
        return ParsedIds(
            quotes = quoteIds.takeIf { it.isNotEmpty() },
            works = workIds.takeIf { it.isNotEmpty() },
        )
    }

    private fun pickPoem(context: Context, config: WidgetConfig): Poem? {
        val worksDao = WorksDao(context)
        val studyPlanValues = WidgetMultiSelect.validValues(WidgetEditField.STUDY_PLAN, config.studyPlanTitle)
        val poemListValues = WidgetMultiSelect.validValues(WidgetEditField.POEM_LIST, config.poemListTitle)
        val likesValues = WidgetMultiSelect.validValues(WidgetEditField.LIKES, config.likesSource)
        val parsed = parseIds(config.sourceIds)
        val dynastyNames = WidgetMultiSelect.dynastyNames(config.dynasty)
        val kindNames = WidgetMultiSelect.kindLabels(config.kind)
        val authorFilter = WidgetMultiSelect.parseAuthorFilter(context, config.authorName)

        // Likes entries of the form "author:<name>" become author names that widen the likes
        // query.
        val likeAuthorNames = likesValues
            .map { parseStoredValue(it) }
            .filter { it.startsWith("author:") }
            .map { it.substringAfter("author:") }
            .filter { it.isNotBlank() }

        val likeWorkIds = mutableListOf<Int>()
        // Liked quotes count only through their work ids, which are looked up in ReviewDao.
        if (likesValues.any { parseStoredValue(it) == "likedQuotes" }) {
            loadReviewWorkIds(context, parsed.quotes)?.let { likeWorkIds.addAll(it) }
        }
        // Both "likedWorks" and any "list:" entry draw on the same parsed work ids.
        if (likesValues.any {
                parseStoredValue(it) == "likedWorks" ||
                    parseStoredValue(it).startsWith("list:")
            }
        ) {
            parsed.works?.let { likeWorkIds.addAll(it) }
        }

        // True when some likes entry depends on ids; the branch below then returns null when those
        // ids and the liked author names are both empty, instead of running an unrestricted query.
        val hasLikesConstraint = likesValues.any { value ->
            val stored = parseStoredValue(value)
            stored == "likedQuotes" ||
                stored == "likedWorks" ||
                stored.startsWith("list:")
        }

        // The first matching branch wins, so a study plan overrides a poem list, which overrides
        // likes. A study plan or poem list with no parsed work ids gives null rather than a random
        // poem.
        val resolved = when {
            studyPlanValues.isNotEmpty() && parsed.works.isNullOrEmpty() -> null
            poemListValues.isNotEmpty() && parsed.works.isNullOrEmpty() -> null
            studyPlanValues.isNotEmpty() -> worksDao.findRandomWorkWithFilters(
                dynastyNames,
                kindNames,
                authorFilter.names,
                parsed.works,
                authorFilter.ids,
                null,
            )
            poemListValues.isNotEmpty() -> worksDao.findRandomWorkWithFilters(
                dynastyNames,
                kindNames,
                authorFilter.names,
                parsed.works,
                authorFilter.ids,
                null,
            )
            likesValues.isNotEmpty() && hasLikesConstraint && likeWorkIds.isEmpty() && likeAuthorNames.isEmpty() -> null
            likesValues.isNotEmpty() -> worksDao.findRandomWorkWithFilters(
                dynastyNames,
                kindNames,
                authorFilter.names,
                likeWorkIds.distinct(),
                authorFilter.ids,
                likeAuthorNames,
            )
            // With no filter at all, the older findRandomWorkByFilters is called with empty
            // strings and nulls.
            authorFilter.ids.isEmpty() && authorFilter.names.isEmpty() &&
                dynastyNames.isEmpty() && kindNames.isEmpty() ->
                worksDao.findRandomWorkByFilters("", "", "", null, null)
            else -> worksDao.findRandomWorkWithFilters(
                dynastyNames,
                kindNames,
                authorFilter.names,
                null,
                authorFilter.ids,
                null,
            )
        }
        resolved?.let { return it.toPoem() }

        // If the user set any filter and it matched nothing, null is returned so the widget never
        // shows a poem outside that selection.
        val hasExplicitFilter =
            studyPlanValues.isNotEmpty() || poemListValues.isNotEmpty() ||
                likesValues.isNotEmpty() || WidgetQuotePicker.hasAnyFilter(config)

        if (hasExplicitFilter) {
            return null
        }

        // A second unfiltered attempt; FALLBACK_POEM covers an empty database.
        worksDao.findRandomWorkByFilters("", "", "", null, null)?.let { return it.toPoem() }

        return FALLBACK_POEM
    }

    /**
     * Returns null for a null or empty input, on any exception, or when none of the found reviews
     * has a positive work id.
     */
    private fun loadReviewWorkIds(context: Context, quoteIds: List<Int>?): List<Int>? {
        if (quoteIds.isNullOrEmpty()) return null
        return try {
            ReviewDao(context).findByIds(quoteIds)
                ?.mapNotNull { it.work_id?.takeIf { id -> id > 0 } }
                ?.distinct()
                ?.takeIf { it.isNotEmpty() }
        } catch (_: Exception) {
            null
        }
    }

    /**
     * Only ASCII spaces are removed from title and content, and blank fields are replaced from
     * FALLBACK_POEM. A non-numeric id or author_id becomes 0.
     */
    private fun LocalWorks.toPoem(): Poem {
        val cleanTitle = title?.replace(" ", "").orEmpty()
        val cleanContent = content?.replace(" ", "").orEmpty()
        val id = id?.toIntOrNull() ?: 0
        return Poem(
            id = id,
            title = cleanTitle.ifBlank { FALLBACK_POEM.title },
            content = cleanContent.ifBlank { FALLBACK_POEM.content },
            author = author.orEmpty().ifBlank { FALLBACK_POEM.author },
            dynasty = dynasty.orEmpty().ifBlank { FALLBACK_POEM.dynasty },
            authorId = author_id?.toIntOrNull() ?: 0,
            kind = PoetryTextStyler.resolveKindCode(kind, kind_cn),
            postsCount = postsCountInt,
            authorWorksCount = authorWorksCountInt,
        )
    }

    /**
     * Sources are resolved into the config before caching and picking, so the fingerprint is
     * computed on the resolved config.
     */
    fun pickForWidget(context: Context, config: WidgetConfig, appWidgetId: Int = 0, rememberKind: String? = null): Poem? =
        pickCachedPoem(context, WidgetSourceOptions.applyResolvedSources(context, config), appWidgetId, rememberKind)

    fun pickCachedPoem(
        context: Context,
        config: WidgetConfig,
        appWidgetId: Int = 0,
        rememberKind: String? = null,
        forceNew: Boolean = false,
    ): Poem? {
        // Without a remember kind, nothing is cached: every call makes a new pick.
        if (rememberKind.isNullOrBlank()) return pickPoem(context, config)

        // The config fingerprint goes into both the slot key and the memory key, so changing the
        // widget's settings does not reuse a poem remembered for the old settings.
        val profile = WidgetUpdateSlot.configFingerprint(config)
        val slotKey = WidgetUpdateSlot.slotKeyForWidget(
            context,
            appWidgetId,
            config.updateFrequency,
            profile,
        )

        val memoryKey = WidgetFrequencyMemory.buildKey(
            rememberKind,
            appWidgetId,
            profile,
        )
        // The refresh counts as manual when forced by the caller or when
        // WidgetManualGenStore.consumeForce returns true for this widget and frequency.
        val manual = forceNew || WidgetManualGenStore.consumeForce(
            context,
            appWidgetId,
            config.updateFrequency,
        )
        // This is the id saved for the current slot, if any; outside a manual refresh it is shown
        // again so the widget stays stable within one update period.
        val rememberedId = WidgetFrequencyMemory.readIdForToken(context, memoryKey, slotKey)
        if (!manual && rememberedId != null) {
            try {
                // Lookup failures are ignored, and control falls through to a new pick.
                WorksDao(context).findLocalWorkById(rememberedId.toString())?.let { return it.toPoem() }
            } catch (_: Exception) {
            }
        }

        var poem = pickPoem(context, config) ?: return null
        // On a manual refresh, avoid showing the same poem again
        val excludeId = if (manual) rememberedId ?: WidgetFrequencyMemory.readId(context, memoryKey) else null
        // There is only one retry, and it may hit the same id again. If the retry returns null,
        // the first pick is kept.
        if (excludeId != null && excludeId == poem.id) {
            pickPoem(context, config)?.let { poem = it }
        }
        // Poems with id 0 or below are not remembered, so the next call picks again.
        if (poem.id > 0) {
            WidgetFrequencyMemory.saveId(context, memoryKey, slotKey, poem.id)
        }
        return poem
    }

    /** 按 quote 来源选取一条摘录并转换为 Poem */
    fun pickReviewPoem(context: Context, config: WidgetConfig, seed: Int, rememberKind: String): Poem? {
        // Delegates to WidgetQuotePicker; a blank quote still gives null through Review.toPoem.
        val quote = WidgetQuotePicker.pickForWidget(context, config, seed, rememberKind) ?: return null
        return quote.toPoem()
    }

    /** 从点赞的 quote 中按 seed 取一条 */
    fun pickRandomLikedPoem(context: Context, seed: Int): Poem? {
        WidgetSourceOptions.applyResolvedSources(
            context,
            WidgetConfig(likesSource = "likedQuotes"),
        )
        val quoteIds = WidgetContentStore.getLikedQuoteIds(context)
        if (quoteIds.isEmpty()) return null
        val reviews = try {
            ReviewDao(context).findByIds(quoteIds)
        } catch (_: Exception) {
            null
        }
        if (reviews.isNullOrEmpty()) return null
        // floorMod keeps the index non-negative for negative seeds: seed -1 with 3 reviews picks
        // index 2.
        return reviews[Math.floorMod(seed, reviews.size)].toPoem()
    }
}
