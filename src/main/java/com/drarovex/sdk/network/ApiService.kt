/*
 * Declares the Retrofit suspend GET calls used by the SDK's network layer. getBookList targets a
 * fixed path, while every other call receives its full address through @Url. Each call sends the
 * caller's map as request headers.
 */
package com.drarovex.sdk.network

import com.google.gson.JsonObject
import retrofit2.http.GET
import retrofit2.http.HeaderMap
import retrofit2.http.Url

/**
 * des:    接口处理
 */
interface ApiService {


    /**
     * This is a relative path, so the final request URL depends on the base URL of the Retrofit
     * instance that creates this interface.
     */
    @GET("sdk/search/client")
    suspend fun getBookList(@HeaderMap headerParams: Map<String, String>): JsonObject

    @GET
    suspend fun getSearchContent(
        @Url url: String,//动态地址
        @HeaderMap headerParams: Map<String, String>
    ): JsonObject


    @GET
    suspend fun getAncientAndModernPlace(
        @Url url: String,//动态地址
        @HeaderMap headerParams: Map<String, String>
    ): Any


    @GET
    suspend fun getHistoricalChronology(
        @Url url: String,//动态地址
        @HeaderMap headerParams: Map<String, String>
    ): Any

    @GET
    suspend fun getWord(
        @Url url: String,//动态地址
        @HeaderMap headerParams: Map<String, String>
    ): Any

    @GET
    suspend fun getWordByBook(
        @Url url: String,//动态地址
        @HeaderMap headerParams: Map<String, String>
    ): Any

    @GET
    suspend fun getWordCHtoEN(
        @Url url: String,//动态地址
        @HeaderMap headerParams: Map<String, String>
    ): Any

    @GET
    suspend fun getWordENtoCH(
        @Url url: String,//动态地址
        @HeaderMap headerParams: Map<String, String>
    ): Any


}
