/*
 * Gives static entry points for the SDK's requests, plus coroutine helpers that run them. Each
 * method ending in 2 asks BaseNetworkApi.getOrCreate() for an ApiService on every call and
 * forwards its arguments unchanged to the matching interface method. launch starts work with error
 * and completion callbacks. launchForResult runs a block inside an existing coroutine and wraps
 * its outcome in a Result.
 */
package com.drarovex.sdk.network

import com.google.gson.JsonObject
import com.drarovex.sdk.bean.BaseResponse
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class DataService {
    companion object {


        suspend fun getBookList2(
            headerParams: Map<String, String>
        ): JsonObject =
            BaseNetworkApi.getOrCreate().createApi(ApiService::class.java)
                .getBookList(headerParams)


        suspend fun getSearchContent2(
            url: String,//动态地址
            headerParams: Map<String, String>
        ): JsonObject =
            BaseNetworkApi.getOrCreate().createApi(ApiService::class.java)
                .getSearchContent(url, headerParams)


        /**
         * The return type is declared as Any, so callers must cast the body to whatever type the
         * configured converter produces.
         */
        suspend fun getAncientAndModernPlace2(
            url: String,//动态地址
            headerParams: Map<String, String>
        ): Any =
            BaseNetworkApi.getOrCreate().createApi(ApiService::class.java)
                .getAncientAndModernPlace(url, headerParams)


        suspend fun getHistoricalChronology2(
            url: String,//动态地址
            headerParams: Map<String, String>
        ): Any =
            BaseNetworkApi.getOrCreate().createApi(ApiService::class.java)
                .getHistoricalChronology(url, headerParams)


        suspend fun getWord2(
            url: String,//动态地址
            headerParams: Map<String, String>
        ): Any =
            BaseNetworkApi.getOrCreate().createApi(ApiService::class.java)
                .getWord(url, headerParams)


        suspend fun getWordByBook2(
            url: String,//动态地址
            headerParams: Map<String, String>
        ): Any =
            BaseNetworkApi.getOrCreate().createApi(ApiService::class.java)
                .getWordByBook(url, headerParams)

        suspend fun getWordCHtoEN2(
            url: String,//动态地址
            headerParams: Map<String, String>
        ): Any =
            BaseNetworkApi.getOrCreate().createApi(ApiService::class.java)
                .getWordCHtoEN(url, headerParams)


        suspend fun getWordENtoCH2(
            url: String,//动态地址
            headerParams: Map<String, String>
        ): Any =
            BaseNetworkApi.getOrCreate().createApi(ApiService::class.java)
                .getWordENtoCH(url, headerParams)

        fun launch(
            block: suspend CoroutineScope.() -> Unit,
            onError: (Throwable) -> Unit = { _ -> },
            onComplete: () -> Unit = {},
        ) {
            // GlobalScope ties the job to no lifecycle, so it keeps running after the caller goes
            // away. The handler receives any uncaught exception except cancellation.
            GlobalScope.launch(CoroutineExceptionHandler { _, e -> onError(e) }) {
                try {
                    block()
                } finally {
                    // This runs before the exception reaches the handler, so on failure onComplete
                    // is called ahead of onError.
                    onComplete()
                }
            }
        }


        suspend fun <T> launchForResult(
            onComplete: () -> Unit = {},
            block: suspend () -> BaseResponse<T>
        ): Result<T> {
            return try {
                // The returned value is whatever the response's result property holds.
                block().result
            } catch (e: Exception) {
                // Any thrown Exception becomes a failure instead of propagating. Errors that are
                // not Exceptions still escape, after onComplete runs.
                Result.failure(e)
            } finally {
                onComplete()
            }
        }
    }
}
