package com.drarovex.sdk.search

/**
 * The kinds of search the SDK sends (each one has its own path, see getRequestUrl).
 */
class SearchType {
    fun content(): Int = 1
    fun bookExplain(): Int = 2
    fun bookList(): Int = 3
    fun english(): Int = 4
    fun chineseEnglish(): Int = 5
    fun placeName(): Int = 6
    fun epoch(): Int = 7
    fun basic(): Int = 8
    fun qualitative(): Int = 9
}
