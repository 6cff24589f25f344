/*
 * Caches carousel entries for the reading widgets in SharedPreferences and picks which entry each
 * widget shows. refreshAll runs three cloud calls one after another, each started from the
 * previous callback. Each callback turns its result into an Item list, stores it as a JSON array
 * under its kind key through writeItems, and asks the matching widgets to redraw only if the
 * stored string changed. The atomic flag is cleared in the last callback, so at most one chain
 * runs at a time. Readers parse the cached array with getItems and choose an entry from the day of
 * the year, the time slot and the widget id.
 */
package com.daltetec.com.xichuangzhu.glance.player

import android.content.Context
import cn.leancloud.LCException
import cn.leancloud.callback.FunctionCallback
import com.daltetec.com.xichuangzhu.glance.catalog.WidgetStyleId
import com.daltetec.com.xichuangzhu.glance.config.StyleWidgetDesktopRefresh
import com.daltetec.com.xichuangzhu.glance.config.WidgetUpdateSlot
import com.daltetec.com.xichuangzhu.mlaya.XTAlbum
import com.daltetec.com.xichuangzhu.model.Book
import com.daltetec.com.xichuangzhu.model.UserBook
import com.daltetec.com.xichuangzhu.utils.CommonUtils2
import com.valdafen.commonlib.api.CloudApi
import com.valdafen.commonlib.utils.AppUtils
import org.json.JSONArray
import org.json.JSONObject
import java.util.Calendar
import java.util.concurrent.atomic.AtomicBoolean

/**
 * 精读微件数据层：
 * - 从云端拉取推荐图书、用户图书与推荐专辑，缓存在本地 SharedPreferences；
 * - 微件按所选刷新频率轮播不同条目。
 */
object PlayerWidgetStore {

    /**
     * One preferences file holds every kind; each kind name is a key whose value is a JSON array
     * string.
     */
    private const val PREFS_NAME = "xcz_player_widget"
    /** 推荐图书条目 */
    const val BOOK_KIND = "book"
    /** 推荐专辑条目 */
    const val AUDIO_KIND = "audio"
    /** 用户已领取、未过期的图书 */
    private const val MY_BOOK_KIND = "my_book"
    private val refreshing = AtomicBoolean(false)

    /** 单个微件条目。 */
    data class Item(
        val id: String,
        val title: String,
        val subtitle: String,
        val coverUrl: String,
        val albumKind: Int = 0
    )

    /**
     * 依次拉取推荐图书、用户图书和推荐专辑并更新缓存；同一时间只允许一次刷新。
     */
    @JvmStatic
    fun refreshAll(context: Context) {
        // A call made while a chain is still running returns here without fetching anything.
        if (!refreshing.compareAndSet(false, true)) return
        // The callbacks capture the application context instead of the caller's context.
        val appContext = context.applicationContext
        // 串行拉取：推荐图书 -> 我的图书 -> 公开专辑，全部完成后再释放锁。
        fetchRecommendBooks(appContext) {
            fetchUserBooks(appContext) {
                fetchPublicAlbums(appContext) {
                    refreshing.set(false)
                }
            }
        }
    }

    /**
     * Asks for the first page of 12 books. A null or empty result leaves the cache as it is, and
     * the error value is not checked. onFinish runs in every case, so the chain moves on to the
     * next fetch.
     */
    private fun fetchRecommendBooks(context: Context, onFinish: () -> Unit) {
        val params = HashMap<String, Any>()
        params["page"] = 1
        params["perPage"] = 12
        CloudApi.callFunction("getRecommendBooks", params, object : FunctionCallback<List<Book>>() {
            override fun done(result: List<Book>?, e: LCException?) {
                if (!result.isNullOrEmpty()) {
                    // The raw JSON is compared before and after the save, so an identical refetch
                    // causes no redraw. apply() updates the in-memory preferences at once, so the
                    // second read already sees the new value.
                    val before = readStoredJsonValue(context, BOOK_KIND)
                    saveBookItems(context, result)
                    val after = readStoredJsonValue(context, BOOK_KIND)
                    if (before != after) refreshKindWidgets(context, BOOK_KIND)
                }
                onFinish()
            }
        })
    }

    /**
     * Redraws every widget style whose category equals the given kind.
     */
    private fun refreshKindWidgets(context: Context, kind: String) {
        for (id in WidgetStyleId.entries.filter { it.category == kind }) {
            StyleWidgetDesktopRefresh.applyAsync(context, id, publishFace = false)
        }
    }

    /** 拉取用户的图书（跳过已过期的）；未登录时直接结束。 */
    private fun fetchUserBooks(context: Context, onFinish: () -> Unit) {
        // When the user is not logged in, the cached user books are kept and the chain continues
        // with the albums.
        if (!CommonUtils2.isLoggedIn()) {
            onFinish()
            return
        }
        val params = HashMap<String, Any>()
        params["page"] = 1
        params["perPage"] = 100
        CloudApi.callFunction("getBooksByUser", params, object : FunctionCallback<List<UserBook>>() {
            override fun done(result: List<UserBook>?, e: LCException?) {
                // A null result leaves the cached user books untouched. Any other response,
                // including an empty one, replaces them.
                if (result != null) {
                    // A missing book is dropped, and so is a book whose isExpired is true. If
                    // isExpired throws, the book is kept as if it were not expired.
                    val livingBooks = result
                        .mapNotNull { userBook ->
                            userBook.book?.takeUnless {
                                try {
                                    userBook.isExpired
                                } catch (e: Exception) {
                                    false
                                }
                            }
                        }
                    val before = readStoredJsonValue(context, MY_BOOK_KIND)
                    saveMyBooks(context, livingBooks)
                    val after = readStoredJsonValue(context, MY_BOOK_KIND)
                    // Changes to the user's books redraw the book widgets, because pickBookItem
                    // reads this cache for them.
                    if (before != after) refreshKindWidgets(context, BOOK_KIND)
                }
                onFinish()
            }
        })
    }

    /**
     * Asks for up to 10 albums. The free flag is set from the flavor check.
     */
    private fun fetchPublicAlbums(context: Context, onFinish: () -> Unit) {
        val params = HashMap<String, Any>()
        params["page"] = 1
        params["perPage"] = 10
        params["free"] = AppUtils.isXczHwFlavor()
        CloudApi.callFunction("getPublicRecommendXTAlbums", params, object : FunctionCallback<List<XTAlbum>>() {
            override fun done(result: List<XTAlbum>?, e: LCException?) {
                if (!result.isNullOrEmpty()) {
                    val before = readStoredJsonValue(context, AUDIO_KIND)
                    saveAlbumItems(context, result)
                    val after = readStoredJsonValue(context, AUDIO_KIND)
                    if (before != after) refreshKindWidgets(context, AUDIO_KIND)
                }
                onFinish()
            }
        })
    }

    /**
     * 缓存推荐专辑条目，并预热封面缓存。
     *
     * @param context 调用方上下文。
     * @param albums 需要展示在微件上的推荐专辑；空列表时不更新、避免覆盖旧缓存。
     */
    @JvmStatic
    fun saveAlbumItems(context: Context, albums: List<XTAlbum>?) {
        // Albums without an objectId are skipped. The subtitle falls back from speaker to
        // announcerIntro, then to a fixed text.
        val items = (albums ?: emptyList()).mapNotNull { album ->
            val id = album.objectId
            if (id.isNullOrBlank()) return@mapNotNull null
            val trackCount = album.trackCount
            Item(
                id = id,
                title = album.title.orEmpty().ifBlank { "音频" },
                subtitle = (album.speaker.orEmpty().ifBlank { album.announcerIntro.orEmpty() }.ifBlank { "西窗烛" }),
                coverUrl = album.coverUrl.orEmpty(),
                albumKind = album.kind
            )
        }
        // 空列表不覆盖旧缓存。
        writeItems(context, AUDIO_KIND, items, allowEmpty = false)
        // Covers are prefetched for the built items even when writeItems skipped an empty list.
        PlayerWidgetCover.prefetchUrls(context, items.map { it.coverUrl })
    }

    /**
     * Saves recommended books under BOOK_KIND. An empty list keeps the previous cache, like
     * saveAlbumItems.
     */
    @JvmStatic
    fun saveBookItems(context: Context, books: List<Book>?) {
        val items = (books ?: emptyList()).mapNotNull { book ->
            val id = book.objectId
            if (id.isNullOrBlank()) return@mapNotNull null
            Item(
                id = id,
                title = book.title.orEmpty().ifBlank { "书籍" },
                subtitle = book.author.orEmpty(),
                coverUrl = book.cover.orEmpty()
            )
        }
        writeItems(context, BOOK_KIND, items, allowEmpty = false)
        PlayerWidgetCover.prefetchUrls(context, items.map { it.coverUrl })
    }

    /** 缓存用户的图书；空列表也会写入，清空旧缓存。 */
    @JvmStatic
    fun saveMyBooks(context: Context, books: List<Book>?) {
        val items = (books ?: emptyList()).mapNotNull { book ->
            val id = book.objectId
            if (id.isNullOrBlank()) return@mapNotNull null
            Item(
                id = id,
                title = book.title.orEmpty().ifBlank { "书籍" },
                subtitle = book.author.orEmpty(),
                coverUrl = book.cover.orEmpty()
            )
        }
        // allowEmpty is true so that when every book has expired, stale entries are cleared
        // instead of kept.
        writeItems(context, MY_BOOK_KIND, items, allowEmpty = true)
        PlayerWidgetCover.prefetchUrls(context, items.map { it.coverUrl })
    }

    /** 取 480 尺寸的封面地址；失败时返回原地址。 */
    fun toSizedCoverUrl(url: String): String {
        // A blank URL returns an empty string without calling the resizer. Any exception from the
        // resizer returns the URL unchanged.
        if (url.isBlank()) return ""
        return try {
            CommonUtils2.resizeImageUrl(url, 480)
        } catch (e: Exception) {
            url
        }
    }

    /**
     * A missing key reads as an empty string, so the first successful save always counts as a
     * change.
     */
    private fun readStoredJsonValue(context: Context, kind: String): String {
        val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        return prefs.getString(kind, "").orEmpty()
    }

    /**
     * 从本地缓存读出某一分组的条目。
     *
     * @param context 调用方上下文。
     * @param kind 条目分组。
     * @return 缓存的条目；缓存缺失或解析失败时为空列表。
     */
    fun getItems(context: Context, kind: String): List<Item> {
        val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        // A key that was never written gives an empty list. Malformed JSON is caught below and
        // also gives an empty list.
        val raw = prefs.getString(kind, null) ?: return emptyList()
        return try {
            val arr = JSONArray(raw)
            val result = ArrayList<Item>(arr.length())
            for (i in 0 until arr.length()) {
                // Elements that are not objects and objects with a blank id are skipped. A missing
                // albumKind reads as 0.
                val obj = arr.optJSONObject(i) ?: continue
                val id = obj.optString("id")
                if (id.isBlank()) continue
                result.add(
                    Item(
                        id = id,
                        title = obj.optString("title"),
                        subtitle = obj.optString("subtitle"),
                        coverUrl = obj.optString("coverUrl"),
                        albumKind = obj.optInt("albumKind")
                    )
                )
            }
            result
        } catch (e: Exception) {
            emptyList()
        }
    }

    /** 按分组写入缓存；allowEmpty 为 false 时空列表不覆盖旧缓存。 */
    private fun writeItems(
        context: Context,
        kind: String,
        items: List<Item>,
        allowEmpty: Boolean
    ) {
        // This check returns before the preferences are touched, so an empty list with allowEmpty
        // false leaves the old cache in place.
        if (items.isEmpty() && !allowEmpty) return
        val arr = JSONArray()
        items.forEach { item ->
            arr.put(
                JSONObject()
                    .put("id", item.id)
                    .put("title", item.title)
                    .put("subtitle", item.subtitle)
                    .put("coverUrl", item.coverUrl)
                    .put("albumKind", item.albumKind)
            )
        }
        val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        // apply() writes to disk in the background, but readers in this process see the value
        // right away.
        prefs.edit().putString(kind, arr.toString()).apply()
    }

    /**
     * Rotates through the cached entries of the given kind and returns null when that kind has no
     * entries.
     */
    fun pickItemForKind(
        context: Context,
        kind: String,
        appWidgetId: Int,
        frequency: String
    ): Item? {
        return pickFromItems(getItems(context, kind), appWidgetId, frequency)
    }

    /**
     * 按"日期 + 刷新槽位"确定性挑选当前应展示的条目，同一槽位内保持不变；
     * 正数 appWidgetId 参与偏移，让多个同类微件错开展示。
     */
    private fun pickFromItems(
        items: List<Item>,
        appWidgetId: Int,
        frequency: String
    ): Item? {
        if (items.isEmpty()) return null
        // The day is split into slots equal parts, and the choice stays the same within one slot.
        val slots = WidgetUpdateSlot.slotsPerDay(frequency)
        val now = Calendar.getInstance()
        val daily = now.get(Calendar.DAY_OF_YEAR)
        // For example, with 4 slots at 13:00 the slot is 13*4/24 = 2.
        val currentSlot = ((now.get(Calendar.HOUR_OF_DAY) * slots) / 24).coerceIn(0, slots - 1)
        // Widget ids of zero or below add no offset.
        val offset = if (appWidgetId > 0) appWidgetId else 0
        // For example, day 100, slot 2, widget id 7 and 5 items give 3100+2+7 = 3109, and
        // floorMod(3109, 5) = 4, so items[4] is shown. floorMod keeps the index non-negative.
        val hash = Math.floorMod(daily * 31 + currentSlot + offset, items.size)
        return items[hash]
    }

    fun pickBookItem(
        context: Context,
        bookSource: String,
        appWidgetId: Int,
        frequency: String
    ): Item? {
        // bookSource is read as a source id, then an optional title after the first '|'. A blank
        // source id is treated as "myBooks".
        val sourceId = bookSource.substringBefore('|').ifBlank { "myBooks" }
        val myBooks = getItems(context, MY_BOOK_KIND)
        // A "book:<id>" source pins one book. It is looked up in the user's books first, then in
        // the recommended books. If neither has it, a title-only Item is built from the text after
        // '|'.
        if (sourceId.startsWith("book:")) {
            val bookId = sourceId.removePrefix("book:")
            myBooks.firstOrNull { it.id == bookId }?.let { return it }
            getItems(context, BOOK_KIND).firstOrNull { it.id == bookId }?.let { return it }
            val fallbackTitle = bookSource.substringAfter('|', "")
            if (bookId.isNotBlank() && fallbackTitle.isNotBlank()) {
                return Item(bookId, fallbackTitle, "", "")
            }
            // A pinned id with no cached match and no title gives null.
            return null
        }
        // Any source id without the "book:" prefix rotates through the user's books and gives null
        // when that cache is empty.
        return pickFromItems(myBooks, appWidgetId, frequency)
    }
}
