/*
 * Chooses the background bitmap for the player widget from a mode string and an image index, and
 * builds the mode labels and descriptions shown in its settings. Wallpaper, random and card images
 * come from ExcerptBackgroundStore. Follow-app mode, an empty store, a failed lookup or a recycled
 * bitmap all fall back to ExcerptBackgroundManager2's backgrounds, and finally to the caller's
 * fallback bitmap. getValidIndex and describeMode apply the same range rules as the lookup, with
 * NO_INDEX standing for the store's current image.
 */
package com.daltetec.com.xichuangzhu.glance.config

import android.content.Context
import android.graphics.Bitmap
import com.daltetec.com.xichuangzhu.excerpt.ExcerptBackgroundManager2
import com.daltetec.com.xichuangzhu.excerpt.ExcerptBackgroundMode
import com.daltetec.com.xichuangzhu.excerpt.ExcerptBackgroundStore

/** 负责 Glance 唱片机 widget 的背景来源与 mode/index 校验。 */
object WidgetPlayerBackground {
    const val MODE_FOLLOW_APP = "followApp"
    const val MODE_WALLPAPER = "wallpaper"
    const val MODE_RANDOM = "random"
    const val MODE_CARD = "card"

    /**
     * Any negative index means "use the store's current index for the mode" rather than a fixed
     * image.
     */
    const val NO_INDEX = -1

    fun getBackgroundBitmap(
        context: Context,
        mode: String,
        index: Int,
        fallback: Bitmap
    ): Bitmap {
        if (isFollowApp(mode)) {
            return resolveBitmapOrFallback(fallback)
        }
        val count = getImageCount(mode)
        if (count <= 0) {
            return resolveBitmapOrFallback(fallback)
        }
        val store = ExcerptBackgroundStore.getInstance()
        // A negative index selects the store's current index for the mode, floored at 0. Otherwise
        // the index is clamped to the image range, e.g. index 9 with 5 images becomes 4.
        val requestedIndex = if (index < 0) getClampedImageCount(mode)
        else index.coerceIn(0, count - 1)
        val bitmap = try {
            when (mode) {
                MODE_WALLPAPER -> store.getWallpaperBitmap(requestedIndex)
                MODE_RANDOM -> store.getRandomBitmap(requestedIndex)
                MODE_CARD -> store.getCardBitmap(requestedIndex)
                else -> null
            }
        } catch (_: Exception) {
            null
        }
        return if (bitmap != null && !bitmap.isRecycled) {
            bitmap
        } else {
            resolveBitmapOrFallback(fallback)
        }
    }

    fun usesDarkPlayerStyle(context: Context, playerStyleKey: String): Boolean {
        val theme = WidgetEditOptions.resolveStoredTheme(context, playerStyleKey)
        val styleIndex = WidgetEditOptions.playerStyleIndex(theme)
        // True only for player style indexes 3 and 4, as resolved from the stored theme.
        return styleIndex == 4 || styleIndex == 3
    }

    fun getModeOptions(): List<WidgetEditOptions.Choice> = listOf(
        WidgetEditOptions.Choice(MODE_FOLLOW_APP, "跟随 App"),
        WidgetEditOptions.Choice(MODE_WALLPAPER, "壁纸"),
        WidgetEditOptions.Choice(MODE_RANDOM, "随机图"),
        WidgetEditOptions.Choice(MODE_CARD, "卡片图")
    )

    fun getModeLabel(mode: String): String {
        // Unknown keys, including a blank one, get the follow-app label.
        return getModeOptions()
            .firstOrNull { it.key == mode }
            ?.title
            ?: "跟随 App"
    }

    fun getImageCount(mode: String): Int {
        val store = ExcerptBackgroundStore.getInstance()
        return when (mode) {
            MODE_WALLPAPER -> store.getWallpaperCount()
            MODE_RANDOM -> store.getRandomCount()
            MODE_CARD -> store.getCardCount()
            else -> 0
        }
    }

    fun getValidIndex(mode: String, index: Int): Int {
        val count = getImageCount(mode)
        // Example: with 3 images, index 7 gives 2, while index -1 or an empty store gives
        // NO_INDEX.
        return if (count <= 0 || index < 0) {
            NO_INDEX
        } else {
            index.coerceIn(0, count - 1)
        }
    }

    fun describeMode(context: Context, mode: String, index: Int): String {
        if (isFollowApp(mode)) {
            return "跟随 App"
        }
        val count = getImageCount(mode)
        val modeLabel = getModeLabel(mode)
        // Any non-blank mode other than the three image modes reaches here with count 0 and gets
        // the no-images message.
        if (count <= 0) {
            return "$modeLabel（暂无图，请先在 App 添加）"
        }
        if (index < 0) {
            return "$modeLabel · 当前"
        }
        // The shown number is one-based, so index 0 reads as the first image.
        return "$modeLabel · 第${index.coerceIn(0, count - 1) + 1}张"
    }

    /**
     * Tries, in order: the current background, the random background, the current one after
     * preloadBackground, and the random one after preloadRandomBackground. Null or recycled
     * bitmaps are skipped, and any exception returns logoFallback.
     */
    private fun resolveBitmapOrFallback(logoFallback: Bitmap): Bitmap {
        try {
            val currentBitmap = ExcerptBackgroundManager2.getCurrentBitmap()
            if (currentBitmap != null && !currentBitmap.isRecycled) {
                return currentBitmap
            }
            var randomBitmap = ExcerptBackgroundManager2.getRandomBitmap()
            if (randomBitmap != null && randomBitmap.isRecycled) {
                randomBitmap = null
            }
            if (randomBitmap != null) {
                return randomBitmap
            }
            ExcerptBackgroundManager2.preloadBackground()
            var preloadedBackground = ExcerptBackgroundManager2.getCurrentBitmap()
            if (preloadedBackground != null && preloadedBackground.isRecycled) {
                preloadedBackground = null
            }
            if (preloadedBackground != null) {
                return preloadedBackground
            }
            ExcerptBackgroundManager2.preloadRandomBackground()
            val preloadedRandom = ExcerptBackgroundManager2.getRandomBitmap()
            return if (preloadedRandom != null && !preloadedRandom.isRecycled) {
                preloadedRandom
            } else {
                logoFallback
            }
        } catch (_: Exception) {
            return logoFallback
        }
    }

    /**
     * Returns the store's current index for the mode, floored at 0, and 0 for modes without
     * images.
     */
    fun getClampedImageCount(mode: String): Int {
        val store = ExcerptBackgroundStore.getInstance()
        return when (mode) {
            MODE_WALLPAPER -> store.getWallpaperIndex().coerceAtLeast(0)
            MODE_RANDOM -> store.getRandomIndex().coerceAtLeast(0)
            MODE_CARD -> store.getCardCurrentIndex().coerceAtLeast(0)
            else -> 0
        }
    }

    /**
     * A blank mode is treated the same as followApp.
     */
    fun isFollowApp(mode: String): Boolean = mode.isBlank() || mode == MODE_FOLLOW_APP

    /**
     * Follow-app and unknown modes map to null.
     */
    fun toBackgroundMode(mode: String): ExcerptBackgroundMode? {
        return when (mode) {
            MODE_WALLPAPER -> ExcerptBackgroundMode.WALLPAPER
            MODE_RANDOM -> ExcerptBackgroundMode.RANDOM
            MODE_CARD -> ExcerptBackgroundMode.CARD
            else -> null
        }
    }
}
