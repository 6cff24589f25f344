/*
 * Draws each home-screen widget's face and keeps a PNG copy of it, so the face can be redrawn
 * later without reloading content. publish hands the work to one shared daemon worker thread and
 * waits for it. publishFace loads the content, chooses a bitmap or a text layout and pushes it
 * through AppWidgetManager. Only after a bitmap update succeeds does it save the bitmap under
 * filesDir/widget_face and record the style key in a preferences file. restoreCachedFaces reads
 * both stores back, and removeFace clears both for one id.
 */
package com.daltetec.com.xichuangzhu.glance.config

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.Looper
import android.util.Log
import android.view.View
import android.widget.RemoteViews
import com.daltetec.com.xichuangzhu.R
import com.daltetec.com.xichuangzhu.glance.catalog.StyleWidgetContent
import com.daltetec.com.xichuangzhu.glance.catalog.StyleWidgetLoader
import com.daltetec.com.xichuangzhu.glance.catalog.WidgetStyleId
import java.io.File
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

/**
 * 将小组件画面写入桌面，并缓存位图用于恢复。
 */
object WidgetFacePublisher {
    private const val TAG = "WidgetFacePublisher"
    private const val THREAD_NAME = "xcz-widget-face"
    /**
     * A single worker runs every submitted task one at a time in submission order, so publishes
     * for different widgets never overlap.
     */
    private val executor = Executors.newSingleThreadExecutor(::newWorkerThread)
    /**
     * Holds the ids whose face is being built right now; it stops a second run for the same id
     * until the first run finishes.
     */
    private val publishingIds = ConcurrentHashMap.newKeySet<Int>()
    /**
     * Holds one <id>.png per widget, while META_PREFS maps the same id string to the style key
     * that is needed to rebuild the click intent.
     */
    private const val FACE_DIR = "widget_face"
    private const val META_PREFS = "widget_face_meta"

    /**
     * Removes both the PNG and the style key, so restoreCachedFaces no longer redraws this id; ids
     * of zero or below are ignored, as in publish.
     */
    fun removeFace(context: Context, appWidgetId: Int) {
        if (appWidgetId <= 0) return
        val appCtx = context.applicationContext
        val file = File(appCtx.filesDir, "$FACE_DIR/$appWidgetId.png")
        file.delete()
        appCtx.getSharedPreferences(META_PREFS, Context.MODE_PRIVATE)
            .edit()
            .remove(appWidgetId.toString())
            .apply()
    }

    /**
     * Logs and swallows any Exception, so a failing task cannot escape to the executor and the
     * worker keeps serving later tasks.
     */
    private fun runTaskSafely(task: () -> Unit) {
        try {
            task()
        } catch (e: Exception) {
            Log.w(TAG, "widget face task failed", e)
        }
    }

    private fun newWorkerThread(runnable: Runnable): Thread {
        return Thread(
            {
                // Gives the worker thread its own Looper before it runs any task.
                Looper.prepare()
                runnable.run()
            },
            THREAD_NAME,
        ).apply { isDaemon = true }
    }

    /** 在独立线程执行；该线程已初始化 Looper */
    fun submitTask(task: () -> Unit) {
        executor.execute { runTaskSafely(task) }
    }

    /**
     * Blocks the caller until the face is published or 12 seconds pass, whichever comes first.
     */
    fun publish(context: Context, style: WidgetStyleId, appWidgetId: Int) {
        if (appWidgetId <= 0) return
        // When already on the worker, queueing the task and waiting would block the only worker
        // thread on itself until the timeout, so the work runs inline instead.
        if (Thread.currentThread().name == THREAD_NAME) {
            publishFace(context, style, appWidgetId)
            return
        }
        val done = CountDownLatch(1)
        submitTask {
            try {
                publishFace(context, style, appWidgetId)
            } finally {
                done.countDown()
            }
        }
        // Returns after 12 seconds even if the task is still queued or running.
        done.await(12, TimeUnit.SECONDS)
    }

    private fun publishFace(context: Context, style: WidgetStyleId, appWidgetId: Int) {
        // add returns false when this id is already being published, and the call then returns
        // without drawing.
        if (!publishingIds.add(appWidgetId)) return
        try {
            val appCtx = context.applicationContext
            val content = StyleWidgetLoader.loadContent(appCtx, style, appWidgetId)
            val clickPi = buildClickIntent(appCtx, style, appWidgetId, content)

            // Only a live bitmap with a positive width and height is used; a recycled or empty one
            // makes the widget fall back to text.
            val faceBmp = content.faceBitmap?.takeIf {
                !it.isRecycled && it.width > 0 && it.height > 0
            }?.let { scaleBitmap(it) }

            val views: RemoteViews =
                if (faceBmp != null) {
                    buildRemoteViews(
                        appCtx,
                        bgColor = content.bgColor,
                        faceBitmap = faceBmp,
                        textLines = null,
                        textColor = content.textColor,
                    )
                } else {
                    // A blank body shows the style's label instead.
                    buildRemoteViews(
                        appCtx,
                        bgColor = content.bgColor,
                        faceBitmap = null,
                        textLines = content.body.ifBlank { style.labelRes },
                        textColor = content.textColor,
                    )
                }

            views.setOnClickPendingIntent(R.id.widget_root, clickPi)

            // The face is cached only after the bitmap update succeeds, so a cached PNG matches a
            // face that was actually shown.
            try {
                AppWidgetManager.getInstance(appCtx).updateAppWidget(appWidgetId, views)
                faceBmp?.let { saveFace(appCtx, appWidgetId, style, it) }
            } catch (e: RuntimeException) {
                Log.w(TAG, "bitmap remote views too large, use text ${style.key}#$appWidgetId", e)
                val fallback = buildRemoteViews(
                    appCtx,
                    bgColor = content.bgColor,
                    faceBitmap = null,
                    textLines = content.body.ifBlank { style.labelRes },
                    textColor = content.textColor,
                )
                fallback.setOnClickPendingIntent(R.id.widget_root, clickPi)
                AppWidgetManager.getInstance(appCtx).updateAppWidget(appWidgetId, fallback)
            }
        } catch (e: Exception) {
            Log.w(TAG, "publish ${style.key}#$appWidgetId failed", e)
        } finally {
            // Released even after a failure, so the next publish for this id can run.
            publishingIds.remove(appWidgetId)
        }
    }

    /** 有位图时显示位图，否则退回文字。 */
    private fun buildRemoteViews(
        context: Context,
        bgColor: Int,
        faceBitmap: Bitmap?,
        textLines: String?,
        textColor: Int,
    ): RemoteViews {
        // Each call builds fresh views that set the visibility of both the image and the text, so
        // a text update hides an earlier image and the reverse.
        val views = RemoteViews(context.packageName, R.layout.widget_style_host)
        views.setInt(R.id.widget_root, "setBackgroundColor", bgColor)
        // textColor is applied only in the text branch; with a bitmap it is ignored.
        if (faceBitmap != null) {
            views.setViewVisibility(R.id.widget_face_image, View.VISIBLE)
            views.setImageViewBitmap(R.id.widget_face_image, faceBitmap)
            views.setViewVisibility(R.id.widget_face_text, View.GONE)
        } else {
            views.setViewVisibility(R.id.widget_face_image, View.GONE)
            views.setViewVisibility(R.id.widget_face_text, View.VISIBLE)
            views.setTextViewText(R.id.widget_face_text, textLines ?: "")
            views.setTextColor(R.id.widget_face_text, textColor)
        }
        return views
    }

    /**
     * Shrinks the bitmap so its longer side is at most 960 px and keeps the aspect ratio. A
     * 1920×1080 face gives a scale of 0.5 and becomes 960×540, while an 800×600 face is returned
     * unchanged. Each side is kept at least 1 px.
     */
    private fun scaleBitmap(bmp: Bitmap): Bitmap {
        val maxDim = maxOf(bmp.width, bmp.height)
        if (maxDim <= 960) return bmp
        val scale = 960f / maxDim
        val nw = (bmp.width * scale).toInt().coerceAtLeast(1)
        val nh = (bmp.height * scale).toInt().coerceAtLeast(1)
        return Bitmap.createScaledBitmap(bmp, nw, nh, true)
    }

    private fun buildClickIntent(
        context: Context,
        style: WidgetStyleId,
        appWidgetId: Int,
        content: com.daltetec.com.xichuangzhu.glance.catalog.StyleWidgetContent,
    ): PendingIntent {
        val intent = com.daltetec.com.xichuangzhu.glance.catalog.StyleWidgetRenderer.buildOpenIntent(
            context,
            style,
            content,
        )
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        // Using appWidgetId as the request code keeps one PendingIntent per widget, and
        // FLAG_UPDATE_CURRENT replaces that widget's earlier extras.
        return PendingIntent.getActivity(
            context,
            appWidgetId,
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE,
        )
    }

    private fun saveFace(context: Context, appWidgetId: Int, style: WidgetStyleId, bmp: Bitmap) {
        val dir = File(context.filesDir, FACE_DIR)
        // Gives up silently if the cache folder cannot be created.
        if (!dir.exists() && !dir.mkdirs()) return
        val target = File(dir, "$appWidgetId.png")
        // The PNG is written to a temporary file and then renamed over the target, so a
        // half-written file never replaces a good cached face.
        val tmp = File(dir, "$appWidgetId.png.tmp")
        try {
            tmp.outputStream().use { out ->
                if (!bmp.compress(Bitmap.CompressFormat.PNG, 100, out)) return
            }
            if (target.exists() && !target.delete()) return
            if (!tmp.renameTo(target)) return
            // The style key is stored only after the rename, so each recorded id has a finished
            // PNG.
            context.getSharedPreferences(META_PREFS, Context.MODE_PRIVATE)
                .edit()
                .putString(appWidgetId.toString(), style.key)
                .apply()
        } catch (e: Exception) {
            // Removes the partial temporary file on any failure.
            tmp.delete()
            Log.w(TAG, "save face #$appWidgetId failed", e)
        }
    }

    /**
     * 用缓存的位图重新写入桌面小组件。
     */
    fun restoreCachedFaces(context: Context, appWidgetIds: IntArray? = null) {
        val appCtx = context.applicationContext
        val dir = File(appCtx.filesDir, FACE_DIR)
        if (!dir.isDirectory) return
        val prefs = appCtx.getSharedPreferences(META_PREFS, Context.MODE_PRIVATE)
        val files =
            when (appWidgetIds) {
                // Without ids, every PNG in the folder is a candidate. With ids, only those ids'
                // files are used, and missing files are skipped by the isFile check below.
                null -> dir.listFiles { f -> f.isFile && f.name.endsWith(".png") }?.toList().orEmpty()
                else -> appWidgetIds.map { File(dir, "$it.png") }
            }
        for (file in files) {
            // The id comes from the file name, so 42.png restores widget 42; names that do not
            // parse as an integer are skipped.
            val id = file.nameWithoutExtension.toIntOrNull() ?: continue
            if (id <= 0 || !file.isFile) continue
            val key = prefs.getString(id.toString(), null).orEmpty()
            // A face without a style key that findByKey resolves is skipped, because the click
            // intent needs the style.
            val style = WidgetStyleId.findByKey(key) ?: continue
            val bitmap = try {
                BitmapFactory.decodeFile(file.absolutePath)
            } catch (_: Exception) {
                null
            } ?: continue
            try {
                val views = buildRemoteViews(
                    appCtx,
                    bgColor = Color.TRANSPARENT,
                    faceBitmap = bitmap,
                    textLines = null,
                    textColor = 0xFF1C1B1F.toInt(),
                )
                views.setOnClickPendingIntent(
                    R.id.widget_root,
                    buildClickIntent(appCtx, style, id, StyleWidgetContent(appWidgetId = id)),
                )
                AppWidgetManager.getInstance(appCtx).updateAppWidget(id, views)
            } catch (e: Exception) {
                Log.w(TAG, "restore cached #$id failed", e)
            }
        }
    }
}
