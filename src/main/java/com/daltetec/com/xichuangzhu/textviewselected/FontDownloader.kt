/*
 * Downloads a file over HTTP into a given directory and reports progress, success or failure to a
 * FontDownloadCallback. download enqueues an OkHttp call on the shared client. DownloadCallback
 * then streams the response body to destFileDir/destFileName in 2048-byte reads, updating a
 * percentage when the length is known.
 */
package com.daltetec.com.xichuangzhu.textviewselected

import android.util.Log

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream

import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

class FontDownloader private constructor() {
    private val client = OkHttpClient()

    fun download(
        url: String,
        destFileDir: String?,
        destFileName: String?,
        listener: FontDownloadCallback
    ) {
        val request = Request.Builder().url(url).build()
        val call = client.newCall(request)
        // enqueue returns at once; OkHttp runs the callback, and so every listener method, on its
        // own worker thread rather than the main thread.
        call.enqueue(DownloadCallback(listener, destFileDir, destFileName))
    }

    class DownloadCallback(
        private val listener: FontDownloadCallback,
        private val destFileDir: String?,
        private val destFileName: String?
    ) : Callback {
        override fun onFailure(call: Call, e: IOException) {
            // 下载失败
            listener.onDownloadFailed(e)
        }

        @Throws(IOException::class)
        override fun onResponse(call: Call, response: Response) {
            var inputStream: InputStream? = null
            val buf = ByteArray(2048)
            var len = 0
            var fos: FileOutputStream? = null
            // With no directory the response is closed and the listener is never called.
            if (destFileDir == null) {
                Log.e("destFileDir null ", "地址为空")
                response.close()
                return
            }
            val dir = File(destFileDir)
            if (!dir.exists()) {
                dir.mkdirs()
            }
            val file = File(dir, destFileName)
            try {
                inputStream = response.body?.byteStream()
                // A non-success status jumps to the catch below, so onDownloadFailed fires before
                // the file is opened.
                if (!response.isSuccessful) {
                    throw IOException("Unexpected HTTP status " + response.code)
                }
                // contentLength is -1 when the server gives no length; then no progress is
                // reported at all.
                val total = response.body!!.contentLength()
                var sum: Long = 0
                fos = FileOutputStream(file)
                while (inputStream!!.read(buf).also { len = it } != -1) {
                    fos.write(buf, 0, len)
                    sum += len.toLong()
                    // Example: 1024 of 2048 bytes gives 50. When the length is known, the value is
                    // reported after every read of up to 2048 bytes.
                    if (total > 0) {
                        // Multiplying by 1.0f makes the division floating point; a Long division
                        // would give 0 until the last byte.
                        val progress = (sum * 1.0f / total * 100).toInt()
                        // 下载中
                        listener.onDownloading(progress)
                    }
                }
                fos.flush()
                // 下载完成
                listener.onDownloadSuccess(file)
            } catch (e: Exception) {
                // Any exception from the status check, reading or writing lands here; a partly
                // written file is left in place.
                listener.onDownloadFailed(e)
            } finally {
                // Each close has its own try so a failure closing the input still lets the file
                // stream close.
                try {
                    inputStream?.close()
                } catch (e: IOException) {
                }
                try {
                    fos?.close()
                } catch (e: IOException) {
                }
            }
        }
    }

    interface FontDownloadCallback {
        fun onDownloadSuccess(file: File?) //下载成功监听
        fun onDownloading(progress: Int) //下载进度监听

        fun onDownloadFailed(e: Exception?) //下载失败监听
    }

    companion object {
        private var instance: FontDownloader? = null
        fun getInstance(): FontDownloader? {
            if (instance == null) {
                instance = FontDownloader()
            }
            return instance
        }
    }
}
