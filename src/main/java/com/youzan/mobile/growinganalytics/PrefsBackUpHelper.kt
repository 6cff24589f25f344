/*
 * Writes and reads one Base64-encoded UTF-8 text file per prefs name in a directory on external
 * storage. Each use of backupFile recomputes the directory, creates it when needed and yields null
 * when storage isn't mounted.
 */
package com.youzan.mobile.growinganalytics

import android.os.Environment
import android.util.Base64
import java.io.File
import okio.buffer
import okio.sink
import okio.source

internal class PrefsBackUpHelper(val backFileDirPath: String) {


    val backupFile: File?
        get() {
            val storageDirectory: File?
            if (isPublicStorageAvailable()) {
                storageDirectory = File(Environment.getExternalStorageDirectory().path + "/" + backFileDirPath)
                if (!storageDirectory.exists() || !storageDirectory.isDirectory) {
                    storageDirectory.mkdirs()
                }
            } else {
                storageDirectory = null
            }
            return storageDirectory
        }

    fun backupPrefs(prefsName: String, data: String) {
        // Without mounted storage the backup is dropped silently.
        val dir = backupFile ?: return
        val file = File(dir,prefsName)
        // A directory with the same name blocks the write; an existing file is overwritten in
        // full.
        if(!file.exists() || file.isFile) {
            file.sink().buffer().use { sink ->
                sink.write(data.encode())
            }
        }
    }

    fun readFromBackup(prefsName: String) :String? {
        val file = File(backupFile, prefsName)
        if(file.exists() && file.isFile) {
            return file.source().buffer().use { source ->
                source.readUtf8().decode()
            }
        }
        return null
    }

    /**
     * Returns false when nothing was deleted, e.g. when no backup existed.
     */
    fun cleanBackup(prefsName: String) = File(backupFile, prefsName).delete()

    private fun String.encode() :ByteArray = Base64.encode(this.toByteArray(Charsets.UTF_8), Base64.DEFAULT)

    private fun String.decode() :String = String(Base64.decode(this, Base64.DEFAULT), Charsets.UTF_8)

    private fun isPublicStorageAvailable(): Boolean = (Environment.MEDIA_MOUNTED == Environment.getExternalStorageState())
}
