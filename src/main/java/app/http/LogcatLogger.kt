/*
 * Sends every OkHttp log line to Logcat at info level. Lines starting with a brace or bracket are
 * also copied to the "json" tag at verbose level.
 */
package app.http

import android.text.TextUtils
import android.util.Log
import okhttp3.logging.HttpLoggingInterceptor

class LogcatLogger : HttpLoggingInterceptor.Logger {
    private val tag = "OkHttpLogger"

    override fun log(message: String) {
        if (!TextUtils.isEmpty(message) && (message.startsWith("{") || message.startsWith("["))) {
            Log.v("json", message)
        }
        try {
            Log.i(tag, message)
        } catch (e: Exception) {
            e.printStackTrace()
            Log.e(tag, message)
        }
    }

    companion object
}
