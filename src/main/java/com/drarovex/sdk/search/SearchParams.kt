/*
 * Holds request parameter names with default values, plus an optional current value that starts
 * null.
 */
package com.drarovex.sdk.search

class SearchParams {
    var queryParam: String = "q"
    var tokenParam: String = "token"
    var bookIdParam: String = "bookId"
    var strokeFilterParam: String = "strokeFilter"
    var fieldsParam: String = "fields"
    var current: String? = null
}
