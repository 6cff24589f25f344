/*
 * Chooses one Review for a home-screen widget from its WidgetConfig. pickForWidget resolves
 * sources and hands off to pickWithMemory, which either picks directly or reuses the id remembered
 * for the widget's current update slot. Otherwise it calls pickReview. pickReview parses stored
 * ids and scope filters and runs one query branch, in the order study plans, poem lists, likes,
 * then scope. When that yields nothing, it falls back to any random review unless
 * shouldUseFallback returns true. Stored values may be "key|name", and keyPart strips the display
 * name before any comparison.
 */
package com.daltetec.com.xichuangzhu.glance.config

import android.content.Context
import com.daltetec.com.xichuangzhu.dao.AuthorDao
import com.daltetec.com.xichuangzhu.dao.ReviewDao
import com.daltetec.com.xichuangzhu.glance.core.QuoteWidgetDataSource
import com.daltetec.com.xichuangzhu.model.Review

object WidgetQuotePicker {

    /** 存储格式为 key|name 时只取 key */
    private fun keyPart(stored: String): String = stored.substringBefore('|').trim()

    /**
     * Each list is null rather than empty when no positive ids of that kind were parsed.
     */
    private data class ParsedIds(
        val quotes: List<Int>?,
        val works: List<Int>?,
    )

    /**
     * Dynasty, kind and author restrictions that every filtered query in pickReview applies
     * alongside its source ids.
     */
    private data class ScopeFilters(
        val dynasties: List<String>,
        val kindKeys: List<String>,
        val kindNames: List<String>,
        val authorNames: List<String>,
        val authorIds: List<String>,
    )

    /**
     * Example: "q:3,x,-1;w:7,8" gives quotes [3] and works [7,8]; non-numeric and non-positive
     * entries are dropped.
     */
    private fun parseIds(raw: String): ParsedIds {
        if (raw.isBlank()) return ParsedIds(null, null)
        val quotes = mutableListOf<Int>()
        val works = mutableListOf<Int>()
        raw.split(';').forEach { seg ->
            val nums = seg.substringAfter(':', "")
                .split(',')
                .mapNotNull { it.trim().toIntOrNull() }
                .filter { it > 0 }
            // A segment without ':' has an empty id part and is skipped here.
            if (nums.isEmpty()) return@forEach
            // Only "q:" is checked; a segment with any other prefix counts as work ids.
            if (seg.startsWith("q:")) quotes.addAll(nums)
            else works.addAll(nums)
        }
        // Empty lists become null, so callers test them with isNullOrEmpty.
        return ParsedIds(
            quotes.ifEmpty { null },
            works.ifEmpty { null },
        )
    }

    /**
     * Three attempts in order: an unfiltered findRandomByFilters, the first of
     * randomExcludingAuthor, then QuoteWidgetDataSource. Each exception becomes null so the next
     * attempt runs, and null is returned only when all three give nothing.
     */
    private fun loadFallbackReview(context: Context, dao: ReviewDao): Review? {
        return try {
            dao.findRandomByFilters("", "", "", "", null, null, null)
        } catch (_: Exception) {
            null
        } ?: run {
            try {
                dao.randomExcludingAuthor()?.firstOrNull()
            } catch (_: Exception) {
                null
            } ?: try {
                QuoteWidgetDataSource().getReview(context)
            } catch (_: Exception) {
                null
            }
        }
    }

    private fun pickReview(context: Context, config: WidgetConfig): Review? {
        val dao = ReviewDao(context)
        val studyPlans = WidgetMultiSelect.validValues(WidgetEditField.STUDY_PLAN, config.studyPlanTitle)
        val poemLists = WidgetMultiSelect.validValues(WidgetEditField.POEM_LIST, config.poemListTitle)
        val likes = WidgetMultiSelect.validValues(WidgetEditField.LIKES, config.likesSource)
        val ids = parseIds(config.sourceIds)
        val scope = buildScopeFilters(context, config)

        // Liked-author entries such as "author:X|label" give "X"; blank names are dropped.
        val authorNames = likes.mapNotNull { key ->
            val k = keyPart(key)
            if (k.startsWith("author:")) k.removePrefix("author:") else null
        }.filter { it.isNotBlank() }

        // Quote ids apply only when liked quotes are selected; "list:" entries count as work
        // sources just like likedWorks.
        val likeQuotes = if (likes.any { keyPart(it) == "likedQuotes" }) ids.quotes else null
        val likeWorks = if (likes.any { keyPart(it) == "likedWorks" || keyPart(it).startsWith("list:") }) {
            ids.works
        } else {
            null
        }
        // True only for id-backed like sources; liked authors alone do not count here.
        val hasLikeSource = likes.any {
            val k = keyPart(it)
            k == "likedQuotes" || k == "likedWorks" || k.startsWith("list:")
        }

        // 学习计划 / 诗单未解析出作品 id 时不取
        val review: Review? = when {
            studyPlans.isNotEmpty() && ids.works.isNullOrEmpty() -> null
            poemLists.isNotEmpty() && ids.works.isNullOrEmpty() -> null
            // Study plans take precedence over poem lists, though both branches run the same query
            // limited to ids.works.
            studyPlans.isNotEmpty() -> dao.findRandomFiltered(
                scope.dynasties,
                scope.kindKeys,
                scope.kindNames,
                scope.authorNames,
                null,
                ids.works,
                scope.authorIds,
                null,
            )
            poemLists.isNotEmpty() -> dao.findRandomFiltered(
                scope.dynasties,
                scope.kindKeys,
                scope.kindNames,
                scope.authorNames,
                null,
                ids.works,
                scope.authorIds,
                null,
            )
            // Id-backed like sources resolved to no ids, and no liked authors to query by, so
            // nothing is picked.
            likes.isNotEmpty() && hasLikeSource && likeQuotes.isNullOrEmpty() && likeWorks.isNullOrEmpty()
                && authorNames.isEmpty() -> null
            likes.isNotEmpty() -> dao.findRandomFiltered(
                scope.dynasties,
                scope.kindKeys,
                scope.kindNames,
                scope.authorNames,
                likeQuotes,
                likeWorks,
                scope.authorIds,
                authorNames,
            )
            // No scope filter and no source is set, so any random review is acceptable.
            scope.dynasties.isEmpty() && scope.kindKeys.isEmpty() && scope.authorIds.isEmpty() &&
                scope.authorNames.isEmpty() -> loadFallbackReview(context, dao)
            else -> dao.findRandomFiltered(
                scope.dynasties,
                scope.kindKeys,
                scope.kindNames,
                scope.authorNames,
                null,
                null,
                scope.authorIds,
                null,
            )
        }

        if (review != null) return review
        // A null pick falls back to a random review unless shouldUseFallback reports that a chosen
        // source is simply empty.
        return if (shouldUseFallback(config, ids)) null else loadFallbackReview(context, dao)
    }

    /**
     * The kind field feeds both kindKeys and kindNames, and the author filter is split into names
     * and ids.
     */
    private fun buildScopeFilters(context: Context, config: WidgetConfig): ScopeFilters {
        val authors = WidgetMultiSelect.parseAuthorFilter(context, config.authorName)
        return ScopeFilters(
            dynasties = WidgetMultiSelect.dynastyNames(config.dynasty),
            kindKeys = WidgetMultiSelect.kindKeys(config.kind),
            kindNames = WidgetMultiSelect.kindLabels(config.kind),
            authorNames = authors.names,
            authorIds = authors.ids,
        )
    }

    /**
     * True means a configured id-backed source resolved to no ids, and pickReview then returns
     * null instead of a random review.
     */
    private fun shouldUseFallback(config: WidgetConfig, ids: ParsedIds): Boolean {
        if (!WidgetSourceOptions.hasAnySource(config)) return false
        val plans = WidgetMultiSelect.validValues(WidgetEditField.STUDY_PLAN, config.studyPlanTitle)
        val poemLists = WidgetMultiSelect.validValues(WidgetEditField.POEM_LIST, config.poemListTitle)
        if (plans.isNotEmpty() || poemLists.isNotEmpty()) {
            return ids.works.isNullOrEmpty()
        }
        val likes = WidgetMultiSelect.validValues(WidgetEditField.LIKES, config.likesSource)
        val hasQuotes = likes.any { keyPart(it) == "likedQuotes" }
        val hasWorks = likes.any { keyPart(it) == "likedWorks" || keyPart(it).startsWith("list:") }
        val hasAuthors = likes.any { keyPart(it).startsWith("author:") }
        // Likes made only of authors return false here, which allows the random fallback.
        if (!hasQuotes && !hasWorks) return false
        return ids.quotes.isNullOrEmpty() && ids.works.isNullOrEmpty() && !hasAuthors
    }

    /** 展示用：无 name|id 时从存储值提取 */
    fun extractName(stored: String): String {
        // Examples: "author:7|Name" gives "Name", "author:7" gives "7", and "all" gives "".
        if (stored.isBlank() || stored == "all") return ""
        val name = stored.substringAfter('|', "")
        if (name.isNotBlank()) return name
        val key = keyPart(stored)
        return if (key.startsWith("author:")) key.removePrefix("author:") else key
    }

    /**
     * Only study plan, poem list, likes and author fields are checked; dynasty and kind are not.
     */
    fun hasAnyFilter(config: WidgetConfig): Boolean = WidgetMultiSelect.validValues(WidgetEditField.STUDY_PLAN, config.studyPlanTitle).isNotEmpty() ||
        WidgetMultiSelect.validValues(WidgetEditField.POEM_LIST, config.poemListTitle).isNotEmpty() ||
        WidgetMultiSelect.validValues(WidgetEditField.LIKES, config.likesSource).isNotEmpty() ||
        WidgetMultiSelect.validValues(WidgetEditField.AUTHOR, config.authorName).isNotEmpty()

    /** 有实际筛选值（非 all / none 等占位项） */
    fun hasConcreteFilter(stored: String): Boolean {
        // If splitStored yields no tokens, the whole stored string is checked as one token.
        val tokens = WidgetMultiSelect.splitStored(stored).ifEmpty { listOf(stored) }
        return tokens.any { token ->
            val k = keyPart(token)
            when {
                // Placeholder keys never count as a concrete filter.
                k.isBlank() || k == "all" || k == "none" -> false
                k == "__likes_none__" -> false
                k == "__all_poem_list__" || k == "__all_study_plan__" -> false
                k == "__empty_poem_list__" || k == "__empty_study_plan__" -> false
                else -> true
            }
        }
    }

    /**
     * Sources are resolved before picking, and a new pick is never forced from here.
     */
    fun pickForWidget(
        context: Context,
        config: WidgetConfig,
        appWidgetId: Int = 0,
        rememberKind: String? = null,
    ): Review? = pickWithMemory(
        context,
        WidgetSourceOptions.applyResolvedSources(context, config),
        appWidgetId,
        rememberKind,
        forceNew = false,
    )

    /**
     * @param rememberKind 为空时不走更新槽，直接选取
     * @param forceNew 强制换一条
     * @param appWidgetId 小部件 id，参与记忆键与更新槽
     */
    fun pickWithMemory(
        context: Context,
        config: WidgetConfig,
        appWidgetId: Int = 0,
        rememberKind: String? = null,
        forceNew: Boolean = false,
    ): Review? {
        // Without a remember kind, no slot is consulted and nothing is saved, so every call picks
        // anew.
        if (rememberKind.isNullOrBlank()) {
            return pickReview(context, config)
        }
        // The config fingerprint is part of both the slot and the memory key, so a changed config
        // does not reuse an id saved under the old one.
        val configFp = WidgetUpdateSlot.configFingerprint(config)
        val slot = WidgetUpdateSlot.slotKeyForWidget(context, appWidgetId, config.updateFrequency, configFp)
        val freqKey = WidgetFrequencyMemory.buildKey(rememberKind, appWidgetId, configFp)
        // A new pick is also wanted when WidgetManualGenStore.consumeForce returns true for this
        // widget and frequency.
        val wantNew = forceNew ||
            WidgetManualGenStore.consumeForce(context, appWidgetId, config.updateFrequency)

        val rememberedId = WidgetFrequencyMemory.readIdForToken(context, freqKey, slot)
        // The remembered id is reused within the same slot. A failed or empty lookup falls through
        // to a fresh pick.
        if (!wantNew && rememberedId != null) {
            try {
                val cached = ReviewDao(context).findReviewById(rememberedId.toString())
                if (cached != null) return cached
            } catch (_: Exception) {
            }
        }

        val fresh = pickReview(context, config)
        // Nothing is saved when no review can be picked.
        if (fresh == null) return null

        // When forcing, the slot's id or else the last saved id is avoided. Only one retry is
        // made, so the same review can still come back.
        val lastId = if (wantNew) rememberedId ?: WidgetFrequencyMemory.readId(context, freqKey) else null
        val chosen = if (lastId != null && fresh.id == lastId) {
            pickReview(context, config) ?: fresh
        } else {
            fresh
        }
        // A missing or non-positive id is not saved.
        val chosenId = chosen.id ?: 0
        if (chosenId > 0) {
            WidgetFrequencyMemory.saveId(context, freqKey, slot, chosenId)
        }
        return chosen
    }

    /** 存储值 → authorId */
    fun resolveAuthorId(context: Context?, stored: String): String? {
        // Resolution order: "author:" prefix, then a positive integer, then local lookup by exact
        // name, then the first search hit. For example, "author:12|Name" gives "12", while "0" is
        // not positive and is looked up as a name.
        val key = keyPart(stored)
        if (key.isBlank() || key == "all") return null
        if (key.startsWith("author:")) {
            val id = key.removePrefix("author:")
            return if (id.isNotBlank()) id else null
        }
        val numericId = key.toIntOrNull()?.takeIf { it > 0 }?.toString()
        if (numericId != null) return numericId
        // A name cannot be resolved to an id without a context.
        if (context == null) return null
        // Database errors give null, the same result as not finding the author.
        return try {
            val dao = AuthorDao(context)
            dao.getLocalAuthorByName(key)?.id
                ?: dao.searchLocalAuthorsByName(key, 1).firstOrNull()?.id
        } catch (_: Exception) {
            null
        }
    }
}
