/*
 * Keeps one gallery card item per widget slot as JSON in private shared preferences, and fetches
 * replacements through cloud functions. Callers read through getCachedItem, which never suspends
 * and starts refreshAsync on a miss, or through ensure, which fetches inline. Both key the cache
 * by category, tag and widget scope, and trust an entry only when its stored slot token matches
 * the current update-slot token. fetchOne picks a cloud function from the tag and category,
 * pickItem parses the results and prefers free items, and enrich fills in missing text. After a
 * save, the cover is requested and the gallery widgets are redrawn.
 */
package com.daltetec.com.xichuangzhu.glance.config

import android.content.Context
import android.graphics.Bitmap
import cn.leancloud.LCCloud
import cn.leancloud.LCException
import cn.leancloud.LCObject
import cn.leancloud.LCUser
import cn.leancloud.callback.FunctionCallback
import com.daltetec.com.xichuangzhu.excerpt.ExcerptModelConverter
import com.daltetec.com.xichuangzhu.glance.player.PlayerWidgetCover
import com.daltetec.com.xichuangzhu.model.ShareImage
import com.daltetec.com.xichuangzhu.model.ShareImageCategory
import com.daltetec.com.xichuangzhu.model.ShareImageTag
import com.daltetec.com.xichuangzhu.poetry.model.Works
import com.daltetec.com.xichuangzhu.utils.CommonUtils2
import com.valdafen.commonlib.api.CloudApi
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

/**
 * 组件图片缓存：未缓存时先展示占位图，后台拉取并写入缓存后刷新卡片。
 */
object WidgetGalleryStore {

    /** 无可用图片时的占位。 */
    val emptyItem = WidgetItem(
        id = "",
        workTitle = "莲花",
        author = "崔橹",
        dynasty = "唐",
        excerpt = "影\u6b46晴浪势\u6b39烟，\n恨态缄言日抵年。",
        imageUrl = "",
        payKind = 0,
    )

    /**
     * Preferences file holding one JSON string per cache key; renaming it leaves entries already
     * cached unread.
     */
    private const val prefsName = "xcz_widget_gallery_v3"

    /** 图片池的标签键。 */
    const val poolFree = "pool:free"
    const val poolVip = "pool:vip"
    const val poolFeatured = "pool:featured"
    /**
     * Same value as poolFree; fetchOne compares the tag key against this name.
     */
    const val poolFreeKey = poolFree

    /**
     * IO-dispatched scope for refreshAsync; the SupervisorJob keeps one failed fetch from
     * cancelling other fetches launched here.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    /**
     * In-flight markers keyed by cache key plus slot token; a marker exists only while a
     * refreshAsync fetch for that pair is running.
     */
    private val refreshing = ConcurrentHashMap<String, AtomicBoolean>()
    /**
     * Memo filled by loadCategoryIdMap and resolveCategoryId, mapping the built-in keys art,
     * nature and life, and each category id itself, to a category id; nothing here removes
     * entries.
     */
    private val categoryIds = ConcurrentHashMap<String, String>()

    /**
     * One gallery card. payKind is 0 for free, 2 for super kind and 1 otherwise, as set in
     * parseItemNow. raw is the string form of the source object.
     */
    data class WidgetItem(
        val id: String,
        val workTitle: String,
        val author: String,
        val dynasty: String,
        val excerpt: String,
        val imageUrl: String,
        val payKind: Int,
        val raw: String = "",
    ) {
        // An item needs an id plus an image or an excerpt; emptyItem has a blank id, so it never
        // counts as valid.
        val isValid: Boolean
            get() = id.isNotBlank() && (imageUrl.isNotBlank() || excerpt.isNotBlank())

        // Dynasty and author joined with " · ", skipping blanks; for example, dynasty D with a
        // blank author gives just D.
        val byline: String
            get() = listOf(dynasty, author).filter { it.isNotBlank() }.joinToString(" · ")

        // Both parts present gives "byline 《title》", for example "D · A 《T》"; either part alone is
        // used alone; neither gives an empty caption.
        val caption: String
            get() = when {
                byline.isNotBlank() && workTitle.isNotBlank() -> "$byline 《$workTitle》"
                byline.isNotBlank() -> byline
                workTitle.isNotBlank() -> "《$workTitle》"
                else -> ""
            }
    }

    /**
     * Cached item plus the slot token it was saved under; a token that differs from the current
     * one marks the item as stale.
     */
    private data class Entry(
        val item: WidgetItem,
        val token: String,
    )

    private data class CategoryRef(
        val id: String,
        val name: String,
        val keyHint: String = "",
    )

    /**
     * Read for rendering that never suspends. A valid entry saved under the current slot token
     * returns at once. Otherwise a background refresh starts, and the stale valid item, or
     * emptyItem if there is none, is shown until refreshGalleryWidgets redraws the card.
     */
    fun getCachedItem(
        context: Context,
        config: WidgetConfig,
        appWidgetId: Int = 0,
        scope: String = "",
    ): WidgetItem {
        val key = buildCacheKey(config, appWidgetId, scope)
        val token = slotToken(context, config, appWidgetId)
        val entry = loadEntry(context, key)
        if (entry != null && entry.token == token && entry.item.isValid) {
            return entry.item
        }
        refreshAsync(context, config, appWidgetId, scope)
        if (entry == null || !entry.item.isValid) return emptyItem
        return entry.item
    }

    /** 后台拉取一条新图并写入缓存；同一缓存键同时只拉取一次。 */
    fun refreshAsync(
        context: Context,
        config: WidgetConfig,
        appWidgetId: Int = 0,
        scopeKey: String = "",
    ) {
        // The launched work outlives the caller, so it keeps only the application context.
        val appContext = context.applicationContext
        val key = buildCacheKey(config, appWidgetId, scopeKey)
        val token = slotToken(context, config, appWidgetId)
        // The slot token is part of the marker, so a refresh for a new slot can start while one
        // for the previous slot is still running.
        val flightKey = "$key|$token"
        // putIfAbsent checks and inserts in one atomic step: only the caller that inserts the
        // marker launches a fetch, and a caller that finds a set marker returns.
        val flag = refreshing.putIfAbsent(flightKey, AtomicBoolean(true))
        if (flag != null && flag.get()) return
        scope.launch {
            try {
                val item = fetchOne(config)
                if (item != null) {
                    saveEntry(appContext, key, item, token)
                    if (item.imageUrl.isNotBlank()) {
                        PlayerWidgetCover.getCover(appContext, item.imageUrl, false)
                    }
                    // The redraw happens only when an item was fetched; a null result leaves the
                    // old entry and the widgets as they were.
                    StyleWidgetDesktopRefresh.refreshGalleryWidgets(appContext)
                }
            } catch (e: Exception) {
            } finally {
                // Removing the marker in finally, including after an exception is caught, lets the
                // next call for this key and token try again.
                refreshing.remove(flightKey)
            }
        }
    }

    /** 拉取并缓存当前时段的条目；拉取失败时退回旧缓存或占位。 */
    suspend fun ensure(
        context: Context,
        config: WidgetConfig,
        appWidgetId: Int = 0,
        scope: String = "",
    ): WidgetItem {
        val key = buildCacheKey(config, appWidgetId, scope)
        val token = slotToken(context, config, appWidgetId)
        val cached = loadEntry(context, key)
        // Same freshness test as getCachedItem: the slot token matches and the item is valid.
        if (cached != null && cached.token == token && cached.item.isValid) {
            return cached.item
        }
        // A fetch error becomes null, so the caller gets a fallback item rather than an exception.
        val fetched = try {
            fetchOne(config)
        } catch (e: Exception) {
            null
        }
        if (fetched == null) {
            // Re-reads preferences, so an entry that refreshAsync wrote during the fetch is used;
            // a stale valid item is preferred over emptyItem.
            return loadEntry(context, key)?.item?.takeIf { it.isValid } ?: emptyItem
        }
        // The item is saved under the token computed before the fetch, so a fetch that crosses a
        // slot boundary is stored for the earlier slot.
        saveEntry(context, key, fetched, token)
        if (fetched.imageUrl.isNotBlank()) {
            PlayerWidgetCover.getCover(context, fetched.imageUrl, false)
        }
        StyleWidgetDesktopRefresh.refreshGalleryWidgets(context)
        return fetched
    }

    /**
     * A null item or a blank URL draws the bundled placeholder bitmap; otherwise the cover comes
     * from PlayerWidgetCover for that URL.
     */
    fun coverBitmap(context: Context, item: WidgetItem?): Bitmap {
        val url = item?.imageUrl ?: ""
        if (url.isNotBlank()) {
            return PlayerWidgetCover.getCover(context, url, false)
        }
        return GalleryPlaceholder.bitmap(context.resources)
    }

    /**
     * Editor choices: a leading "all" entry, then each category with a non-blank id and name,
     * except the one named 探索, in the order the RPC returns them.
     */
    suspend fun loadCategories(): List<WidgetEditOptions.Choice> {
        val cats = rpcCategories()
        return buildList {
            add(WidgetEditOptions.Choice("all", "全部"))
            cats.forEach { cat ->
                val id = cat.objectId?.takeIf { it.isNotBlank() } ?: return@forEach
                val name = cat.name?.takeIf { it.isNotBlank() && it != "探索" } ?: return@forEach
                add(WidgetEditOptions.Choice(id, name))
            }
        }
    }

    /**
     * A blank or "all" category offers the fixed pool choices instead of tags. A built-in key that
     * cannot be resolved offers only 全部. Otherwise the result is 全部 plus each tag with a non-blank
     * id and name.
     */
    suspend fun loadTags(categoryStored: String): List<WidgetEditOptions.Choice> {
        val cat = WidgetSourceOptions.normalizeKey(categoryStored)
        if (cat.isBlank() || cat == "all") {
            return defaultCategoryChoices()
        }
        val categoryId = resolveCategoryKey(cat) ?: return listOf(WidgetEditOptions.Choice("", "全部"))
        val tags = rpcTags(categoryId)
        return buildList {
            add(WidgetEditOptions.Choice("", "全部"))
            tags.forEach { tag ->
                val id = tag.objectId?.takeIf { it.isNotBlank() } ?: return@forEach
                val name = tag.name?.takeIf { it.isNotBlank() } ?: return@forEach
                add(WidgetEditOptions.Choice(id, name))
            }
        }
    }

    /**
     * Joins the titles with 、, dropping choices with blank keys (the 全部 entries) and the free
     * pool; a blank or "all" category yields an empty string. For example, choices ("", 全部), (t1,
     * A) and (t2, B) give "A、B".
     */
    fun joinChoiceNames(categoryKey: String, choices: List<WidgetEditOptions.Choice>): String {
        if (categoryKey.isBlank() || categoryKey == "all") return ""
        return choices
            .filter { it.key.isNotBlank() && it.key != "pool:free" }
            .map { it.title }
            .joinToString("、")
    }

    /**
     * Fixed choices shown when no category is chosen; fetchOne maps each pool key to its own cloud
     * function.
     */
    fun defaultCategoryChoices(): List<WidgetEditOptions.Choice> = listOf(
        WidgetEditOptions.Choice("", "全部"),
        WidgetEditOptions.Choice(poolVip, "会员精选"),
        WidgetEditOptions.Choice(poolFeatured, "精选图片"),
        WidgetEditOptions.Choice(poolFree, "免费图片"),
    )

    /**
     * Substring checks run in order, so a name containing both 艺术 and 自然 maps to art.
     */
    private fun keyForName(name: String): String = when {
        name.contains("艺术") -> "art"
        name.contains("自然") -> "nature"
        name.contains("生活") -> "life"
        else -> ""
    }

    private fun nameForKey(key: String): String = when (key) {
        "art" -> "艺术"
        "nature" -> "自然"
        "life" -> "生活"
        else -> ""
    }

    /** 内置分类键（art/nature/life）需查出真实分类 id，其余键本身就是 id。 */
    private suspend fun resolveCategoryKey(key: String): String? {
        // A null result means there is no category id; loadTags then offers only 全部, and fetchOne
        // falls back to fetchAllPool.
        if (key.isBlank() || key == "all") return null
        if (key != "art" && key != "nature" && key != "life") return key
        return resolveCategoryId(key)
    }

    /**
     * Checks the memo first, then makes one categories RPC. A key missing from the RPC result is
     * not memoized, so every later lookup of that key repeats the RPC.
     */
    private suspend fun resolveCategoryId(key: String): String? {
        if (key.isBlank() || key == "all") return null
        return categoryIds[key] ?: run {
            val map = loadCategoryIdMap()
            map[key]?.also { categoryIds[key] = it }
        }
    }

    /**
     * Maps built-in keys to ids through keyForName and also records each id under itself in
     * categoryIds; when two category names give the same key, the later category wins.
     */
    private suspend fun loadCategoryIdMap(): Map<String, String> {
        val map = mutableMapOf<String, String>()
        for (cat in rpcCategories()) {
            val id = cat.objectId?.takeIf { it.isNotBlank() } ?: continue
            val key = keyForName(cat.name ?: "")
            if (key.isNotBlank()) map[key] = id
            categoryIds[id] = id
        }
        categoryIds.putAll(map)
        return map
    }

    /**
     * The key is category|tag|scope: a positive widget id takes precedence over the scope string,
     * a blank category becomes "all" and a blank scope becomes "0". For example, a blank category,
     * tag " t1 " and widget 12 give "all|t1|12".
     */
    private fun buildCacheKey(
        config: WidgetConfig,
        appWidgetId: Int,
        scope: String,
    ): String {
        val widgetScope = if (appWidgetId > 0) appWidgetId.toString() else scope.ifBlank { "0" }
        val category = config.galleryCategory.ifBlank { "all" }
        val tag = config.galleryTag.trim()
        return "${category}|${tag}|${widgetScope}"
    }

    /**
     * Token for the widget's current update slot at its configured frequency; once it changes,
     * cached items for the widget count as stale.
     */
    private fun slotToken(context: Context, config: WidgetConfig, appWidgetId: Int): String =
        WidgetUpdateSlot.slotKeyForWidget(context, appWidgetId, config.updateFrequency, "")

    /**
     * Picks a cloud function in priority order: the pool tags (with "__free__" treated like the
     * free pool), then a specific tag, then a category, then the general random pool. Requests by
     * tag, by category and to the general pool ask for up to 12 images.
     */
    private suspend fun fetchOne(config: WidgetConfig): WidgetItem? {
        // Membership is read once per fetch and affects only the free-only filter.
        val isPaid = CommonUtils2.isPremiumMember(LCUser.getCurrentUser())
        val tagKey = WidgetSourceOptions.normalizeKey(config.galleryTag.trim())
        val cat = WidgetSourceOptions.normalizeKey(config.galleryCategory.ifBlank { "all" })

        val images = when {
            tagKey == poolFreeKey || tagKey == "__free__" ->
                rpcImages("getRandomFreeShareImagesWithCover")
            tagKey == poolFeatured ->
                rpcImages("getRandomSelectedShareImagesWithCover")
            tagKey == poolVip ->
                rpcImages("getRandomSelectedMembershipShareImagesWithCover")
            tagKey.isNotBlank() && tagKey != "all" ->
                rpcImages("getRandomShareImagesByTag", hashMapOf("tagId" to tagKey, "limit" to 12))
            cat != "all" && cat.isNotBlank() -> {
                // A category key that cannot be resolved to an id falls back to the general pool,
                // filtered by membership.
                val catId = resolveCategoryKey(cat) ?: return fetchAllPool(isPaid, false)
                rpcImages("getRandomShareImagesByCategory", hashMapOf("categoryId" to catId, "limit" to 12))
            }
            else -> rpcImages("getRandomShareImagesWithWorkAndCover", hashMapOf("limit" to 12))
        }

        // The free pool is always filtered to free items, the VIP and featured pools never are,
        // and every other request is filtered only for non-members. For example, a non-member with
        // tag t1 gives true, and a member on the VIP pool gives false.
        val clientFreeOnly = tagKey == poolFreeKey || tagKey == "__free__" ||
            (tagKey != poolVip && tagKey != poolFeatured && !isPaid)

        return pickItem(images, clientFreeOnly)
    }

    /** 分类 id 查不到时的兜底：从通用随机池取图。 */
    private suspend fun fetchAllPool(
        premium: Boolean,
        freeOnly: Boolean,
    ): WidgetItem? {
        val images = rpcImages(
            "getRandomShareImagesWithWorkAndCover",
            hashMapOf("limit" to 12),
        )
        // Non-members get the free-only filter whatever freeOnly says.
        val clientFreeOnly = freeOnly || (!premium)
        return pickItem(images, clientFreeOnly)
    }

    /**
     * Takes the first parsed item that passes the free filter, otherwise the first parsed item of
     * any kind; the result is null only when nothing parses. For example, with the filter on,
     * payKinds [1, 0] pick the second item, and [1, 2] pick the first.
     */
    private suspend fun pickItem(
        images: List<LCObject>,
        clientFreeOnly: Boolean,
    ): WidgetItem? {
        val items = images.mapNotNull { img -> parseItem(img) }
        val pick = items.firstOrNull { !clientFreeOnly || it.payKind == 0 }
            ?: items.firstOrNull()
            ?: return null
        return enrich(pick)
    }

    /**
     * Any parsing exception drops only that object, so one malformed result does not fail the
     * whole list.
     */
    private fun parseItem(obj: LCObject): WidgetItem? {
        return try {
            parseItemNow(obj)
        } catch (e: Exception) {
            null
        }
    }

    /**
     * The image URL tries the share image's cover, then its image, then the raw object's cover and
     * image files. Each text field tries the work's plain field first and then its Tr variant.
     */
    private fun parseItemNow(obj: LCObject): WidgetItem? {
        val img = ExcerptModelConverter.asShareImage(obj) ?: return null
        val id = img.objectId?.takeIf { it.isNotBlank() } ?: return null
        val cover = try {
            img.cover.ifBlank { img.image }
        } catch (e: Exception) {
            ""
        }
        val image = cover
            .ifBlank { fileUrl(obj, "cover") }
            .ifBlank { fileUrl(obj, "image") }
        // If the typed works accessor throws, the raw "work" field is read instead; a value that
        // is not Works gives null, and the text fields then come out blank.
        val work = try {
            img.works
        } catch (e: Exception) {
            img.get("work") as? Works
        }
        val workTitle = stringField(work, "title").ifBlank { stringField(work, "titleTr") }
        val author = stringField(work, "authorName").ifBlank { stringField(work, "authorNameTr") }
        val dynasty = stringField(work, "dynasty").ifBlank { stringField(work, "dynastyTr") }
        // The first non-blank of content, contentTr, excerpt and firstSentence is condensed; if
        // that yields nothing, the image's own excerpt field and then its quote field are used.
        val content = listOf("content", "contentTr", "excerpt", "firstSentence")
            .asSequence()
            .map { field -> stringField(work, field) }
            .firstOrNull { it.isNotBlank() }
        val excerpt = makeExcerpt(content ?: "").ifBlank { stringField(img, "excerpt") }
            .ifBlank { stringField(img, "quote") }
        // An object with no image, no title and no excerpt is discarded.
        if (image.isBlank() && workTitle.isBlank() && excerpt.isBlank()) return null
        // The free flag is checked before the super-kind flag, so free wins when both are set; if
        // reading the flags throws, ExcerptModelConverter decides the kind.
        val payKind = try {
            when {
                img.isFree -> 0
                img.isSuperKind -> 2
                else -> 1
            }
        } catch (e: Exception) {
            ExcerptModelConverter.getPayKind(img)
        }
        return WidgetItem(
            id = id,
            workTitle = workTitle,
            author = author,
            dynasty = dynasty,
            excerpt = excerpt,
            imageUrl = image,
            payKind = payKind,
            raw = img.toString(),
        )
    }

    /**
     * Strips HTML-like tags. It then returns the first two non-empty lines; or a single line of at
     * most 40 characters as it is; or the first two sentences split on 。！？；; or, failing all
     * these, the first 36 characters.
     */
    fun makeExcerpt(content: String): String {
        val clean = content.replace(Regex("<[^>]+>"), "").trim()
        if (clean.isBlank()) return ""
        val lines = clean.split('\n').map { it.trim() }.filter { it.isNotEmpty() }
        if (lines.size >= 2) return lines.take(2).joinToString("\n")
        if (lines.size == 1 && lines[0].length <= 40) return lines[0]
        val parts = clean.split(Regex("[。！？；]")).map { it.trim() }.filter { it.isNotEmpty() }
        // Splitting removes the terminators, so every part gets 。 appended; for example, one
        // 50-character line "X！Y。Z" gives X。 and Y。 on two lines.
        if (parts.size >= 2) return parts.take(2).joinToString("\n") { if (it.endsWith("。")) it else "$it。" }
        return clean.take(36)
    }

    /**
     * Only an item missing its excerpt, title or author triggers one getShareImageById call; if
     * that call or the reparse yields nothing, the original item is kept.
     */
    private suspend fun enrich(item: WidgetItem): WidgetItem {
        if (item.excerpt.isNotBlank() && item.workTitle.isNotBlank() && item.author.isNotBlank()) return item
        val image = rpcShareImage(item.id) ?: return item
        return parseItem(image) ?: item
    }

    /**
     * Returns the string form of the image fetched by id, or null when the id is blank or the
     * result does not convert to a share image.
     */
    suspend fun fetchRawById(objectId: String): String? {
        val image = rpcShareImage(objectId) ?: return null
        return image.toString()
    }

    /**
     * Each result element is re-parsed from its string form into an LCObject, and elements that
     * fail to parse are dropped.
     */
    private suspend fun rpcImages(
        function: String,
        params: HashMap<String, Any> = HashMap(),
    ): List<LCObject> = withContext(Dispatchers.Main.immediate) {
        val r = rpcRaw(function, params)
        toObjectList(r).mapNotNull { obj ->
            runCatching { LCObject.parseLCObject(obj.toString()) }.getOrNull()
        }
    }

    private suspend fun rpcCategories(): List<ShareImageCategory> {
        return withContext(Dispatchers.Main.immediate) {
            // Only published categories are requested. Elements already typed as
            // ShareImageCategory pass through; others are re-parsed and kept only if they parse to
            // that type.
            val r = rpcRaw("getAllShareImageCategories", mapOf("published" to true))
            toObjectList(r).mapNotNull { obj ->
                when (obj) {
                    is ShareImageCategory -> obj
                    else -> runCatching { LCObject.parseLCObject(obj.toString()) as? ShareImageCategory }.getOrNull()
                }
            }
        }
    }

    private suspend fun rpcTags(category: String): List<ShareImageTag> {
        return withContext(Dispatchers.Main.immediate) {
            // A blank category sends no filter parameter.
            val params = if (category.isBlank()) mapOf() else mapOf("category" to category)
            val r = rpcRaw("findShareImageTagsByCategory", params)
            toObjectList(r).mapNotNull { obj ->
                when (obj) {
                    is ShareImageTag -> obj
                    else -> runCatching { LCObject.parseLCObject(obj.toString()) as? ShareImageTag }.getOrNull()
                }
            }
        }
    }

    private suspend fun rpcShareImage(objectId: String): ShareImage? {
        if (objectId.isBlank()) return null
        return withContext(Dispatchers.Main.immediate) {
            // A result that is not an LCObject, including null, gives null.
            val r = rpcRaw("getShareImageById", mapOf("id" to objectId))
            (r as? LCObject)?.let { ExcerptModelConverter.asShareImage(it) }
        }
    }

    /**
     * Turns the callback-based cloud call into a suspend function, and an error result is rethrown
     * to the caller. The isActive checks skip resuming a continuation that was already cancelled
     * or resumed.
     */
    private suspend fun rpcRaw(name: String, params: Map<String, Any>): Any? =
        withContext(Dispatchers.Main.immediate) {
            suspendCancellableCoroutine<Any?> { cont ->
                LCCloud.callRPCInBackground<Any>(name, params).subscribe(
                    { result -> if (cont.isActive) cont.resume(result) },
                    { error -> if (cont.isActive) cont.resumeWithException(error) },
                )
            }
        }

    /**
     * Normalizes an RPC result into a list. Null and unrecognized types give an empty list. List
     * items that are already objects, maps or JSON pass through, and others are parsed as LCObject
     * from their string or kept as they are. JSONArray entries drop JSON nulls.
     */
    private fun toObjectList(r: Any?): List<Any> {
        return when (r) {
            null -> emptyList()
            is List<*> -> r.mapNotNull { item ->
                when (item) {
                    null -> null
                    is ShareImageTag, is ShareImageCategory -> item
                    is LCObject,
                    is Map<*, *>,
                    is JSONObject,
                    -> item
                    else -> try {
                        LCObject.parseLCObject(item.toString())
                    } catch (e: Exception) {
                        item
                    }
                }
            }
            is JSONArray -> (0 until r.length()).mapNotNull { idx ->
                r.opt(idx).takeIf { it != null && it != JSONObject.NULL }
            }
            else -> emptyList()
        }
    }

    private fun nameOf(obj: Any): String? {
        val name = when (obj) {
            is ShareImageCategory -> obj.name
            is ShareImageTag -> obj.name
            is LCObject -> obj.getString("name")
            is Map<*, *> -> obj["name"]?.toString()
            is JSONObject -> obj.optString("name")
            else -> null
        }
        return name?.takeIf { it.isNotBlank() }
    }

    private fun idOf(obj: Any): String? {
        val id = when (obj) {
            is ShareImageCategory -> obj.objectId
            is ShareImageTag -> obj.objectId
            is LCObject -> obj.objectId
            is Map<*, *> -> obj["objectId"]?.toString() ?: obj["id"]?.toString()
            is JSONObject -> obj.optString("objectId").ifBlank { obj.optString("id") }
            else -> null
        }
        return id?.takeIf { it.isNotBlank() }
    }

    private fun toCategoryRef(obj: Any): CategoryRef? {
        val id = idOf(obj) ?: return null
        val name = nameOf(obj) ?: return null
        return CategoryRef(id, name, keyForName(name))
    }

    private fun toChoice(obj: Any): WidgetEditOptions.Choice? {
        val id = idOf(obj) ?: return null
        val name = nameOf(obj) ?: return null
        return WidgetEditOptions.Choice(id, name)
    }

    /**
     * Stores the item and its slot token as one JSON string; apply updates the in-memory
     * preferences at once and writes to disk later, so a loadEntry right after this sees the new
     * value.
     */
    private fun saveEntry(
        context: Context,
        key: String,
        item: WidgetItem,
        token: String,
    ) {
        val json = JSONObject()
            .put("id", item.id)
            .put("workTitle", item.workTitle)
            .put("author", item.author)
            .put("dynasty", item.dynasty)
            .put("excerpt", item.excerpt)
            .put("imageUrl", item.imageUrl)
            .put("payKind", item.payKind)
            .put("raw", item.raw)
            .put("slotToken", token)
        context.getSharedPreferences(prefsName, Context.MODE_PRIVATE)
            .edit()
            .putString(key, json.toString())
            .apply()
    }

    /**
     * A missing key, unparsable JSON or a blank id all give null; missing fields default through
     * optString and optInt to empty strings and payKind 0.
     */
    private fun loadEntry(context: Context, key: String): Entry? {
        val raw = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE)
            .getString(key, null) ?: return null
        return try {
            val json = JSONObject(raw)
            val item = WidgetItem(
                id = json.optString("id"),
                workTitle = json.optString("workTitle"),
                author = json.optString("author"),
                dynasty = json.optString("dynasty"),
                excerpt = json.optString("excerpt"),
                imageUrl = json.optString("imageUrl"),
                payKind = json.optInt("payKind"),
                raw = json.optString("raw"),
            )
            if (item.id.isBlank()) {
                null
            } else {
                val token = json.optString("slotToken")
                Entry(item, token)
            }
        } catch (e: Exception) {
            null
        }
    }

    /**
     * A null object, a getter that throws or a null value all read as an empty string, so callers
     * can chain ifBlank fallbacks.
     */
    private fun stringField(obj: LCObject?, field: String): String {
        if (obj == null) return ""
        val value = try {
            obj.getString(field)
        } catch (e: Exception) {
            return ""
        }
        return value ?: ""
    }

    /**
     * A missing file, a null URL or a getter that throws all give an empty string, letting
     * parseItemNow chain ifBlank fallbacks.
     */
    private fun fileUrl(obj: LCObject, field: String): String {
        val url = try {
            obj.getLCFile(field)?.url
        } catch (e: Exception) {
            return ""
        }
        return url ?: ""
    }
}
