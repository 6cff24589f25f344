package com.drarovex.sdk.network

class ApiPaths {
    companion object {
        /** Base address of the dictionary API; the system property xichuangzhu.dictionary.url points it elsewhere. */
        @JvmField
        val BASE_URL: String = System.getProperty("xichuangzhu.dictionary.url", "https://api.wordsearch.example")

        /** Base address of BaseNetworkApi's services; the same system property points it elsewhere. */
        @JvmField
        val API_URL: String = System.getProperty("xichuangzhu.dictionary.url", "https://api.lexica.example")

        /**
         * Relative paths without a leading slash, so Retrofit appends them to the base URL path
         * rather than replacing it.
         */
        const val CONTENT_PATH = "sdk/search/content"
        const val CLIENT_PATH = "sdk/search/client"
        const val BOOK_EXPLAIN_PATH = "sdk/search/book/explain"
        const val BOOK_EXPLAIN_ENGLISH_PATH = "sdk/search/book/explain/english"
        const val BOOK_EXPLAIN_CHINESE_ENGLISH_PATH = "sdk/search/book/explain/chinese_english"
        const val ANCIENT_MODERN_PLACE_NAME_PATH = "sdk/search/ancient_modern_place_name/basic"
        const val EPOCH_CONVERSION_PATH = "sdk/search/epoch/conversion"
        const val WORD_BASIC_PATH = "sdk/search/word/basic"
        const val QUALITATIVE_PATH = "sdk/search/qualitative"
    }
}
