/*
 * Keeps cover bitmaps in a map keyed by URL. A single background thread fills the map, and
 * getCover only blocks on a download when it is off the main thread. Every miss or failure yields
 * a generated placeholder sized like the default cover.
 */
package com.daltetec.com.xichuangzhu.glance.player

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.os.Looper
import com.bumptech.glide.Glide
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

/** 播放器小组件的封面位图：按地址缓存，缺失时给出与默认封面同尺寸的占位图。 */
object PlayerWidgetCover {

    /**
     * Book placeholders are 2:3 portrait and audio ones are square.
     */
    private const val BOOK_W = 480
    private const val BOOK_H = 720
    private const val AUDIO_SIZE = 600

    /**
     * Concurrent map because entries are written on the executor or widget threads while getCover
     * reads elsewhere.
     */
    private val cache = ConcurrentHashMap<String, Bitmap>()
    /**
     * One thread, so prefetches download one at a time in queue order.
     */
    private val executor = Executors.newSingleThreadExecutor()

    /** 取封面；主线程上只读缓存，不发网络请求。 */
    fun getCover(context: Context, url: String, isBook: Boolean): Bitmap {
        if (url.isNotBlank()) {
            // A recycled bitmap is treated as missing and is loaded again.
            cache[url]?.takeIf { !it.isRecycled }?.let { return it }
            if (Looper.myLooper() != Looper.getMainLooper()) {
                // Blocks this thread for up to 10 seconds; on failure the placeholder is used.
                load(context, url)?.let { return it }
            }
        }
        return placeholder(isBook)
    }

    /** 后台预取多个封面地址。 */
    fun prefetchUrls(context: Context, urls: List<String>) {
        val app = context.applicationContext
        // Blank and already cached URLs are skipped before queueing.
        for (url in urls.filter { it.isNotBlank() && !cache.containsKey(it) }.distinct()) {
            executor.execute { load(app, url) }
        }
    }

    /** 预取书籍和听书列表首项的封面。 */
    fun prefetch(context: Context) {
        // Keys are the sized URLs, so getCover hits this cache only when it is passed the same
        // sized form.
        val urls = listOf("myBooks", "book", "audio").flatMap { kind ->
            PlayerWidgetStore.getItems(context, kind).take(1).map { PlayerWidgetStore.toSizedCoverUrl(it.coverUrl) }
        }
        prefetchUrls(context, urls)
    }

    /**
     * Glide's future is waited on synchronously. Only a success is cached, so a timeout or error
     * is retried on the next call.
     */
    private fun load(context: Context, url: String): Bitmap? = try {
        Glide.with(context.applicationContext).asBitmap().load(url)
            .submit().get(10, TimeUnit.SECONDS)
            ?.also { cache[url] = it }
    } catch (e: Exception) {
        null
    }

    private fun placeholder(isBook: Boolean): Bitmap {
        val w = if (isBook) BOOK_W else AUDIO_SIZE
        val h = if (isBook) BOOK_H else AUDIO_SIZE
        val bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bmp)
        canvas.drawColor(if (isBook) Color.rgb(0xE8, 0xE0, 0xD0) else Color.rgb(0xD8, 0xDE, 0xE6))
        val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.argb(0x66, 0, 0, 0)
            // Text is one sixth of the width: 80 px for books and 100 px for audio.
            textSize = w / 6f
            textAlign = Paint.Align.CENTER
        }
        // The baseline is shifted down by a third of the text size to roughly centre the glyph,
        // for example y = 360 + 26.7 on a book cover.
        canvas.drawText(if (isBook) "书" else "音", w / 2f, h / 2f + paint.textSize / 3f, paint)
        return bmp
    }
}
