/*
 * A Serializable result holding a nullable list of entry records, in which each entry may also be
 * null.
 */
package com.drarovex.sdk.bean

import java.io.Serializable

class WordSearchByBookBean: Serializable {

    var entries: List<entriesBean?>? = null

    class entriesBean : Serializable {

        var headword: String? = null

        var id: String? = null

        var xml: String? = null

        var bookName: String? = null

        var simplified: String? = null

    }

}
