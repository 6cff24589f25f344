/*
 * Maps widget font keys to downloaded font files and keeps that mapping in a private
 * SharedPreferences file. Built-in keys are never stored. Any other key stores an objectId under
 * the key itself, plus name_ and group_ entries. loadOnlineFonts either reuses the groups cached
 * in FontManager or fetches them through a cloud function whose callback reaches updateFontFiles.
 * updateFontFiles matches each non-built-in font choice to a group font by title, saves ids that
 * changed and refreshes the widgets.
 */
package com.daltetec.com.xichuangzhu.glance.config

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.daltetec.com.xichuangzhu.model.Font
import com.daltetec.com.xichuangzhu.model.FontGroup
import com.daltetec.com.xichuangzhu.utils.FileUtils
import com.daltetec.com.xichuangzhu.utils.FontManager
import com.valdafen.commonlib.api.CloudApi
import java.io.File

object WidgetOnlineFont {
    private const val PREFS_NAME = "xcz_widget_font_files"

    /**
     * Main-looper handler that FontGroupsCallback uses so that onDone runs on the UI thread.
     */
    @JvmStatic
    val mainHandler: Handler = Handler(Looper.getMainLooper())

    /**
     * Three fixed group ids map to built-in keys. Any other font is keyed by its own objectId, or
     * by an empty string when that is null, which isBuiltinFont also treats as built-in.
     */
    fun getFontKey(font: Font): String {
        return when (font.groupId) {
            "5c0b87a9303f39005f7233e5" -> "system"
            "5c00a330808ca400729ac8d9" -> "wygtfs"
            "5bfff9a344d904005f8eaf50" -> "syst"
            else -> font.objectId ?: ""
        }
    }

    /**
     * A blank key counts as built-in, so storage and file lookup skip it.
     */
    @JvmStatic
    fun isBuiltinFont(raw: String): Boolean {
        return raw.isBlank() || raw == "wygtfs" || raw == "syst" || raw == "system"
    }

    /**
     * Inverse of getFontKey for the built-in keys, with an empty key mapped to the same group as
     * wygtfs. Other keys read the group_ entry written by saveFont, giving an empty string if
     * nothing was saved.
     */
    fun getGroupId(context: Context, raw: String): String {
        return when (raw) {
            "system" -> "5c0b87a9303f39005f7233e5"
            "wygtfs", "" -> "5c00a330808ca400729ac8d9"
            "syst" -> "5bfff9a344d904005f8eaf50"
            else -> context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .getString("group_$raw", "").orEmpty()
        }
    }

    /**
     * Prefers the title of a matching WidgetEditOptions choice, then the name_ entry from
     * saveFont, then a fixed placeholder label.
     */
    fun getFontName(context: Context, raw: String): String {
        val choice = WidgetEditOptions.fontChoices.firstOrNull { it.key == raw }
        if (choice != null && !choice.title.isNullOrBlank()) return choice.title
        val saved = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            .getString("name_$raw", "")
            .orEmpty()
        return if (saved.isBlank()) "已选字体" else saved
    }

    /**
     * Built-in keys are always available. For other keys, the file at the stored objectId is
     * checked first, then a file named after the key itself in the font directory.
     */
    @JvmStatic
    fun isFontAvailable(context: Context, raw: String): Boolean {
        if (isBuiltinFont(raw)) return true
        val file = getFontFile(context, raw)
        if (file != null && file.isFile) return true
        val dir = FileUtils.getFontDirectory()!!
        return dir.isNotBlank() && File(dir + raw).isFile
    }

    /**
     * Returns null for built-in keys, unsaved keys or a blank font directory. The path is the
     * directory string joined directly to the objectId, with no separator inserted.
     */
    @JvmStatic
    fun getFontFile(context: Context, raw: String): File? {
        if (isBuiltinFont(raw)) return null
        val objectId = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            .getString(raw, "")
            .orEmpty()
        if (objectId.isBlank()) return null
        val dir = FileUtils.getFontDirectory()!!
        if (dir.isBlank()) return null
        return File(dir + objectId)
    }

    /**
     * With cached groups, onDone runs synchronously on the caller's thread. Otherwise it runs
     * later through mainHandler, after the cloud callback.
     */
    fun loadOnlineFonts(context: Context, onDone: (Boolean) -> Unit) {
        val cachedGroups = FontManager.fontGroups
        if (cachedGroups != null && cachedGroups.isNotEmpty()) {
            onDone(updateFontFiles(context, cachedGroups.values))
            return
        }
        val params = HashMap<String, Any>()
        params["client"] = "android"
        CloudApi.callFunction(
            "getAllFontGroupsWithBoughtStatus",
            params,
            FontGroupsCallback(context, onDone)
        )
    }

    /**
     * A choice is saved only when its matched font file already exists on disk. Returns true if
     * any stored id changed, and only in that case refreshes all widgets.
     */
    @JvmStatic
    fun updateFontFiles(context: Context?, groups: Collection<FontGroup>?): Boolean {
        if (context == null || groups.isNullOrEmpty()) return false
        var changed = false
        for (choice in WidgetEditOptions.fontChoices) {
            if (isBuiltinFont(choice.key)) continue
            val font = findMatchingFont(groups, choice.title)
            if (font != null && File(FileUtils.getFontDirectory() + font.objectId).isFile) {
                // saveFontId is placed before the || so that every choice is still saved after
                // changed has become true.
                changed = saveFontId(context, choice.key, font.objectId) || changed
            }
        }
        if (changed) {
            AppWidgetRefresher.refreshAllWidgets(context.applicationContext)
        }
        return changed
    }

    /**
     * Writes with commit, so the entries are on disk before the key is returned. Built-in keys get
     * only the name_ and group_ entries.
     */
    fun saveFont(context: Context, font: Font): String {
        val key = getFontKey(font)
        val edit = context.applicationContext
            .getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            .edit()
        if (!isBuiltinFont(key) && !font.objectId.isNullOrBlank()) {
            edit.putString(key, font.objectId)
        }
        edit.putString("name_$key", font.name.orEmpty())
        edit.putString("group_$key", font.groupId.orEmpty())
        edit.commit()
        return key
    }

    @JvmStatic
    fun saveFontId(context: Context, raw: String, objectId: String): Boolean {
        if (isBuiltinFont(raw) || objectId.isBlank()) return false
        val prefs = context.applicationContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        if (prefs.getString(raw, "") == objectId) return false
        prefs.edit().putString(raw, objectId).commit()
        return true
    }

    /**
     * Cuts the title at the first full-width or ASCII opening parenthesis, so "X（Y）" becomes "X".
     * It keeps the earliest font with the highest score, because ties do not replace it, and a
     * best score below 60 means no match.
     */
    private fun findMatchingFont(groups: Collection<FontGroup>?, title: String): Font? {
        if (groups.isNullOrEmpty() || title.isBlank()) return null
        val core = title.substringBefore("（").substringBefore("(").trim()
        var best: Font? = null
        var score = 0
        for (group in groups) {
            // Each group is represented by getSimpleFont, falling back to getFont. Groups with
            // neither are skipped.
            val font = group.getSimpleFont() ?: group.getFont() ?: continue
            val currentScore = matchScore(font, core)
            if (currentScore > score) {
                score = currentScore
                best = font
            }
        }
        return if (score >= 60) best else null
    }

    /**
     * Takes the best score over three name fields: 100 for an exact match, 80 when the names are
     * equal after normalizeName (only if the normalized core has at least 4 characters), and 60
     * when either contains the other. runCatching turns a failed lookup into an empty value, which
     * is skipped.
     */
    private fun matchScore(font: Font, core: String): Int {
        val values = listOf(
            runCatching { font.getString("name") }.getOrNull().orEmpty(),
            runCatching { font.getString("nameTr") }.getOrNull().orEmpty(),
            runCatching { font.name }.getOrNull().orEmpty()
        )
        var best = 0
        val normalizedCore = normalizeName(core)
        for (value in values) {
            val name = value.trim()
            if (name.isEmpty()) continue
            val score = when {
                name == core -> 100
                normalizedCore.length >= 4 && normalizeName(name) == normalizedCore -> 80
                name.contains(core) || core.contains(name) -> 60
                else -> 0
            }
            if (score > best) best = score
        }
        return best
    }

    /**
     * The two-character markers are removed before the single-character ones, so 简体 vanishes whole
     * rather than leaving 体 behind.
     */
    private fun normalizeName(name: String): String {
        return name.replace("简体", "")
            .replace("繁体", "")
            .replace("简", "")
            .replace("繁", "")
            .trim()
    }
}
