/*
 * Builds Retrofit service proxies for the API_URL host, each backed by a new OkHttpClient that
 * retries on connection failure, uses the shared timeout and strips the User-Agent in a network
 * interceptor. One instance is kept in the companion and created by getOrCreate; getService relies
 * on it. The timeout is a companion value read whenever a client is built, so changing it affects
 * only services created afterwards.
 */
package com.drarovex.sdk.network

import app.http.LogcatLogger
import app.http.UserAgentRemovingInterceptor
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class BaseNetworkApi {
    companion object {
        private var timeoutSeconds: Long = 15

        var instance: BaseNetworkApi? = null

        fun getOrCreate(): BaseNetworkApi {
            // Returns the stored instance when one is set; otherwise creates one under the class
            // lock and stores it.
            return instance ?: synchronized(BaseNetworkApi::class.java) {
                instance = BaseNetworkApi()
                instance as BaseNetworkApi
            }
        }
    }

    private fun <T> buildRetrofit(interfaceServer: Class<T>?): T {
        val httpClient: OkHttpClient = buildHttpClient()
        // Retrofit requires a base URL ending in a slash, hence the appended one; a null interface
        // class throws RuntimeException.
        val retrofit = Retrofit.Builder()
            .baseUrl(ApiPaths.API_URL + "/")
            .addConverterFactory(GsonConverterFactory.create())
            .client(httpClient)
            .build()

        return interfaceServer?.let { retrofit.create(it) }
            ?: throw RuntimeException("The Api InterfaceServer is null!")
    }

    private fun buildHttpClient(): OkHttpClient {
        val logging = HttpLoggingInterceptor(LogcatLogger())
        logging.level = HttpLoggingInterceptor.Level.BODY

        val builder = OkHttpClient.Builder()
            .retryOnConnectionFailure(true)
            .connectTimeout(timeoutSeconds, TimeUnit.SECONDS)
            .writeTimeout(timeoutSeconds, TimeUnit.SECONDS)
            .readTimeout(timeoutSeconds, TimeUnit.SECONDS)
            .addNetworkInterceptor(UserAgentRemovingInterceptor())

        return builder.build()
    }

    private fun printLog(msg: Any?) {
        println("[${Thread.currentThread().name}] $msg")
    }

    fun <T> createApi(interfaceServer: Class<T>?): T {
        return buildRetrofit(interfaceServer)
    }

    /**
     * Get the Service instance with the specified interfaceServer class.
     */
    fun <T> getService(service: Class<T>?): T {
        // getOrCreate must have run first, since a null instance here throws NullPointerException.
        return instance!!.buildRetrofit(service)
    }

    /**
     * Values of zero or less leave the timeout as it is, 1 and 2 become 3, and larger values are
     * kept: 2 gives 3, 20 gives 20; returns the value now in force.
     */
    fun setTimeoutSeconds(requestTime: Long): Long {
        if (requestTime > 0) {
            if (requestTime < 3)
                timeoutSeconds = 3
            else
                timeoutSeconds = requestTime
        }
        return timeoutSeconds
    }
}
