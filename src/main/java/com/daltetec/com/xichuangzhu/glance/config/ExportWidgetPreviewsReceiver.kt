/*
 * Exports widget preview PNGs when it receives a broadcast. onReceive keeps the broadcast alive
 * with goAsync and hands the work to a new thread. exportPreviews clears the target folder and
 * calls WidgetSystemPreviewPublisher, then posts a result toast to the main thread. The pending
 * result is finished in every path, whether the export succeeds or throws.
 */
package com.daltetec.com.xichuangzhu.glance.config

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.util.Log
import android.widget.Toast
import java.io.File

/**
 * 导出系统 RemoteViews 预览图到应用外部文件目录下的 widget_previews。
 * 运行：给 App 发广播：
 *   adb shell am broadcast -a com.daltetec.com.xichuangzhu.EXPORT_WIDGET_PREVIEWS
 * 书架/音频卡布局：
 *   adb shell am broadcast -a com.daltetec.com.xichuangzhu.EXPORT_WIDGET_PREVIEWS --es mode player
 */
class ExportWidgetPreviewsReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent?) {
        val pendingResult = goAsync()
        // A missing intent or extra gives an empty mode, which selects the full export.
        val mode = intent?.getStringExtra(EXTRA_MODE) ?: ""
        val playerOnly = mode == MODE_PLAYER
        Thread {
            exportPreviews(context, playerOnly, pendingResult)
        }.start()
    }

    private fun exportPreviews(
        context: Context,
        playerOnly: Boolean,
        pendingResult: PendingResult,
    ) {
        try {
            val rootBase = File(context.getExternalFilesDir(null), "widget_previews")
            val root = if (playerOnly) File(rootBase, "player_previews") else rootBase
            root.mkdirs()
            // Only the folder's direct entries are deleted, so old previews do not inflate the
            // count below.
            root.listFiles()?.forEach { it.delete() }
            val sizeDp = 3f
            val count = if (playerOnly) {
                WidgetSystemPreviewPublisher.exportPlayerPreviews(context, root, sizeDp)
            } else {
                WidgetSystemPreviewPublisher.publishAll(context, true, root, sizeDp)
                // In full mode the count is the number of entries in root whose extension ends
                // with png, ignoring case.
                root.listFiles()?.count { it.extension.endsWith("png", ignoreCase = true) } ?: 0
            }
            Log.i(LOG_TAG, "exported $count png -> ${root.absolutePath}")
            // A Toast must be shown from a Looper thread, so it is posted to the main looper
            // instead of being shown on the worker thread.
            Handler(context.mainLooper).post { showExportToast(playerOnly, count, root, context) }
        } catch (e: Throwable) {
            Log.e(LOG_TAG, "export failed", e)
        } finally {
            // Without finish, the system treats the broadcast as still running.
            pendingResult.finish()
        }
    }

    private fun showExportToast(playerOnly: Boolean, count: Int, root: File, context: Context) {
        val text = if (playerOnly) {
            "已导出书籍/音频预览 $count 张\n${root.absolutePath}"
        } else {
            "已导出小组件预览 $count 张"
        }
        Toast.makeText(context, text, Toast.LENGTH_LONG).show()
    }

    companion object {
        const val ACTION_EXPORT_WIDGET_PREVIEWS = "com.daltetec.com.xichuangzhu.EXPORT_WIDGET_PREVIEWS"
        const val EXTRA_MODE = "mode"
        const val MODE_PLAYER = "player"
        private const val LOG_TAG = "ExportWidgetPreviews"
    }
}
