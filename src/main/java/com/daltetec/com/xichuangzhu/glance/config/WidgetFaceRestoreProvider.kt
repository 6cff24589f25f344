/*
 * A content provider used only for onCreate, which starts a daemon thread that redraws widgets
 * from their cached faces and then returns true at once, so file and bitmap work does not hold up
 * provider creation. Its data methods return null or 0.
 */
package com.daltetec.com.xichuangzhu.glance.config

import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.net.Uri

/**
 * 启动时在后台线程用缓存位图恢复小组件画面。
 */
class WidgetFaceRestoreProvider : ContentProvider() {

    override fun onCreate(): Boolean {
        // Without a context nothing is restored, but creation still reports success.
        val app = context?.applicationContext ?: return true
        Thread(
            { restoreFacesAsync(app) },
            "xcz-widget-face-cache",
        ).apply { isDaemon = true }.start()
        return true
    }

    private fun restoreFacesAsync(app: Context) {
        // Exceptions are dropped, so a failed restore ends the thread quietly.
        try {
            WidgetFacePublisher.restoreCachedFaces(app)
        } catch (_: Exception) {
        }
    }

    override fun query(
        uri: Uri,
        projection: Array<out String>?,
        selection: String?,
        selectionArgs: Array<out String>?,
        sortOrder: String?,
    ): Cursor? = null

    override fun getType(uri: Uri): String? = null
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Int = 0
    override fun update(
        uri: Uri,
        values: ContentValues?,
        selection: String?,
        selectionArgs: Array<out String>?,
    ): Int = 0
}
