/*
 * Supplies one book cover and one audio cover for hub previews and keeps them in volatile fields
 * for the life of the process. getCover serves the cached bitmap unless it is missing or recycled.
 * Otherwise loadCover takes the first item's cover URL and fetches it through PlayerWidgetCover. A
 * result of the placeholder size is discarded in favor of a bundled drawable, and
 * PlayerWidgetCover with an empty URL is the last resort.
 */
package com.daltetec.com.xichuangzhu.glance.config

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import com.daltetec.com.xichuangzhu.R
import com.daltetec.com.xichuangzhu.glance.player.PlayerWidgetCover
import com.daltetec.com.xichuangzhu.glance.player.PlayerWidgetStore

/** Hub 配置页书架/音频预览：进程内缓存一份封面 */
object WidgetHubPlayerSample {

    @Volatile
    private var bookCover: Bitmap? = null

    @Volatile
    private var audioCover: Bitmap? = null

    fun getCover(context: Context, book: Boolean): Bitmap {
        val ctx = context.applicationContext
        val cached = if (book) bookCover else audioCover
        if (cached != null && !cached.isRecycled) {
            return cached
        }
        val loaded = loadCover(ctx, book)
        if (book) {
            bookCover = loaded
        } else {
            audioCover = loaded
        }
        return loaded
    }

    /** 取书架/音频列表 index=0 的封面，不可用时改用本地占位图 */
    private fun loadCover(context: Context, book: Boolean): Bitmap {
        var raw = resolveCoverSource(context, book)
        if (raw.isNotBlank()) {
            val cover = PlayerWidgetCover.getCover(
                context,
                PlayerWidgetStore.toSizedCoverUrl(raw),
                book,
            )
            // Only covers that do not match the exact size are kept: a 480x720 book cover falls
            // through, while a 500x750 one is returned.
            if (!isExpectedSize(cover, book)) {
                return cover
            }
        }
        // 无封面或封面为默认尺寸：预览用本地占位图
        val fallback = loadFallbackBitmap(context, book)
        if (fallback != null) {
            return fallback
        }
        // 占位图解码失败时交由 PlayerWidgetCover 生成
        return PlayerWidgetCover.getCover(context, "", book)
    }

    private fun isExpectedSize(bmp: Bitmap, book: Boolean): Boolean {
        return if (book) {
            bmp.width == 480 &&
                bmp.height == 720
        } else {
            bmp.width == 600 &&
                bmp.height == 600
        }
    }

    private fun loadFallbackBitmap(context: Context, book: Boolean): Bitmap? {
        val resId = if (book) R.drawable.xcz_widget_player_cover_fallback_book else R.drawable.xcz_widget_player_cover_fallback_audio
        return try {
            val opts = BitmapFactory.Options().apply {
                inPreferredConfig = Bitmap.Config.ARGB_8888
            }
            // decodeResource may return null, which leads to the empty-URL path; the copy is an
            // immutable ARGB_8888 bitmap.
            BitmapFactory.decodeResource(context.resources, resId, opts)?.copy(Bitmap.Config.ARGB_8888, false)
        } catch (e: Exception) {
            null
        }
    }

    private fun resolveCoverSource(context: Context, book: Boolean): String {
        val item = if (book) {
            // Books try index 0 of the myBooks list first, then index 0 of any book item.
            PlayerWidgetStore.pickBookItem(context, "myBooks", 0, "unlimited")
                ?: PlayerWidgetStore.pickItemForKind(context, "book", 0, "unlimited")
        } else {
            PlayerWidgetStore.pickItemForKind(context, "audio", 0, "unlimited")
        }
        // A null item or URL becomes an empty string, which makes loadCover skip the cover fetch.
        return item?.coverUrl?.trim().orEmpty()
    }
}
