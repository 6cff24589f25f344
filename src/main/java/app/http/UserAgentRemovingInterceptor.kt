/*
 * Builds a copy of the request with every User-Agent header removed, and passes that copy, not the
 * original, down the chain.
 */
package app.http

import okhttp3.Interceptor
import okhttp3.Response

/**
 * User-Agent のヘッダーを削除するインターセプター。
 */
class UserAgentRemovingInterceptor : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val originalRequest = chain.request()
        val updateRequest = originalRequest.newBuilder()
            .removeHeader("User-Agent")
            .build()
        return chain.proceed(updateRequest)
    }
}
