/*
 * Renders a bitmap for every WidgetStyleId and, on Android 15 and later, passes each one to
 * AppWidgetManager.setWidgetPreview as the home-screen picker preview for that style's receiver.
 * schedule is the entry point. When the call is not forced and the app is not in the foreground,
 * it defers through WidgetStartupGate; otherwise it runs publishAll on a background thread, and an
 * atomic flag allows only one publish at a time. publishAll skips everything when the stored
 * fingerprint matches. Otherwise it renders at a chosen density, can write PNGs, downscales each
 * bitmap and stores the fingerprint. exportPlayerPreviews uses the same rendering and PNG writing,
 * limited to the book and audio categories.
 */
package com.daltetec.com.xichuangzhu.glance.config

import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProviderInfo
import android.content.ComponentName
import android.content.Context
import android.content.res.Configuration
import android.graphics.Bitmap
import android.os.Build
import android.util.DisplayMetrics
import android.util.Log
import android.widget.RemoteViews
import com.daltetec.com.xichuangzhu.R
import com.daltetec.com.xichuangzhu.glance.catalog.StyleWidgetRegistry
import com.daltetec.com.xichuangzhu.glance.catalog.WidgetStyleId
import java.io.File
import java.io.FileOutputStream
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.concurrent.thread

/**
 * 用 [AppWidgetManager.setWidgetPreview] 把各样式小组件的静态预览交给系统，
 * 使 Android 15+ 的「小组件选择器」显示我们渲染的快照。
 */
object WidgetSystemPreviewPublisher {
    private const val PREFS_NAME = "widget_system_preview"
    /**
     * This preference key holds the fingerprint of the last completed publish.
     */
    private const val PUBLISHED_KEY = "published_v11"
    private const val LOG_TAG = "WidgetSysPreview"

    /**
     * The flag is held while a publish thread runs, and a schedule call made during that time
     * returns without doing anything.
     */
    private val publishing = AtomicBoolean(false)

    /** 预览渲染的默认密度倍数 */
    private const val DEFAULT_RENDER_DENSITY = 3.0f
    /** 交给 setWidgetPreview 的位图最大边长（像素） */
    private const val MAX_PREVIEW_EDGE_PX = 960

    @JvmStatic
    @JvmOverloads
    fun schedule(context: Context, force: Boolean = false) {
        val appContext = context.applicationContext
        // When the deferred task fires, it retries only if the app is in the foreground by then;
        // otherwise the request is dropped.
        if (!force && !WidgetStartupGate.isForeground()) {
            WidgetStartupGate.scheduleDelayed(appContext, "sys_preview") {
                if (WidgetStartupGate.isForeground()) {
                    schedule(appContext, force = false)
                }
            }
            return
        }
        if (!publishing.compareAndSet(false, true)) return
        // Priority 4 is just below Thread.NORM_PRIORITY. The finally block clears the flag even
        // when publishing throws.
        thread(name = "widget-sys-preview", priority = 4) {
            try {
                publishAll(appContext, force = force)
            } catch (t: Throwable) {
                Log.w(LOG_TAG, "publish failed", t)
            } finally {
                publishing.set(false)
            }
        }
    }

    /**
     * @param exportDir 非空时写入 `widget_preview_<key>.png`
     * @return 成功 setWidgetPreview 的样式数量（Android 15 以下不调 framework）
     */
    fun publishAll(
        context: Context,
        force: Boolean = false,
        exportDir: File? = null,
        exportDensity: Float = DEFAULT_RENDER_DENSITY
    ): Int {
        val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        // The fingerprint combines a constant prefix, the style count and the edge limit, for
        // example "305:12:remote960" with 12 styles. Changing either value causes a republish.
        val currentFp = "305:${WidgetStyleId.entries.size}:remote$MAX_PREVIEW_EDGE_PX"

        // 导出时必须重渲染，不能直接按 fingerprint 跳过
        if (!force && exportDir == null && prefs.getString(PUBLISHED_KEY, null) == currentFp) {
            // A skip returns 0, the same result as a run in which nothing succeeded.
            return 0
        }

        // Bitmap size follows exportDensity rather than the device's own density.
        val renderContext = createDensityContext(context, exportDensity)
        val mgr = AppWidgetManager.getInstance(context)
        var published = 0
        exportDir?.mkdirs()

        WidgetStyleId.entries.forEach { style ->
            val bmp = try {
                WidgetBitmapRenderer.render(renderContext, style)
            } catch (t: Throwable) {
                Log.w(LOG_TAG, "render ${style.key}", t)
                // A render failure skips only that style, and it is not counted.
                return@forEach
            }
            try {
                exportDir?.let { writePng(File(it, "widget_preview_${style.key}.png"), bmp) }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
                    if (publishPreview(context, mgr, style, bmp)) published++
                }
            } finally {
                // The bitmap is recycled even if the PNG write or the publish throws.
                if (!bmp.isRecycled) bmp.recycle()
            }
        }

        // The fingerprint is saved even when some styles failed. Those styles are not retried
        // until the fingerprint changes or force is passed.
        if (exportDir == null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            prefs.edit().putString(PUBLISHED_KEY, currentFp).apply()
        }
        return published
    }

    /**
     * 仅导出播放器类预览（book + audio）为 PNG，不调用 setWidgetPreview。
     */
    fun exportPlayerPreviews(context: Context, exportDir: File, exportDensity: Float = DEFAULT_RENDER_DENSITY): Int {
        exportDir.mkdirs()
        val renderContext = createDensityContext(context.applicationContext, exportDensity)
        var exported = 0
        WidgetStyleId.entries.forEach { style ->
            if (style.category != "book" && style.category != "audio") return@forEach
            val bmp = try {
                WidgetBitmapRenderer.render(renderContext, style)
            } catch (t: Throwable) {
                Log.w(LOG_TAG, "export player ${style.key}", t)
                return@forEach
            }
            try {
                writePng(File(exportDir, "widget_preview_${style.key}.png"), bmp)
                exported++
            } finally {
                if (!bmp.isRecycled) bmp.recycle()
            }
        }
        return exported
    }

    private fun createDensityContext(base: Context, density: Float): Context {
        val config = Configuration(base.resources.configuration)
        // Example: 160 × 3.0 gives 480 dpi. A density of 5.0 (800) is clamped to 640, and 0.5 (80)
        // is clamped to 120.
        config.densityDpi = (DisplayMetrics.DENSITY_DEFAULT * density)
            .toInt()
            .coerceIn(120, 640)
        return base.createConfigurationContext(config)
    }

    @Suppress("NewApi")
    private fun publishPreview(
        context: Context,
        mgr: AppWidgetManager,
        style: WidgetStyleId,
        bmp: Bitmap
    ): Boolean {
        // Styles with no registered receiver are skipped and not counted.
        val receiverClass = StyleWidgetRegistry.getReceiverClass(style) ?: return false
        // scaled may be the same object as bmp, which publishAll still owns.
        val scaled = downscaleForPreview(bmp)
        val views = RemoteViews(context.packageName, R.layout.widget_system_preview)
        views.setImageViewBitmap(R.id.system_preview_image, scaled)
        val ok = try {
            val result = mgr.setWidgetPreview(
                ComponentName(context, receiverClass),
                AppWidgetProviderInfo.WIDGET_CATEGORY_HOME_SCREEN,
                views
            )
            // The log line is written only when a downscaled copy was published.
            if (result && scaled != bmp) {
                Log.i(
                    LOG_TAG,
                    "setWidgetPreview ${style.key} ${bmp.width}x${bmp.height} -> ${scaled.width}x${scaled.height}"
                )
            }
            result
        } catch (t: Throwable) {
            Log.w(LOG_TAG, "setWidgetPreview ${style.key}", t)
            false
        } finally {
            // Only the downscaled copy is recycled here; the original is left for publishAll to
            // release.
            if (scaled != bmp && !scaled.isRecycled) scaled.recycle()
        }
        return ok
    }

    private fun downscaleForPreview(src: Bitmap): Bitmap {
        val maxEdge = maxOf(src.width, src.height)
        if (maxEdge <= MAX_PREVIEW_EDGE_PX) return src
        // Example: 1440×720 gives a scale of 960/1440 ≈ 0.667, which produces 960×480.
        // coerceAtLeast(1) keeps very thin bitmaps at least one pixel wide or tall.
        val scale = MAX_PREVIEW_EDGE_PX.toFloat() / maxEdge.toFloat()
        val dstW = (src.width * scale).toInt().coerceAtLeast(1)
        val dstH = (src.height * scale).toInt().coerceAtLeast(1)
        return Bitmap.createScaledBitmap(src, dstW, dstH, true)
    }

    private fun writePng(file: File, bmp: Bitmap) {
        // PNG is lossless, so the quality argument has no effect. use closes the stream even if
        // compress throws.
        FileOutputStream(file).use { out ->
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out)
        }
    }
}
