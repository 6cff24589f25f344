/*
 * Turns a library-style widget's saved settings into a tap intent, and turns those settings back
 * into the screen to open. buildWidgetIntent loads the widget's config from WidgetStyleStore and
 * resolves a display title. It then packs the style key, title, kind, dynasty, author and widget
 * id as extras on an intent aimed at LibraryWidgetGateActivity. createLaunchIntent takes those
 * same values as parameters and branches on the style key to a collection, dynasty, author or
 * solar-term destination, querying AuthorDao or CollectionDao as needed. Each branch falls back
 * step by step to a broader hub screen or MainActivity when a lookup finds nothing.
 */
package com.daltetec.com.xichuangzhu.glance.catalog

import android.content.Context
import android.content.Intent
import com.daltetec.com.xichuangzhu.MainActivity
import com.daltetec.com.xichuangzhu.books.BookIntroActivity
import com.daltetec.com.xichuangzhu.dao.AuthorDao
import com.daltetec.com.xichuangzhu.dao.CollectionDao
import com.daltetec.com.xichuangzhu.fragment.FragmentCategory
import com.daltetec.com.xichuangzhu.glance.config.WidgetConfig
import com.daltetec.com.xichuangzhu.glance.config.WidgetEditOptions
import com.daltetec.com.xichuangzhu.glance.config.WidgetStyleStore
import com.daltetec.com.xichuangzhu.model.Collections
import com.daltetec.com.xichuangzhu.model.LocalAuthors
import com.daltetec.com.xichuangzhu.poetry.CatagoryListAct
import com.daltetec.com.xichuangzhu.poetry.CatagoryMoreActivity
import com.daltetec.com.xichuangzhu.poetry.DynastyAuthorsActivity
import com.daltetec.com.xichuangzhu.poetry.PoetryAuthorAct
import com.daltetec.com.xichuangzhu.search.SearchBrowseAuthorsHubActivity
import com.daltetec.com.xichuangzhu.search.SearchBrowseDynastiesHubActivity
import java.util.Calendar

internal object LibraryWidgetOpen {

    /**
     * Extra keys under which buildWidgetIntent stores the values that createLaunchIntent accepts
     * as parameters.
     */
    const val STYLE_KEY = "xcz_lib_style"
    const val TITLE_KEY = "xcz_lib_title"
    const val KIND_KEY = "xcz_lib_kind"
    const val DYNASTY_KEY = "xcz_lib_dynasty"
    const val AUTHOR_KEY = "xcz_lib_author"
    const val WIDGET_ID_KEY = "xcz_lib_widget_id"

    fun buildWidgetIntent(context: Context, style: WidgetStyleId, content: StyleWidgetContent): Intent {
        val config = WidgetStyleStore.loadConfig(context, style, content.appWidgetId)
        val title = resolveWidgetTitle(style, config, content)
        // Intents differing only in extras count as equal when matched for a PendingIntent, so the
        // action varies by style, widget id, title and refresh tick; e.g. ls_dyn, id 42, title 唐,
        // tick 3 gives "xcz.widget.library.ls_dyn.42.唐.3".
        val uniqueToken = "$title.${content.refreshTick}"
        return Intent(context, LibraryWidgetGateActivity::class.java).apply {
            action = "xcz.widget.library.${style.key}.${content.appWidgetId}.$uniqueToken"
            putExtra(STYLE_KEY, style.key)
            putExtra(TITLE_KEY, title)
            putExtra(KIND_KEY, config.libraryKind)
            putExtra(DYNASTY_KEY, config.dynasty)
            putExtra(AUTHOR_KEY, config.authorName)
            putExtra(WIDGET_ID_KEY, content.appWidgetId)
            // NEW_TASK is required when starting an activity from a non-activity context such as a
            // widget; CLEAR_TOP drops activities above an existing instance of the target.
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
        }
    }

    /**
     * Unknown style keys open MainActivity; the trailing apply sets the same flags on whichever
     * intent a branch returns.
     */
    fun createLaunchIntent(
        context: Context,
        styleKey: String,
        title: String,
        kind: String,
        dynastyKey: String,
        authorRaw: String,
        appWidgetId: Int,
    ): Intent = when (styleKey) {
        "ls_cat" -> buildCollectionIntent(context, title, kind)
        "ls_dyn" -> buildDynastyIntent(context, title.ifBlank { WidgetEditOptions.dynastyLabel(dynastyKey) })
        "ls_auth" -> {
            // Name comes from the title first, then the raw author value; if both extract blank,
            // the title itself is passed on and extracted again.
            val author = extractAuthorName(title).ifBlank { extractAuthorName(authorRaw) }
            buildAuthorIntent(context, author.ifBlank { title })
        }
        "ls_term" -> {
            // Reloads the LS_TERM config by widget id, so the current solarFollow setting decides
            // the term rather than the passed title.
            val cfg = WidgetStyleStore.loadConfig(context, WidgetStyleId.LS_TERM, appWidgetId)
            buildSolarTermIntent(context, cfg)
        }
        else -> Intent(context, MainActivity::class.java)
    }.apply { flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP }

    /**
     * Resolves the title by priority: for ls_dyn, dynasty label, then stored title, then widget
     * body, then "唐"; for ls_auth, extracted author from config name, stored title, then body,
     * then "李商隐"; otherwise stored title, else body, which may be empty.
     */
    private fun resolveWidgetTitle(
        style: WidgetStyleId,
        config: WidgetConfig,
        content: StyleWidgetContent,
    ): String {
        val labelFromContent = content.body.trim()
        return when (style.key) {
            "ls_dyn" -> {
                val dynasty = WidgetEditOptions.dynastyLabel(config.dynasty)
                when {
                    dynasty.isNotBlank() -> dynasty
                    config.libraryTitle.trim().isNotBlank() -> config.libraryTitle.trim()
                    labelFromContent.isNotBlank() -> labelFromContent
                    else -> "唐"
                }
            }
            "ls_auth" -> {
                // E.g. authorName "" and libraryTitle "author:李白|x" yield "李白".
                val author = extractAuthorName(config.authorName)
                    .ifBlank { extractAuthorName(config.libraryTitle) }
                    .ifBlank { extractAuthorName(labelFromContent) }
                author.ifBlank { "李商隐" }
            }
            else -> config.libraryTitle.trim().ifBlank { labelFromContent }
        }
    }

    /** Accepts raw name or prefixed `author:李白|...`; keeps the part before `|`. */
    private fun extractAuthorName(raw: String): String {
        var value = raw.trim()
        if (value.isEmpty()) return ""
        value = when {
            value.startsWith("author:") -> value.removePrefix("author:")
            value.startsWith("libAuthor:") -> value.removePrefix("libAuthor:")
            else -> value
        }
        // With no '|' the whole value is kept; with an empty part before it, everything after the
        // first '|' is used, so "libAuthor:|杜甫" gives "杜甫".
        val upsertName = value.substringBefore('|').ifBlank { value.substringAfter('|') }
        return upsertName.trim()
    }

    /**
     * Tries an exact lookup first, then a fuzzy search called with 12L; among those results it
     * prefers an exact trimmed name, then a prefix match, then the last result. Returns null only
     * when both find nothing.
     */
    private fun findLocalAuthor(authorDao: AuthorDao, raw: String): LocalAuthors? {
        authorDao.getLocalAuthorByName(raw)?.let { return it }
        val fuzzy = authorDao.searchLocalAuthorsByName(raw, 12L)
        return fuzzy.firstOrNull { it.name?.trim() == raw }
            ?: fuzzy.firstOrNull { it.name?.trim()?.startsWith(raw) == true }
            ?: fuzzy.lastOrNull()
    }

    /**
     * Opens the author page only when a local author with a non-blank remoteId is found; an empty
     * name, no match, a missing id or any exception from the DAO lands on the authors hub.
     */
    private fun buildAuthorIntent(context: Context, authorName: String): Intent {
        val target = extractAuthorName(authorName).ifBlank { authorName.trim() }
        if (target.isNotEmpty()) {
            try {
                val authorDao = AuthorDao(context)
                val author = findLocalAuthor(authorDao, target)
                val authorId = author?.remoteId?.takeIf { it.isNotBlank() }
                if (!authorId.isNullOrBlank()) {
                    return Intent(context, PoetryAuthorAct::class.java)
                        .putExtra("authorId", authorId)
                        .putExtra("from", "widget")
                }
            } catch (_: Exception) {
            }
        }
        return Intent(context, SearchBrowseAuthorsHubActivity::class.java)
    }

    private fun buildSolarTermIntent(context: Context, config: WidgetConfig): Intent {
        // "followToday" always uses the date-based term; any other setting uses the stored title,
        // falling back to the date when blank.
        val termName = when (config.solarFollow) {
            "followToday" -> currentSolarTerm()
            else -> config.libraryTitle.ifBlank { currentSolarTerm() }
        }
        val dao = CollectionDao(context)
        val kind = dao.findCollectionKindByName("节气")
        val collections = kind?.let { dao.getCollectionsByKind(it) } ?: emptyList()
        // Matches equality or containment either way; a collection with a null or empty name
        // matches any term, since contains("") is true.
        val matched = collections.firstOrNull { item ->
            val name = item.name ?: ""
            name == termName || name.contains(termName) || termName.contains(name)
        }
        if (matched != null) return buildCollectionEntryIntent(context, matched)
        // Next tries a direct lookup of the term across all collections, then the 节气 kind listing,
        // then MainActivity.
        dao.findCollectionByName(termName)?.let { return buildCollectionEntryIntent(context, it) }
        return if (kind != null) {
            Intent(context, CatagoryMoreActivity::class.java)
                .putExtra("kindId", kind.id)
                .putExtra("kindName", kind.name)
        } else {
            Intent(context, MainActivity::class.java)
        }
    }

    /**
     * Exact trimmed title match opens that collection; otherwise the kind label derived from
     * libraryKind opens its listing; otherwise MainActivity.
     */
    private fun buildCollectionIntent(context: Context, title: String, libraryKind: String): Intent {
        val dao = CollectionDao(context)
        val byTitle = dao.findCollectionByName(title.trim())
        if (byTitle != null) {
            return buildCollectionEntryIntent(context, byTitle)
        }
        val kindName = WidgetEditOptions.libKindLabel(libraryKind)
        val kind = dao.findCollectionKindByName(kindName)
        if (kind != null) {
            return Intent(context, CatagoryMoreActivity::class.java)
                .putExtra("kindId", kind.id)
                .putExtra("kindName", kind.name)
        }
        return Intent(context, MainActivity::class.java)
    }

    private fun buildCollectionEntryIntent(context: Context, item: Collections): Intent {
        // Collections whose kind_id is the string "28" open BookIntroActivity by bookId; all
        // others open CatagoryListAct with the item itself passed as an extra keyed by its class's
        // simple name.
        return if ("28" == item.kind_id) {
            Intent(context, BookIntroActivity::class.java).putExtra("bookId", item.bookId)
        } else {
            Intent(context, CatagoryListAct::class.java)
                .putExtra("from", FragmentCategory::class.java.simpleName)
                .putExtra(Collections::class.java.simpleName, item)
        }
    }

    private fun buildDynastyIntent(context: Context, dynastyName: String): Intent {
        // Input may already be a label from createLaunchIntent; if dynastyLabel returns blank, the
        // trimmed input is used as is.
        val name = WidgetEditOptions.dynastyLabel(dynastyName).ifBlank { dynastyName.trim() }
        // Blank or "全部" means no single dynasty, so the dynasties hub opens instead.
        return if (name.isNotBlank() && name != "全部") {
            Intent(context, DynastyAuthorsActivity::class.java).putExtra("dynasty", name)
        } else {
            Intent(context, SearchBrowseDynastiesHubActivity::class.java)
        }
    }

    private fun currentSolarTerm(): String {
        // Uses the device's default time zone and locale calendar.
        val cal = Calendar.getInstance()
        // month (1-based) * 100 + day of month
        val doy = (cal.get(Calendar.MONTH) + 1) * 100 + cal.get(Calendar.DAY_OF_MONTH)
        // Each branch covers dates before its bound. Example: Feb 10 is 210, giving "立春"; Jan 1 is
        // 101, giving "冬至"; Dec 25 is 1225, giving "冬至".
        return when {
            // Bounds are fixed dates that are the same every year; e.g. Mar 21 is 321, which fails
            // < 321 and lands on "春分".
            doy < 105 -> "冬至"
            doy < 120 -> "小寒"
            doy < 204 -> "大寒"
            doy < 219 -> "立春"
            doy < 306 -> "雨水"
            doy < 321 -> "惊蛰"
            doy < 405 -> "春分"
            doy < 420 -> "清明"
            doy < 506 -> "谷雨"
            doy < 521 -> "立夏"
            doy < 606 -> "小满"
            doy < 621 -> "芒种"
            doy < 707 -> "夏至"
            doy < 723 -> "小暑"
            doy < 808 -> "大暑"
            doy < 823 -> "立秋"
            doy < 908 -> "处暑"
            doy < 923 -> "白露"
            doy < 1008 -> "秋分"
            doy < 1023 -> "寒露"
            doy < 1107 -> "霜降"
            doy < 1122 -> "立冬"
            doy < 1207 -> "小雪"
            doy < 1222 -> "大雪"
            else -> "冬至"
        }
    }
}
