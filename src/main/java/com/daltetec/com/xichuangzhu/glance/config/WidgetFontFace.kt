/*
 * Maps a font key from the widget config to a Typeface and computes a text-size scale. getTypeface
 * sends a few fixed keys to bundled assets and any other key to a file lookup, falling back to a
 * bundled asset when no file loads. Loaded typefaces are kept in two process-wide concurrent maps,
 * so repeated renders reuse them.
 */
package com.daltetec.com.xichuangzhu.glance.config

import android.content.Context
import android.graphics.Typeface
import com.daltetec.com.xichuangzhu.utils.FileUtils
import java.io.File
import java.util.concurrent.ConcurrentHashMap

object WidgetFontFace {
    private val assetTypefaceCache = ConcurrentHashMap<String, Typeface>()

    private val fileTypefaceCache = ConcurrentHashMap<String, Typeface>()

    private fun loadAssetTypeface(context: Context, assetPath: String): Typeface {
        // A failed asset load is cached as SERIF, so that asset path is not retried for the life
        // of the process.
        assetTypefaceCache[assetPath]?.let { return it }
        val typeface = try {
            Typeface.createFromAsset(context.applicationContext.assets, assetPath)
        } catch (e: Exception) {
            Typeface.SERIF
        }
        assetTypefaceCache[assetPath] = typeface
        return typeface
    }

    /**
     * Searches in order: first the file WidgetOnlineFont returns, then the font directory by exact
     * name or by name plus .otf, .ttf or .ttc, then the first file there whose name contains raw,
     * ignoring case. A hit is cached under raw. A miss is not cached, so the search runs again
     * next time.
     */
    private fun loadFileTypeface(context: Context, raw: String): Typeface? {
        fileTypefaceCache[raw]?.let { return it }
        val downloaded = WidgetOnlineFont.getFontFile(context, raw)
        if (downloaded != null && downloaded.isFile) {
            val tf = createFileTypeface(downloaded.absolutePath, downloaded)
            if (tf != null) {
                fileTypefaceCache[raw] = tf
                return tf
            }
        }
        val dir = File(FileUtils.fontDirectory())
        // Without the font directory, only the online file could have matched.
        if (!dir.isDirectory) return null
        val candidates = arrayOf("$raw", "$raw.otf", "$raw.ttf", "$raw.ttc")
        for (name in candidates) {
            val f = File(dir, name)
            if (f.isFile) {
                val tf = createFileTypeface(f.absolutePath, f)
                if (tf != null) {
                    fileTypefaceCache[raw] = tf
                    return tf
                }
            }
        }
        val match = dir.listFiles()?.firstOrNull { file ->
            file.isFile && file.name.contains(raw, ignoreCase = true)
        }
        if (match != null) {
            val tf = createFileTypeface(match.absolutePath, match)
            if (tf != null) {
                fileTypefaceCache[raw] = tf
                return tf
            }
        }
        return null
    }

    // 按文件路径缓存，加载失败时返回 null
    private fun createFileTypeface(cacheKey: String, file: File): Typeface? {
        // Path-keyed entries share fileTypefaceCache with font-key entries. Any exception from
        // createFromFile becomes null through runCatching.
        fileTypefaceCache[cacheKey]?.let { return it }
        val tf = runCatching { Typeface.createFromFile(file) }.getOrNull()
        if (tf != null) {
            fileTypefaceCache[cacheKey] = tf
        }
        return tf
    }

    fun getTypeface(context: Context, raw: String): Typeface {
        val fontName = raw
        return when (fontName) {
            "system" -> Typeface.DEFAULT
            "syst" -> loadAssetTypeface(context, "fonts/syst.otf")
            "wygtfs", "" -> loadAssetTypeface(context, "fonts/wyue.otf")
            else -> loadFileTypeface(context, fontName) ?: loadAssetTypeface(context, "fonts/wyue.otf")
        }
    }

    /**
     * Divides the size for the key by a base of 22 for library text or 18 otherwise, then clamps
     * the result. A non-library size of 27 gives 1.5, and a size of 9 gives 0.5, which is raised
     * to 0.72.
     */
    fun getTextSizeScale(textSizeKey: String, library: Boolean): Float {
        val base = if (library) 22f else 18f
        val size = WidgetEditOptions.textSizeValue(textSizeKey, library)
        return (size / base).coerceIn(0.72f, 2.7272727f)
    }
}
