package com.drarovex.sdk.bean

import java.io.Serializable

class BookListBean: Serializable {
    var books: List<Book?>? = null

    /**
     * A plain Any() is not Serializable, so serializing the bean with this default throws.
     */
    var fields: Any = Any()
}
