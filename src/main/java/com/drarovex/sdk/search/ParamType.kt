package com.drarovex.sdk.search

/**
 * Names of the repeated query parameters (the same names as SearchParams).
 */
class ParamType {
    fun fieldsParam(): String = SearchParams().fieldsParam
    fun bookIdParam(): String = SearchParams().bookIdParam
    fun strokeFilterParam(): String = SearchParams().strokeFilterParam
}
