/*
 * Turns the user's chosen content sources into a "q:…;w:…" id string for widgets. It keeps stored
 * choices as "key|title" strings. applyResolvedSources answers at once from WidgetContentStore,
 * and it starts one background resolve per distinct source signature whenever a selected source
 * has no cached ids. Server reads go through paged cloud-function calls that are wrapped as
 * suspending calls. Both the fetch results and the edit-page choices use the same key forms
 * ("likedQuotes", "likedWorks", "list:<id>") that cachedIds later parses.
 */
package com.daltetec.com.xichuangzhu.glance.config

import android.content.Context
import cn.leancloud.LCException
import cn.leancloud.LCObject
import cn.leancloud.LCQuery
import cn.leancloud.LCUser
import cn.leancloud.callback.FunctionCallback
import cn.leancloud.convertor.ObserverBuilder
import com.daltetec.com.xichuangzhu.dao.WorksDao
import com.daltetec.com.xichuangzhu.glance.player.PlayerWidgetStore
import com.daltetec.com.xichuangzhu.model.PoetryList
import com.daltetec.com.xichuangzhu.model.StudyPlan
import com.daltetec.com.xichuangzhu.model.StudyPlanWork
import com.daltetec.com.xichuangzhu.poetry.model.Works
import com.valdafen.commonlib.api.CloudApi
import java.util.concurrent.ConcurrentHashMap
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * 小组件内容来源（学习计划、诗单、收藏）：选项的存储编码 "key|标题"、来源到作品/摘录 id 的解析
 * （缓存在 [WidgetContentStore]），以及编辑页的动态选项。
 */
object WidgetSourceOptions {

    /** 正在后台解析的来源签名；解析结束后由 resolveSourceIdsAndRefresh 移除。 */
    val resolvingKeys: MutableSet<String> = ConcurrentHashMap.newKeySet()

    /**
     * SupervisorJob keeps one failed background resolve from cancelling the others, and the IO
     * dispatcher keeps the blocking cache writes off the caller's thread.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /**
     * Both the page size sent to the server and the threshold that ends paging. fetchMyLists also
     * uses it as its query limit.
     */
    private const val PAGE_SIZE = 100
    /**
     * Caps fetchPaged at 5 × 100 = 500 raw items per cloud function.
     */
    private const val MAX_PAGES = 5

    /** 解析出的音频来源。 */
    data class Pick(
        val titleName: String,
        val authorName: String,
        val kindName: String,
        val workIdValue: Int,
    )

    /** "key|标题" 取 key 部分。 */
    fun normalizeKey(raw: String): String = raw.substringBefore('|').trim()

    /**
     * Inverse of normalizeKey and describeStored: key "42" with title "唐诗" is stored as "42|唐诗".
     * The key splits at the first '|', so a title may itself contain '|'.
     */
    fun encodeChoice(choice: WidgetEditOptions.Choice): String = "${choice.key}|${choice.title}"

    /** 存储值的显示文字：标题部分，没有标题时用 key。 */
    fun describeStored(raw: String, field: WidgetEditField): String =
        raw.substringAfter('|', "").trim().ifBlank { normalizeKey(raw) }

    /** 作者存储值："id|姓名" 原样保留，只有姓名时去掉空白。 */
    fun normalizeAuthor(context: Context, raw: String): String = raw.trim()

    /** 选了学习计划、诗单或收藏中的任一来源。 */
    fun hasAnySource(config: WidgetConfig): Boolean =
        WidgetMultiSelect.validValues(WidgetEditField.STUDY_PLAN, config.studyPlanTitle).isNotEmpty() ||
            WidgetMultiSelect.validValues(WidgetEditField.POEM_LIST, config.poemListTitle).isNotEmpty() ||
            WidgetMultiSelect.validValues(WidgetEditField.LIKES, config.likesSource).isNotEmpty()

    /**
     * Changes whenever any of the three selection fields changes, so each distinct selection gets
     * its own in-flight entry in resolvingKeys.
     */
    private fun signature(config: WidgetConfig): String =
        "${config.studyPlanTitle}#${config.poemListTitle}#${config.likesSource}"

    /**
     * 用缓存的 id 填 sourceIds（格式 "q:1,2;w:3,4"）。所选诗单或计划尚无缓存时，后台解析一次并在完成后
     * 刷新小组件；这一次仍按已有缓存返回。
     */
    fun applyResolvedSources(context: Context, config: WidgetConfig): WidgetConfig {
        // Returns config untouched, sourceIds included, when nothing is selected.
        if (!hasAnySource(config)) return config
        val app = context.applicationContext
        // cachedIds only reads the local store, so this call never waits on the network.
        val (ids, complete) = cachedIds(app, config)
        if (!complete) {
            val sig = signature(config)
            // add returns false when the same signature is already resolving, so repeated widget
            // refreshes do not start duplicate fetches.
            if (resolvingKeys.add(sig)) {
                scope.launch { resolveSourceIdsAndRefresh(app, config, sig) }
            }
        }
        // May be partial or empty on the first call; the background resolve fills the cache for
        // later calls.
        return config.copy(sourceIds = ids)
    }

    /** 从服务器取所选来源的 id 存入缓存，返回 sourceIds。 */
    suspend fun resolveSourceIds(context: Context, config: WidgetConfig): String {
        // The application context is kept for the cache writes, so an Activity passed in is not
        // held.
        val app = context.applicationContext
        // Without a signed-in user, nothing is fetched and the cache is not read; the result is
        // "".
        if (LCUser.getCurrentUser() == null) return ""
        for (raw in WidgetMultiSelect.validValues(WidgetEditField.STUDY_PLAN, config.studyPlanTitle)) {
            val planId = normalizeKey(raw)
            // runCatching makes a failed fetch leave that plan's earlier cache in place and lets
            // the remaining sources continue.
            runCatching { fetchPlanWorkIds(planId) }.onSuccess { WidgetContentStore.savePlanIds(app, planId, it) }
        }
        for (raw in WidgetMultiSelect.validValues(WidgetEditField.POEM_LIST, config.poemListTitle)) {
            val listId = normalizeKey(raw)
            runCatching { fetchListWorkIds(listId) }.onSuccess { WidgetContentStore.saveListIds(app, listId, it) }
        }
        for (raw in WidgetMultiSelect.validValues(WidgetEditField.LIKES, config.likesSource)) {
            val key = normalizeKey(raw)
            when {
                // Keys here must match those built by loadEditChoices; any other key is skipped.
                key == "likedQuotes" ->
                    runCatching { fetchLikedQuoteIds() }.onSuccess { WidgetContentStore.saveLikedQuoteIds(app, it) }
                key == "likedWorks" ->
                    runCatching { fetchLikedWorkIds() }.onSuccess { WidgetContentStore.saveLikedWorkIds(app, it) }
                key.startsWith("list:") -> {
                    val listId = key.substringAfter("list:")
                    // Liked lists are stored apart from selected poem lists (saveLikedListIds vs
                    // saveListIds), even though both come from the same fetch.
                    runCatching { fetchListWorkIds(listId) }.onSuccess { WidgetContentStore.saveLikedListIds(app, listId, it) }
                }
            }
        }
        // Rebuilds from the cache rather than the fetched lists, so a source that failed still
        // contributes its older cached ids.
        return cachedIds(app, config).first
    }

    /** 刷新收藏摘录与收藏作品的 id 缓存。 */
    suspend fun syncContentCache(context: Context) {
        val app = context.applicationContext
        if (LCUser.getCurrentUser() == null) return
        // Each fetch is independent; a failure in one does not stop the other.
        runCatching { fetchLikedQuoteIds() }.onSuccess { WidgetContentStore.saveLikedQuoteIds(app, it) }
        runCatching { fetchLikedWorkIds() }.onSuccess { WidgetContentStore.saveLikedWorkIds(app, it) }
    }

    /** 当前音频来源的标题、作者、类别与首个作品 id。 */
    fun describePick(context: Context, config: WidgetConfig): Pick {
        // Example: "list:42|唐诗" gives key "list:42", title "唐诗" and the cached ids of list "42".
        val raw = config.audioSource
        val key = normalizeKey(raw)
        val title = describeStored(raw, WidgetEditField.AUDIO_SOURCE)
        val (kindName, ids) = when {
            key.startsWith("list:") -> "诗单" to WidgetContentStore.getListIds(context, key.substringAfter("list:"))
            key.startsWith("plan:") -> "学习计划" to WidgetContentStore.getPlanIds(context, key.substringAfter("plan:"))
            // Any other key, including a plain audio item id, gets no work ids and falls to the
            // audio-item branch.
            key == "likedWorks" -> "作品收藏" to WidgetContentStore.getLikedWorkIds(context)
            else -> "音频" to emptyList()
        }
        // When the source has no cached ids, the stored audio item whose id equals the key is
        // used. workIdValue is key.toIntOrNull(), so "123" gives 123 and "list:42" gives 0.
        if (ids.isEmpty()) {
            val item = PlayerWidgetStore.getItems(context, "audio").firstOrNull { it.id == key }
            return Pick(item?.title ?: title, item?.subtitle.orEmpty(), kindName, key.toIntOrNull() ?: 0)
        }
        // Only the first cached id is described; the order is the fetch order.
        val workId = ids.first()
        // A database error degrades to the stored title and a blank author instead of failing the
        // widget draw.
        val work = try {
            WorksDao(context).findWorkById(workId.toString())
        } catch (e: Exception) {
            null
        }
        return Pick(work?.title ?: title, work?.author.orEmpty(), kindName, workId)
    }

    /** 编辑页某字段的选项：固定选项之外，诗单、学习计划、收藏从账号读取。 */
    suspend fun loadEditChoices(context: Context, field: WidgetEditField): List<WidgetEditOptions.Choice> {
        // Fixed choices come first and account choices are appended after them; a signed-out user
        // sees only the fixed ones.
        val base = WidgetEditOptions.choicesFor(field).orEmpty()
        if (LCUser.getCurrentUser() == null) return base
        return when (field) {
            WidgetEditField.POEM_LIST -> base + fetchMyLists().map { (id, name) -> WidgetEditOptions.Choice(id, name) }
            WidgetEditField.STUDY_PLAN -> base + fetchMyPlans().map { (id, name) -> WidgetEditOptions.Choice(id, name) }
            // Liked lists are prefixed "list:" so that resolveSourceIds and cachedIds tell them
            // apart from "likedQuotes" and "likedWorks".
            WidgetEditField.LIKES -> base + listOf(
                WidgetEditOptions.Choice("likedQuotes", "摘录收藏"),
                WidgetEditOptions.Choice("likedWorks", "作品收藏"),
            ) + fetchLikedLists().map { (id, name) -> WidgetEditOptions.Choice("list:$id", name) }
            else -> base
        }
    }

    /** 按缓存拼出 sourceIds；第二项表示所选诗单/计划是否都已有缓存。 */
    private fun cachedIds(context: Context, config: WidgetConfig): Pair<String, Boolean> {
        // Ordered sets remove ids shared by several sources while keeping first-seen order, for
        // example a work in both a plan and a list.
        val works = LinkedHashSet<Int>()
        val quotes = LinkedHashSet<Int>()
        // Any selected plan, list or likes source whose cache is empty sets this to false. An
        // empty result from the server therefore looks the same as never fetched.
        var complete = true
        for (raw in WidgetMultiSelect.validValues(WidgetEditField.STUDY_PLAN, config.studyPlanTitle)) {
            val ids = WidgetContentStore.getPlanIds(context, normalizeKey(raw))
            if (ids.isEmpty()) complete = false
            works.addAll(ids)
        }
        for (raw in WidgetMultiSelect.validValues(WidgetEditField.POEM_LIST, config.poemListTitle)) {
            val ids = WidgetContentStore.getListIds(context, normalizeKey(raw))
            if (ids.isEmpty()) complete = false
            works.addAll(ids)
        }
        for (raw in WidgetMultiSelect.validValues(WidgetEditField.LIKES, config.likesSource)) {
            val key = normalizeKey(raw)
            val ids = when {
                // Quote ids go to the "q:" part; every other source adds to "w:".
                key == "likedQuotes" -> WidgetContentStore.getLikedQuoteIds(context).also { quotes.addAll(it) }
                key == "likedWorks" -> WidgetContentStore.getLikedWorkIds(context).also { works.addAll(it) }
                key.startsWith("list:") ->
                    WidgetContentStore.getLikedListIds(context, key.substringAfter("list:")).also { works.addAll(it) }
                else -> listOf(0)
            }
            if (ids.isEmpty()) complete = false
        }
        // Example: quotes {5}, works {1,2} give "q:5;w:1,2". With no ids at all the result is "".
        val parts = mutableListOf<String>()
        if (quotes.isNotEmpty()) parts.add("q:" + quotes.joinToString(","))
        if (works.isNotEmpty()) parts.add("w:" + works.joinToString(","))
        return parts.joinToString(";") to complete
    }

    /**
     * Any non-list result becomes an empty list, and null elements are dropped.
     */
    private suspend fun callList(name: String, params: Map<String, Any>): List<Any> =
        suspendCancellableCoroutine { cont ->
            CloudApi.callFunction(name, params, object : FunctionCallback<Any>() {
                override fun done(result: Any?, e: LCException?) {
                    // Once the coroutine is cancelled, the callback result is ignored.
                    if (!cont.isActive) return
                    if (e != null) cont.resumeWithException(e)
                    else cont.resume((result as? List<*>)?.filterNotNull().orEmpty())
                }
            })
        }

    /**
     * Handles the three result shapes the list functions return. Ids of 0 or below count as
     * missing.
     */
    private fun localWorkIdOf(item: Any): Int? = when (item) {
        is Works -> item.localWorkId
        is StudyPlanWork -> item.works?.localWorkId
        is LCObject -> (item.get("work") as? Works)?.localWorkId
        else -> null
    }?.takeIf { it > 0 }

    /**
     * Paging stops at the first short page. For 230 items, pages return 100, 100 and 30, so three
     * calls are made. For exactly 100 items, a second call returns 0. An exception from any page
     * propagates and discards the pages already read.
     */
    private suspend fun fetchPaged(name: String, params: Map<String, Any>, pick: (Any) -> Int?): List<Int> {
        val out = ArrayList<Int>()
        for (page in 1..MAX_PAGES) {
            val items = callList(name, params + mapOf("page" to page, "perPage" to PAGE_SIZE))
            // The page-size check counts raw items, so entries that pick rejects still keep paging
            // going.
            items.mapNotNullTo(out, pick)
            if (items.size < PAGE_SIZE) break
        }
        return out
    }

    /**
     * Unstudied works come before studied ones, with up to 500 of each; duplicates are removed
     * later in cachedIds.
     */
    private suspend fun fetchPlanWorkIds(planId: String): List<Int> =
        fetchPaged("getUnstudiedWorksOfStudyPlan2", mapOf("studyPlanId" to planId), ::localWorkIdOf) +
            fetchPaged("getStudiedWorksOfStudyPlan2", mapOf("studyPlanId" to planId), ::localWorkIdOf)

    private suspend fun fetchListWorkIds(listId: String): List<Int> =
        fetchPaged("getListWorks2", mapOf("listId" to listId), ::localWorkIdOf)

    private suspend fun fetchLikedWorkIds(): List<Int> =
        fetchPaged("getLikedWorks2", emptyMap(), ::localWorkIdOf)

    /**
     * Quotes are read from the "quoteId" field instead of a work object, so localWorkIdOf is not
     * used.
     */
    private suspend fun fetchLikedQuoteIds(): List<Int> =
        fetchPaged("getLikedQuotes", emptyMap()) { (it as? LCObject)?.getInt("quoteId")?.takeIf { id -> id > 0 } }

    /**
     * Reads at most PAGE_SIZE lists in a single query without paging.
     */
    private suspend fun fetchMyLists(): List<Pair<String, String>> =
        suspendCancellableCoroutine { cont ->
            LCQuery<PoetryList>("List")
                .whereEqualTo("user", LCUser.getCurrentUser())
                .limit(PAGE_SIZE)
                .findInBackground()
                .subscribe(ObserverBuilder.buildCollectionObserver(PoetryListFindCallback(cont)))
        }

    /**
     * Only the first page of plans is read; a failure or a non-StudyPlan item simply gives fewer
     * choices.
     */
    private suspend fun fetchMyPlans(): List<Pair<String, String>> =
        runCatching { callList("getStudyPlansByUser", mapOf("page" to 1, "perPage" to PAGE_SIZE)) }.getOrDefault(emptyList())
            .mapNotNull { (it as? StudyPlan)?.let { p -> p.objectId to p.name.orEmpty() } }

    /**
     * Each item's "list" pointer supplies the id and name; items without one are dropped and a
     * missing name becomes "".
     */
    private suspend fun fetchLikedLists(): List<Pair<String, String>> =
        runCatching { callList("getLikedLists", emptyMap()) }.getOrDefault(emptyList())
            .mapNotNull { (it as? LCObject)?.getLCObject<LCObject>("list")?.let { o -> o.objectId to o.getString("name").orEmpty() } }
}
