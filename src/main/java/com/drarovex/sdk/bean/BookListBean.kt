package com.drarovex.sdk.bean

import java.io.Serializable

class BookListBean: Serializable {
    var books: List<Book?>? = null

    /**
     * Defaults to an empty map, which is Serializable.
     */
    var fields: Any = HashMap<String, Any>()
}
